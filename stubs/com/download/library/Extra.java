// Stand-in for the Downloader library (com.download.library), not served from Maven Central:
// details of one download task.
package com.download.library;

import java.io.File;

public class Extra {
    String url;
    File file;
    String userAgent = "";
    String contentDisposition = "";
    String mimetype = "";
    long contentLength = -1;

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getMimetype() {
        return mimetype;
    }

    public long getContentLength() {
        return contentLength;
    }
}
