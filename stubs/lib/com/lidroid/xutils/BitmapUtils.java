/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads images into views. A local path is
 * decoded with BitmapFactory; an http(s) URL is first downloaded on a background thread into a file under the app's
 * cache dir, which is the disk cache. The bitmap goes to the callback (by default onto the view) on the main thread. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class BitmapUtils {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private volatile boolean cancelled;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingDrawable = context.getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getDrawable(resId);
        return this;
    }

    /** Stops delivering results of loads still running. */
    public void cancel() {
        cancelled = true;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (uri == null || uri.length() == 0) { // nothing to load: fails at once, so an image the caller sets next stays
            callBack.onLoadFailed(container, uri, loadFailedDrawable);
            return;
        }
        if (loadingDrawable != null) DefaultBitmapLoadCallBack.setDrawable(container, loadingDrawable);
        HttpUtils.executor().execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                Bitmap bitmap = null;
                try {
                    File file = getBitmapFileFromDiskCache(uri);
                    if (file == null && isUrl(uri)) {
                        file = download(uri);
                        from = BitmapLoadFrom.URI;
                    }
                    // The file is decoded at full size and nothing is kept in memory, unlike
                    // xUtils' BitmapUtils, which samples images down to the view's size and keeps
                    // a memory cache.
                    if (file != null) bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null && file != null && isUrl(uri)) file.delete();
                } catch (IOException e) {
                    Log.w("BitmapUtils", "cannot load " + uri + ": " + e);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) return;
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, new BitmapDisplayConfig(), source);
                        } else {
                            callBack.onLoadFailed(container, uri, loadFailedDrawable);
                        }
                    }
                });
            }
        });
    }

    /** The file holding the image: the downloaded copy of a URL, or a local file; null when there is none yet. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (uri == null || uri.length() == 0) return null;
        File file = isUrl(uri) ? cacheFile(uri) : new File(uri.startsWith("file://") ? uri.substring(7) : uri);
        return file.exists() ? file : null;
    }

    private static boolean isUrl(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    private File cacheFile(String url) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new File(new File(context.getCacheDir(), "xBitmapCache"), name.toString());
    }

    private File download(String url) throws IOException {
        File file = cacheFile(url);
        file.getParentFile().mkdirs();
        File tmp = File.createTempFile("download", ".tmp", file.getParentFile());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() >= 300) throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
        return file;
    }
}
