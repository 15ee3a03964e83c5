/* Stand-in for multithreaddownload's log helper (com.aspsine.multithreaddownload.util), which no
   registry serves: logs to android.util.Log. */
package com.aspsine.multithreaddownload.util;

import android.util.Log;

public class L {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
