/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: puts the loaded bitmap (or the failure image)
 * on the view: the image of an ImageView, the background of any other view. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {
    /**
     * The config and its display animation go unused here, unlike xUtils, which animates the shown
     * image.
     */
    @Override
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
        setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
    }

    @Override
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        if (drawable != null) setDrawable(container, drawable);
    }

    public static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) ((ImageView) container).setImageDrawable(drawable);
        else container.setBackground(drawable);
    }
}
