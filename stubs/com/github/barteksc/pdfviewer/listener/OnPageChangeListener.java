// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), not served from
// Maven Central: called when the shown page changes (page is zero-based).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
