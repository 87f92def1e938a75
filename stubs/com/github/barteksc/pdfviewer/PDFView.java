// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), not served from
// Maven Central. This is NOT the original viewer: it shows one page at a time, fitted to the
// view; a vertical or horizontal fling (or a tap on the lower/upper half) moves to the
// next/previous page. Pages are rendered with PdfiumCore from the pdfium-android artifact when
// its native library is available; otherwise the page count is estimated from the PDF text and
// each page is drawn as a blank sheet with its number ("page n / N").
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final float PAGE_RATIO = 297f / 210f; // A4, used when the page size is unknown

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;

    private PdfiumCore core;
    private PdfDocument document;
    private boolean annotationRendering;
    private int pageCount;
    private int currentPage;
    private boolean loaded;
    private Bitmap pageBitmap;
    private int pageBitmapIndex = -1;
    private float pageRatio = PAGE_RATIO;
    private OnPageChangeListener onPageChangeListener;
    private int loadGeneration;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                float v = Math.abs(vy) > Math.abs(vx) ? vy : vx;
                jumpTo(v < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                jumpTo(e.getY() > getHeight() / 2f ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given zero-based page (clamped to the document). */
    public void jumpTo(int page) {
        if (!loaded || pageCount == 0) {
            return;
        }
        int p = Math.max(0, Math.min(pageCount - 1, page));
        if (p == currentPage) {
            return;
        }
        currentPage = p;
        renderCurrentPage();
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /** Document metadata; empty when the native engine is unavailable. */
    public PdfDocument.Meta getDocumentMeta() {
        if (core != null && document != null) {
            try {
                return core.getDocumentMeta(document);
            } catch (Throwable ignored) {
                // fall through
            }
        }
        // The library's getDocumentMeta returns null when no document is loaded, but this stub
        // returns an empty Meta whenever the engine or document is missing or the call throws.
        return new PdfDocument.Meta();
    }

    /** Bookmarks; empty when the native engine is unavailable. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        if (core != null && document != null) {
            try {
                List<PdfDocument.Bookmark> list = core.getTableOfContents(document);
                if (list != null) {
                    return list;
                }
            } catch (Throwable ignored) {
                // fall through
            }
        }
        return new ArrayList<>();
    }

    public class Configurator {
        private final byte[] bytes;
        private int defaultPage;
        private OnPageChangeListener pageChange;
        private OnLoadCompleteListener loadComplete;
        private boolean annotations;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadComplete = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            this.annotations = enable;
            return this;
        }

        public void load() {
            PDFView.this.load(bytes, defaultPage, pageChange, loadComplete, annotations);
        }
    }

    private void load(final byte[] bytes, final int defaultPage, OnPageChangeListener pageChange,
                      final OnLoadCompleteListener loadComplete, boolean annotations) {
        recycle();
        final int generation = ++loadGeneration;
        onPageChangeListener = pageChange;
        annotationRendering = annotations;
        final Context context = getContext();
        worker.execute(() -> {
            PdfiumCore c = null;
            PdfDocument doc = null;
            int count;
            try {
                c = new PdfiumCore(context);
                doc = c.newDocument(bytes == null ? new byte[0] : bytes);
                count = c.getPageCount(doc);
            } catch (Throwable t) {
                c = null;
                doc = null;
                // This stub never fails a load the way the library does through its error
                // listener: any engine error falls back to the text estimate, and countPages gives
                // 1 for non-empty bytes with no page markers, so loadComplete still fires, for
                // example with 1 page for bytes that are not a PDF at all.
                count = countPages(bytes);
            }
            final PdfiumCore fc = c;
            final PdfDocument fdoc = doc;
            final int fcount = count;
            main.post(() -> {
                if (generation != loadGeneration) {
                    return;
                }
                core = fc;
                document = fdoc;
                pageCount = fcount;
                loaded = true;
                currentPage = Math.max(0, Math.min(fcount - 1, defaultPage));
                renderCurrentPage();
                invalidate();
                if (loadComplete != null) {
                    loadComplete.loadComplete(fcount);
                }
                if (onPageChangeListener != null && fcount > 0) {
                    onPageChangeListener.onPageChanged(currentPage, fcount);
                }
            });
        });
    }

    private void renderCurrentPage() {
        final PdfiumCore c = core;
        final PdfDocument doc = document;
        final int page = currentPage;
        final int viewW = getWidth();
        final int viewH = getHeight();
        if (c == null || doc == null || viewW <= 0 || viewH <= 0 || pageCount == 0) {
            return;
        }
        final int generation = loadGeneration;
        final boolean annotations = annotationRendering;
        worker.execute(() -> {
            Bitmap bmp;
            float ratio;
            try {
                c.openPage(doc, page);
                int pw = c.getPageWidthPoint(doc, page);
                int ph = c.getPageHeightPoint(doc, page);
                ratio = pw > 0 && ph > 0 ? ph / (float) pw : PAGE_RATIO;
                RectF dst = fit(viewW, viewH, ratio);
                int w = Math.max(1, Math.round(dst.width()));
                int h = Math.max(1, Math.round(dst.height()));
                bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.WHITE);
                c.renderPageBitmap(doc, bmp, page, 0, 0, w, h, annotations);
            } catch (Throwable t) {
                return;
            }
            final Bitmap result = bmp;
            final float r = ratio;
            main.post(() -> {
                if (generation != loadGeneration || page != currentPage) {
                    result.recycle();
                    return;
                }
                if (pageBitmap != null) {
                    pageBitmap.recycle();
                }
                pageBitmap = result;
                pageBitmapIndex = page;
                pageRatio = r;
                invalidate();
            });
        });
    }

    /** Largest rectangle with the given height/width ratio that fits, centered in the view. */
    private static RectF fit(int viewW, int viewH, float ratio) {
        float w = viewW;
        float h = w * ratio;
        if (h > viewH) {
            h = viewH;
            w = h / ratio;
        }
        float left = (viewW - w) / 2f;
        float top = (viewH - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** Estimates the page count from the raw PDF text (the /Count of the page tree, or /Type /Page objects). */
    static int countPages(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int maxCount = 0;
        Matcher m = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b").matcher(text);
        while (m.find()) {
            String g = m.group(1) != null ? m.group(1) : m.group(2);
            try {
                maxCount = Math.max(maxCount, Integer.parseInt(g));
            } catch (NumberFormatException ignored) {
                // skip
            }
        }
        int pages = 0;
        Matcher p = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
        while (p.find()) {
            pages++;
        }
        int count = Math.max(maxCount, pages);
        return count > 0 ? count : 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loaded) {
            pageBitmapIndex = -1;
            renderCurrentPage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded || pageCount == 0) {
            return;
        }
        RectF dst = fit(getWidth(), getHeight(), pageRatio);
        if (pageBitmap != null && pageBitmapIndex == currentPage && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, null, dst, bitmapPaint);
        } else {
            canvas.drawRect(dst, pagePaint);
            if (core == null) {
                canvas.drawText("page " + (currentPage + 1) + " / " + pageCount,
                        dst.centerX(), dst.centerY(), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only flings and single taps are read, to turn pages. There is no pinch or double-tap
        // zoom and no dragging, which the library's view supports.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void recycle() {
        loaded = false;
        loadGeneration++;
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageBitmapIndex = -1;
        final PdfiumCore c = core;
        final PdfDocument doc = document;
        core = null;
        document = null;
        pageCount = 0;
        if (c != null && doc != null) {
            worker.execute(() -> {
                try {
                    c.closeDocument(doc);
                } catch (Throwable ignored) {
                    // already closed
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
