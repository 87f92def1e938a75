/*
 * Pairs the Uri returned by the camera service with its request code.
 */
package com.galvenia.librarycommon.router.bean;

import android.net.Uri;

public class CameraResult {
    public Uri uri;
    public int requestCode;
    public CameraResult(Uri uri, int requestCode) {
        this.uri = uri;
        this.requestCode = requestCode;
    }
}
