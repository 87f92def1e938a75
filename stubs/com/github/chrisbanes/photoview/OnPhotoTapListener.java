// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), not served from Maven
// Central: tap callback with the tap position relative to the displayed image.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * @param x horizontal tap position as a fraction of the displayed image width (0..1 inside it)
     * @param y vertical tap position as a fraction of the displayed image height (0..1 inside it)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
