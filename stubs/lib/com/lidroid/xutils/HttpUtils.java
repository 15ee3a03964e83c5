/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HTTP requests through java.net.HttpURLConnection
 * on background threads, with the callbacks posted to the main thread. The result is the body read as UTF-8. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /** Background threads shared with BitmapUtils; daemon threads, so they never keep a JVM alive. */
    static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "xutils-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    /** Responses are never cached here, so the size has no effect. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        executor().execute(new Runnable() {
            @Override
            public void run() {
                request(method, url, params, callBack);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params,
                             final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.getQueryStringParams()) encode(query, e.getKey(), e.getValue());
            }
            if (query.length() > 0) url += (url.indexOf('?') >= 0 ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) writeBody(conn, params, callBack);
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // The body is read whole before any callback. Unlike xUtils, which reports download
            // progress through onLoading with isUploading false, this stub never calls onLoading
            // for a response.
            String body = in == null ? "" : read(in);
            if (status >= 300) {
                String message = conn.getResponseMessage();
                fail(callBack, new HttpException(status, message), body.length() > 0 ? body : message);
            } else {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body, status);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            }
        } catch (Exception e) {
            fail(callBack, new HttpException(0, e.getMessage()), e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Form-encoded body, or multipart/form-data with upload progress when a body parameter is a File. */
    private void writeBody(HttpURLConnection conn, RequestParams params, final RequestCallBack<?> callBack)
            throws IOException {
        List<Map.Entry<String, Object>> body = params == null
                ? Collections.<Map.Entry<String, Object>>emptyList() : params.getBodyParams();
        boolean multipart = false;
        for (Map.Entry<String, Object> e : body) multipart |= e.getValue() instanceof File;
        List<Object> parts = new ArrayList<Object>();
        if (multipart) {
            String boundary = "----FormBoundary" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, Object> e : body) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
                if (e.getValue() instanceof File) {
                    parts.add((head + "; filename=\"" + ((File) e.getValue()).getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    parts.add(e.getValue());
                    parts.add("\r\n".getBytes("UTF-8"));
                } else {
                    parts.add((head + "\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> e : body) encode(form, e.getKey(), (String) e.getValue());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            parts.add(form.toString().getBytes("UTF-8"));
        }
        long total = 0;
        for (Object p : parts) total += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            long percent = -1;
            for (Object p : parts) {
                InputStream in = p instanceof File ? new FileInputStream((File) p) : new ByteArrayInputStream((byte[]) p);
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        current += n;
                        if (multipart && current * 100 / total != percent) {
                            percent = current * 100 / total;
                            final long all = total;
                            final long done = current;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(all, done, true);
                                }
                            });
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static void encode(StringBuilder sb, String name, String value) throws IOException {
        if (sb.length() > 0) sb.append('&');
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
