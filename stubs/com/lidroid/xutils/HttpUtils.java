// Stand-in written for this project: replaces xUtils 2's HttpUtils (asynchronous HTTP requests).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with HttpURLConnection on a small shared pool of worker threads and delivers the
 * outcome on the main looper. Successful GET replies are cached by this instance, per URL, for the
 * configured expiry (60 s unless configured; 0 or less turns the cache off).
 */
public class HttpUtils {
    private static final int TIMEOUT_MILLIS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "xutils-http");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, CachedReply> cache = new HashMap<>();
    private long cacheExpiryMillis = 60 * 1000;

    public HttpUtils configCurrentHttpCacheExpiry(long millis) {
        this.cacheExpiryMillis = millis;
        return this;
    }

    /**
     * Returns at once. params' body parameters are sent form-encoded (UTF-8) for POST, PUT and
     * DELETE and ignored for GET. A 2xx reply goes to onSuccess with the body as result; any other
     * status goes to onFailure with an HttpException carrying the status code, and an I/O error
     * goes to onFailure with an HttpException wrapping it (code 0).
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callback) {
        // Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this
        // returns nothing, so a sent request cannot be stopped.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String cached = (method == HttpRequest.HttpMethod.GET) ? cachedBody(url) : null;
        if (cached != null) {
            mainHandler.post(() -> callback.onSuccess(new ResponseInfo<>(cached)));
            return;
        }
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod(method.name());
                if (method != HttpRequest.HttpMethod.GET && params != null) {
                    byte[] body = params.toFormBody().getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                final int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    final String body = readBody(connection.getInputStream());
                    if (method == HttpRequest.HttpMethod.GET) {
                        cacheBody(url, body);
                    }
                    mainHandler.post(() -> callback.onSuccess(new ResponseInfo<>(body)));
                } else {
                    String reason = connection.getResponseMessage();
                    final String msg = "HTTP " + code + (reason == null ? "" : " " + reason);
                    mainHandler.post(() -> callback.onFailure(new HttpException(code, msg), msg));
                }
            } catch (IOException | RuntimeException e) {
                final String msg = e.toString();
                mainHandler.post(() -> callback.onFailure(new HttpException(e), msg));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private String cachedBody(String url) {
        synchronized (cache) {
            CachedReply reply = cache.get(url);
            if (reply == null) {
                return null;
            }
            if (SystemClock.elapsedRealtime() >= reply.expiresAt) {
                cache.remove(url);
                return null;
            }
            return reply.body;
        }
    }

    private void cacheBody(String url, String body) {
        if (cacheExpiryMillis <= 0) {
            return;
        }
        synchronized (cache) {
            cache.put(url, new CachedReply(body, SystemClock.elapsedRealtime() + cacheExpiryMillis));
        }
    }

    private static String readBody(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static final class CachedReply {
        final String body;
        final long expiresAt;

        CachedReply(String body, long expiresAt) {
            this.body = body;
            this.expiresAt = expiresAt;
        }
    }
}
