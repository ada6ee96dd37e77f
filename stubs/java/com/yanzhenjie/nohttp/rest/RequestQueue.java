// Stand-in for the HTTP client library's request queue (NoHttp): sends requests with HttpURLConnection on a
// small shared thread pool and calls the listener on the main looper: start, success or failure, finish.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "http-queue");
        t.setDaemon(true);
        return t;
    });

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            main.post(() -> listener.onStart(what));
            T body = null;
            boolean ok = false;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setRequestMethod(request.method.name());
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(request.form.toString().getBytes("UTF-8"));
                }
                int code = c.getResponseCode();
                ok = code / 100 == 2;
                byte[] bytes = read(ok ? c.getInputStream() : c.getErrorStream());
                body = request.parseResponse(new Headers(c.getHeaderFields()), bytes);
                c.disconnect();
            } catch (Exception e) {
                ok = false;
            }
            final Response<T> response = new Response<>(body);
            final boolean success = ok;
            main.post(() -> {
                if (success) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream s = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = s.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        }
    }
}
