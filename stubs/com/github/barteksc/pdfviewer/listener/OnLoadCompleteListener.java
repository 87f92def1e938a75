// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), not served from
// Maven Central: called once the document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
