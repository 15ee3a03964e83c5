/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the display options handed to a load callback
 * (the callers set none, so it holds nothing). */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
