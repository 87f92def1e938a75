// Stand-in for the Downloader library (com.download.library), not served from Maven Central:
// downloads a url to a file with okhttp3 on a background thread, reporting to a
// DownloadListenerAdapter on the main thread.
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadImpl {
    private static volatile DownloadImpl sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadImpl() {
    }

    public static DownloadImpl getInstance() {
        if (sInstance == null) {
            synchronized (DownloadImpl.class) {
                if (sInstance == null) {
                    sInstance = new DownloadImpl();
                }
            }
        }
        return sInstance;
    }

    public ResourceRequest with(Context context) {
        return new ResourceRequest(this, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static class ResourceRequest {
        private final DownloadImpl impl;
        private final Context context;
        private File target;
        private boolean uniquePath = true;
        private boolean forceDownload;
        private String url;
        private String userAgent = "";

        ResourceRequest(DownloadImpl impl, Context context) {
            this.impl = impl;
            this.context = context;
        }

        public ResourceRequest target(File file) {
            this.target = file;
            return this;
        }

        /** When true and the target exists, a numbered name is used instead of overwriting. */
        public ResourceRequest setUniquePath(boolean uniquePath) {
            this.uniquePath = uniquePath;
            return this;
        }

        /** Kept for API compatibility; the stand-in always downloads on any network. */
        public ResourceRequest setForceDownload(boolean force) {
            this.forceDownload = force;
            return this;
        }

        public ResourceRequest setUserAgent(String userAgent) {
            this.userAgent = userAgent != null ? userAgent : "";
            return this;
        }

        public ResourceRequest url(String url) {
            this.url = url;
            return this;
        }

        public void enqueue(final DownloadListenerAdapter listener) {
            final Extra extra = new Extra();
            extra.url = url;
            extra.userAgent = userAgent;
            extra.file = resolveTarget();
            impl.executor.execute(() -> impl.download(extra, listener));
        }

        private File resolveTarget() {
            File file = target;
            if (file == null) {
                String name = url == null ? "download" : Uri.parse(url).getLastPathSegment();
                if (name == null || name.isEmpty()) {
                    name = "download";
                }
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = new File(context.getFilesDir(), "download");
                }
                file = new File(dir, name);
            }
            if (uniquePath && file.exists()) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String base = dot > 0 ? name.substring(0, dot) : name;
                String ext = dot > 0 ? name.substring(dot) : "";
                File candidate = file;
                for (int i = 1; candidate.exists(); i++) {
                    candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
                }
                file = candidate;
            }
            return file;
        }
    }

    private void download(final Extra extra, final DownloadListenerAdapter listener) {
        final long start = System.currentTimeMillis();
        final String url = extra.url;
        File file = extra.file;
        try {
            if (url == null) {
                throw new IOException("url is null");
            }
            Request.Builder rb = new Request.Builder().url(url);
            if (extra.userAgent != null && !extra.userAgent.isEmpty()) {
                rb.header("User-Agent", extra.userAgent);
            }
            try (Response response = client.newCall(rb.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("download failed, HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty response body");
                }
                extra.contentLength = body.contentLength();
                extra.mimetype = body.contentType() != null ? body.contentType().toString() : "";
                String disposition = response.header("Content-Disposition");
                extra.contentDisposition = disposition != null ? disposition : "";
                if (listener != null) {
                    main.post(() -> listener.onStart(url, extra.userAgent, extra.contentDisposition,
                            extra.mimetype, extra.contentLength, extra));
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create directory " + dir);
                }
                File part = new File(file.getPath() + ".download");
                long written = 0;
                long lastReport = 0;
                byte[] buf = new byte[8192];
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        written += n;
                        long now = System.currentTimeMillis();
                        if (listener != null && now - lastReport >= 300) {
                            lastReport = now;
                            final long w = written;
                            final long used = now - start;
                            main.post(() -> listener.onProgress(url, w, extra.contentLength, used));
                        }
                    }
                    out.flush();
                }
                if (file.exists() && !file.delete()) {
                    throw new IOException("cannot replace " + file);
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part + " to " + file);
                }
                if (listener != null) {
                    final long total = written;
                    final long used = System.currentTimeMillis() - start;
                    main.post(() -> listener.onProgress(url, total, extra.contentLength, used));
                }
            }
            final Uri uri = Uri.fromFile(file);
            if (listener != null) {
                main.post(() -> listener.onResult(null, uri, url, extra));
            }
        } catch (final Throwable t) {
            if (listener != null) {
                main.post(() -> listener.onResult(t, null, url, extra));
            }
        }
    }
}
