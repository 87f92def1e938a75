// Stand-in for the Downloader library (com.download.library), not served from Maven Central:
// download callbacks, all called on the main thread; every method does nothing by default.
package com.download.library;

import android.net.Uri;

public class DownloadListenerAdapter {

    public void onStart(String url, String userAgent, String contentDisposition, String mimetype,
                        long contentLength, Extra extra) {
    }

    /**
     * @param downloaded bytes written so far
     * @param length     total bytes, or -1 when unknown
     * @param usedTime   milliseconds since the download started
     */
    public void onProgress(String url, long downloaded, long length, long usedTime) {
    }

    /**
     * @param throwable null on success
     * @param path      the saved file on success, else null
     * @return whether the result was handled (ignored by this stand-in)
     */
    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
        return false;
    }
}
