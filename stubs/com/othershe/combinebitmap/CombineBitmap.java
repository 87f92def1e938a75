// Stand-in for the CombineBitmap library (com.othershe.combinebitmap), not served from Maven
// Central: builds a combined avatar from several images and sets it on an ImageView. Urls that
// are local file paths are decoded with BitmapFactory; any other url (e.g. http) uses the
// placeholder bitmap at the same index. Work runs on a background thread.
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.layout.ILayoutManager;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the combined image on a shared two-thread pool and posts it back to the main thread. Each
 * build() stores a fresh token for its ImageView in PENDING, so only the latest build for a view
 * sets its bitmap. An optional shared LruCache, sized at a sixteenth of the heap in KB, is keyed
 * on pixel size, gap, gap colour and the urls. A cache hit sets the bitmap at once and drops any
 * pending build for that view.
 */
public class CombineBitmap {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, Object> PENDING = new WeakHashMap<>();
    private static LruCache<String, Bitmap> sCache;

    private final Context context;
    private ILayoutManager layoutManager = new DingLayoutManager();
    private int sizeDp = 40;
    private int gapDp = 1;
    private int gapColor = Color.WHITE;
    private String[] urls;
    private Bitmap[] placeholderBitmaps;
    private int loadHolderResId;
    private boolean lruCacheEnabled;
    private ImageView imageView;

    private CombineBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CombineBitmap init(Context context) {
        return new CombineBitmap(context);
    }

    public CombineBitmap setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Size of the combined image in dp. */
    public CombineBitmap setSize(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    /** Gap between images in dp. */
    public CombineBitmap setGap(int gapDp) {
        this.gapDp = gapDp;
        return this;
    }

    public CombineBitmap setGapColor(int gapColor) {
        this.gapColor = gapColor;
        return this;
    }

    public CombineBitmap setUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public CombineBitmap setPlaceholderBitmaps(Bitmap... bitmaps) {
        this.placeholderBitmaps = bitmaps;
        return this;
    }

    /** Drawable resource shown while the combined image is being made. */
    public CombineBitmap setLoadHolderBitmap(int resId) {
        this.loadHolderResId = resId;
        return this;
    }

    public CombineBitmap setUrlsLruCacheEnabled(boolean enabled) {
        this.lruCacheEnabled = enabled;
        return this;
    }

    public CombineBitmap setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public void build() {
        final ImageView target = imageView;
        final float density = context.getResources().getDisplayMetrics().density;
        final int size = Math.max(1, Math.round(sizeDp * density));
        final int gap = Math.max(0, Math.round(gapDp * density));
        final String key = cacheKey(size, gap);

        if (lruCacheEnabled && key != null) {
            Bitmap cached = cache().get(key);
            if (cached != null && !cached.isRecycled()) {
                if (target != null) {
                    synchronized (PENDING) {
                        PENDING.remove(target);
                    }
                    target.setImageBitmap(cached);
                }
                return;
            }
        }
        final Object token = new Object();
        if (target != null) {
            synchronized (PENDING) {
                PENDING.put(target, token);
            }
            if (loadHolderResId != 0) {
                target.setImageResource(loadHolderResId);
            }
        }
        final String[] urlsCopy = urls;
        final Bitmap[] placeholders = placeholderBitmaps;
        final ILayoutManager manager = layoutManager != null ? layoutManager : new DingLayoutManager();
        final boolean useCache = lruCacheEnabled;
        EXECUTOR.execute(() -> {
            Bitmap combined;
            try {
                Bitmap[] parts = collect(urlsCopy, placeholders, size);
                combined = manager.combineBitmap(size, gap, gapColor, parts);
            } catch (Throwable t) {
                return;
            }
            if (useCache && key != null && combined != null) {
                cache().put(key, combined);
            }
            final Bitmap result = combined;
            MAIN.post(() -> {
                if (target == null || result == null) {
                    return;
                }
                synchronized (PENDING) {
                    if (PENDING.get(target) != token) {
                        return; // the view was rebound to other data meanwhile
                    }
                    PENDING.remove(target);
                }
                target.setImageBitmap(result);
            });
        });
    }

    private String cacheKey(int size, int gap) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(size).append('|').append(gap).append('|').append(gapColor);
        for (String u : urls) {
            sb.append('|').append(u);
        }
        return sb.toString();
    }

    private static synchronized LruCache<String, Bitmap> cache() {
        if (sCache == null) {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
            sCache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
        return sCache;
    }

    private static Bitmap[] collect(String[] urls, Bitmap[] placeholders, int size) {
        int count = Math.max(urls == null ? 0 : urls.length, placeholders == null ? 0 : placeholders.length);
        Bitmap[] parts = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            Bitmap b = null;
            String path = urls != null && i < urls.length ? localPath(urls[i]) : null;
            if (path != null) {
                b = decode(path, size);
            }
            if (b == null && placeholders != null && i < placeholders.length) {
                b = placeholders[i];
            }
            parts[i] = b;
        }
        return parts;
    }

    /** The file path if url names an existing local file, else null. */
    private static String localPath(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        String path = url;
        if (url.startsWith("file://")) {
            path = Uri.parse(url).getPath();
        } else if (url.contains("://")) {
            return null;
        }
        return path != null && new File(path).isFile() ? path : null;
    }

    private static Bitmap decode(String path, int reqSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqSize && opts.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
