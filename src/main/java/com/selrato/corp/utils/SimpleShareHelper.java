/*
 * Downloads the share image on a new thread into a cache file and builds an ACTION_SEND intent. It
 * then opens the system chooser back on the UI thread.
 */
package com.selrato.corp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shares a title, a text, a link and an image through the system's share chooser.
 */
public class SimpleShareHelper {

    /**
     * Fetches the image first; when that fails the text and link are shared alone.
     */
    public static void shareTextAndImage(final Activity activity, final String title, final String text,
                                         final String imageUrl, final String url) {
        // Android refuses network access on the main thread, so the download runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The external cache is used when present, otherwise the internal one. The name
                // comes from the URL's hash, so the same URL reuses and overwrites one file; a
                // null URL hashes as "null" and then fails to open.
                File image = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
                        : activity.getCacheDir(), "share_" + Math.abs(String.valueOf(imageUrl).hashCode()) + ".jpg");
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    OutputStream out = new FileOutputStream(image);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to open, read or write drops the image, and the share falls back
                    // to plain text.
                    image = null;
                }
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                // Text and link are joined by a space: text "Hi" becomes "Hi " followed by the
                // link.
                share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                if (image != null) {
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                } else {
                    share.setType("text/plain");
                }
                // The chooser is started from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(Intent.createChooser(share, "分享到"));
                    }
                });
            }
        }).start();
    }
}
