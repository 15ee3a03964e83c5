package com.galdarix.staff.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.talleren.combine9bitmap.BitmapUtil;

public class Utils {
    /**
     * Starts at -1, so the first call returns 0.
     */
    private static int cycle = -1;

    /** 0, 1, ... 9, 0, 1, ...: a slot number that comes round again after ten calls. */
    public static synchronized int getTenCyclenumber() {
        // Synchronized, so two callers never get the same step.
        cycle = (cycle + 1) % 10;
        return cycle;
    }

    public static int dip2px(Context context, float dp) {
        // The added 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 = 5 px, not
        // 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Deletes the file name in dir, if there is one. */
    public static boolean deleteFile(File dir, String name) {
        File file = new File(dir, name);
        return file.exists() && file.delete();
    }

    /**
     * One bitmap for each of the first nine addresses (a local path or an http URL), loaded on a
     * worker thread; an address that gives no image ("default", empty, unreachable) gets a grey tile.
     */
    public static List<Bitmap> getBitmapFromUrl(Context context, List<String> urls) {
        // At most three loads run at once. The caller blocks for up to 15 s per address, so this
        // must not run on the main thread.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        List<Future<Bitmap>> loads = new ArrayList<>();
        for (int i = 0; i < urls.size() && i < 9; i++) {
            final String url = urls.get(i);
            loads.add(pool.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return loadBitmap(url);
                }
            }));
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Future<Bitmap> load : loads) {
            Bitmap bitmap = null;
            try {
                // A timeout or failure gives a grey tile in that place, so the result keeps the
                // order of the addresses.
                bitmap = load.get(15, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.LTGRAY);
            }
            bitmaps.add(bitmap);
        }
        // Interrupts any load still running after a timeout.
        pool.shutdownNow();
        return bitmaps;
    }

    private static Bitmap loadBitmap(String url) throws IOException {
        if (url == null || url.length() == 0) return null;
        // A path to an existing file is decoded before the http check.
        if (new File(url).isFile()) return BitmapFactory.decodeFile(url);
        // Any other text, such as "default", gives null and so a grey tile.
        if (!url.startsWith("http")) return null;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Draws up to nine bitmaps as a grid (one, 2x2 or 3x3, centred) on a light square, saves it as
     * PNG at BitmapUtil.getCombine9FilePath(name) (in the app's files dir as name.png when that
     * place can't be written) and shows it in imageView, if one is given.
     */
    public static Bitmap getCombine9(Context context, Resources resources, String name, List<Bitmap> bitmaps,
                                     ImageView imageView) throws IOException {
        // For example, five bitmaps give 3 columns, 2 rows, cell = (300 - 6*4) / 3 = 92 and top =
        // (300 - 184 - 6) / 2 = 55.
        int n = Math.min(bitmaps.size(), 9);
        int columns = n <= 1 ? 1 : n <= 4 ? 2 : 3;
        int rows = (n + columns - 1) / columns;
        int size = 300, gap = 6;
        int cell = (size - gap * (columns + 1)) / columns;
        Bitmap combined = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawColor(Color.rgb(221, 222, 224));
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = bitmaps.get(i);
            // A skipped bitmap leaves its place showing the background; the positions of the
            // others don't shift.
            if (bitmap == null || bitmap.isRecycled()) continue;
            // A short row goes first and is centred.
            int first = n % columns == 0 ? columns : n % columns;
            int row = (i + columns - first) / columns, col = (i + columns - first) % columns, inRow = columns;
            if (row == 0) {
                inRow = first;
                col -= columns - first;
            }
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + col * (cell + gap);
            int y = top + row * (cell + gap);
            canvas.drawBitmap(bitmap, null, new Rect(left, y, left + cell, y + cell), null);
        }
        File file = new File(BitmapUtil.getCombine9FilePath(name));
        // Falls back to the files dir only when the parent directory is missing and can't be made.
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            file = new File(context.getFilesDir(), name + ".png");
        }
        // A write failure throws before imageView is set.
        FileOutputStream out = new FileOutputStream(file);
        try {
            combined.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        if (imageView != null) imageView.setImageBitmap(combined);
        return combined;
    }
}
