// Stand-in written for this project: replaces xUtils 2's BitmapUtils (asynchronous image loading).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews on a small shared pool of worker threads. No bitmap cache: every
 * display call loads the image again.
 */
public class BitmapUtils {
    private static final int TIMEOUT_MILLIS = 15000;
    private static final String ASSETS_PREFIX = "assets/";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "xutils-bitmap");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The uri last asked for each view. Kept here rather than in the view's tag, which the app
     * uses for row positions; a load only lands if its uri is still the view's latest.
     */
    private static final Map<ImageView, String> REQUESTED = new WeakHashMap<>();

    private final Context context;
    private int loadingImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadingImage(int drawableRes) {
        this.loadingImage = drawableRes;
        return this;
    }

    /**
     * Call on the main thread. Shows the loading image (if configured) at once, then loads uri
     * ("http://" or "https://" URL, "assets/..." path inside the APK assets, or else a file path)
     * and sets the bitmap on the main thread. On failure the loading image stays.
     */
    public void display(final ImageView view, final String uri) {
        synchronized (REQUESTED) {
            REQUESTED.put(view, uri);
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        if (uri == null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Bitmap bitmap = load(uri);
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> {
                synchronized (REQUESTED) {
                    if (!uri.equals(REQUESTED.get(view))) {
                        return;
                    }
                    REQUESTED.remove(view);
                }
                view.setImageBitmap(bitmap);
            });
        });
    }

    private Bitmap load(String uri) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    return null;
                }
                in = connection.getInputStream();
            } else if (uri.startsWith(ASSETS_PREFIX)) {
                in = context.getAssets().open(uri.substring(ASSETS_PREFIX.length()));
            } else {
                in = new FileInputStream(uri);
            }
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
