// Stand-in for xUtils 2's BitmapUtils: shows an image from an http(s) url or a local file path in a view.
// Loads off the main thread (scaled down to about the screen size), caches bitmaps in memory (LruCache)
// and downloaded files on disk (the context's cache dir), shows the loading image meanwhile, and reports
// on the main thread. Without a callback it shows the bitmap (or the failed image) itself: in an
// ImageView as its image, in any other view as its background. An empty url fails at once.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });
    // The uri each view waits for; a view given a new uri meanwhile ignores the older result.
    private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private final Context context;
    private final File diskDir;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;

    public BitmapUtils(Context context) {
        this.context = context;
        this.diskDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
        loadingDrawable = drawable;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(Bitmap bitmap) {
        loadingDrawable = new BitmapDrawable(context.getResources(), bitmap);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
        loadFailedDrawable = drawable;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(Bitmap bitmap) {
        loadFailedDrawable = new BitmapDrawable(context.getResources(), bitmap);
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final Drawable failed = loadFailedDrawable;
        if (TextUtils.isEmpty(uri)) {
            PENDING.remove(container);
            failed(container, uri, failed, callBack);
            return;
        }
        Bitmap cached = MEMORY.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        PENDING.put(container, uri);
        show(container, loadingDrawable);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int maxW = Math.max(dm.widthPixels, 1);
        final int maxH = Math.max(dm.heightPixels, 1);
        POOL.execute(() -> {
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                File file;
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    file = new File(diskDir, md5(uri));
                    if (file.isFile()) {
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        fetch(uri, file);
                    }
                    bitmap = decode(file, maxW, maxH);
                    if (bitmap == null) {
                        file.delete(); // not an image: don't keep it
                    }
                } else if (uri.startsWith("content:") || uri.startsWith("android.resource:")) {
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    file = new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
                    bitmap = file.isFile() ? decode(file, maxW, maxH) : null;
                }
            } catch (Exception | OutOfMemoryError e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom source = from;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!uri.equals(PENDING.get(container))) {
                    return;
                }
                PENDING.remove(container);
                if (result == null) {
                    failed(container, uri, failed, callBack);
                } else {
                    MEMORY.put(uri, result);
                    completed(container, uri, result, source, callBack);
                }
            });
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
                                            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            // The callback gets a fresh default config rather than one holding the loading and
            // failed images set above, which xUtils would pass.
            callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, Drawable drawable, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, drawable);
        } else {
            show(container, drawable);
        }
    }

    private static void show(View container, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private static Bitmap decode(File file, int maxW, int maxH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    private void fetch(String url, File target) throws IOException {
        diskDir.mkdirs();
        File tmp = File.createTempFile("dl_", ".tmp", diskDir);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() >= 300) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } finally {
            conn.disconnect();
            tmp.delete();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
