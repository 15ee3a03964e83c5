/* Stand-in for multithreaddownload (com.aspsine.multithreaddownload), which no registry serves:
   plain HTTP downloads (HttpURLConnection, one thread each) keyed by tag; pause and cancel are
   honoured between chunks (a paused download starts over when asked again); callbacks run on
   the main thread. */
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static final int RUN = 0, PAUSE = 1, CANCEL = 2;
    private static final int STARTED = 0, CONNECTING = 1, CONNECTED = 2, PROGRESS = 3, COMPLETED = 4, FAILED = 5,
            PAUSED = 6, CANCELED = 7;
    private static DownloadManager instance;
    private final Map<String, Task> tasks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private ExecutorService executor;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public void init(Context context, DownloadConfiguration configuration) {
        this.context = context.getApplicationContext();
        if (executor == null) executor = Executors.newFixedThreadPool(Math.max(1, configuration.maxThreadNum));
    }

    /** Does nothing if a download with this tag is still running. */
    public void download(DownloadRequest request, String tag, CallBack callBack) {
        Task task = new Task(request, tag, callBack);
        synchronized (tasks) {
            if (tasks.containsKey(tag)) return;
            tasks.put(tag, task);
        }
        executor.execute(task);
    }

    public void pause(String tag) {
        stop(tag, PAUSE);
    }

    public void cancel(String tag) {
        stop(tag, CANCEL);
    }

    public void pauseAll() {
        for (String tag : tags()) stop(tag, PAUSE);
    }

    public void cancelAll() {
        for (String tag : tags()) stop(tag, CANCEL);
    }

    private ArrayList<String> tags() {
        synchronized (tasks) {
            return new ArrayList<>(tasks.keySet());
        }
    }

    private void stop(String tag, int how) {
        synchronized (tasks) {
            Task task = tasks.get(tag);
            if (task != null) task.stop = how;
        }
    }

    private class Task implements Runnable {
        final DownloadRequest request;
        final String tag;
        final CallBack callBack;
        volatile int stop = RUN;
        boolean rangeSupport;

        Task(DownloadRequest request, String tag, CallBack callBack) {
            this.request = request;
            this.tag = tag;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            File file = new File(request.folder, String.valueOf(request.title));
            HttpURLConnection conn = null;
            boolean complete = false;
            try {
                if (stop == RUN) {
                    post(STARTED, 0, 0, null);
                    post(CONNECTING, 0, 0, null);
                    conn = (HttpURLConnection) new URL(request.uri).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + request.uri);
                    long total = conn.getContentLengthLong();
                    // Range support is only passed on to onConnected here. This stub never sends a
                    // Range request, whereas the library uses ranges to split one download across
                    // several threads.
                    rangeSupport = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
                    post(CONNECTED, 0, total, null);
                    request.folder.mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long finished = 0;
                        int n;
                        while (stop == RUN && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            finished += n;
                            post(PROGRESS, finished, total, null);
                        }
                        complete = stop == RUN;
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                if (complete) {
                    if (request.scannable) {
                        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
                    }
                    post(COMPLETED, 0, 0, null);
                } else {
                    if (stop == CANCEL) file.delete();
                    post(stop == CANCEL ? CANCELED : PAUSED, 0, 0, null);
                }
            } catch (IOException e) {
                post(FAILED, 0, 0, new DownloadException(e.getMessage(), e));
            } finally {
                if (conn != null) conn.disconnect();
                synchronized (tasks) {
                    tasks.remove(tag);
                }
            }
        }

        private void post(final int event, final long finished, final long total, final DownloadException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        case STARTED: callBack.onStarted(); break;
                        case CONNECTING: callBack.onConnecting(); break;
                        case CONNECTED: callBack.onConnected(total, rangeSupport); break;
                        case PROGRESS: callBack.onProgress(finished, total, total > 0 ? (int) (finished * 100 / total) : 0); break;
                        case COMPLETED: callBack.onCompleted(); break;
                        case FAILED: callBack.onFailed(e); break;
                        case PAUSED: callBack.onDownloadPaused(); break;
                        default: callBack.onDownloadCanceled(); break;
                    }
                }
            });
        }
    }
}
