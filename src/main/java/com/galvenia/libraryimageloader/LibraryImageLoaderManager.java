/*
 * Holds one process-wide image loader: initLibrary, guarded by a static flag, creates the
 * Glide-backed service once, and imageLoaderService stays null until then.
 */
package com.galvenia.libraryimageloader;

import com.galvenia.libraryimageloader.glide.GlideImageLoaderService;
import com.galvenia.libraryimageloader.service.IImageLoaderService;

public class LibraryImageLoaderManager {
    public static IImageLoaderService imageLoaderService;
    private static boolean init = false;

    public static void initLibrary() {
        if (init) {
            return;
        }
        init = true;
        imageLoaderService = new GlideImageLoaderService();
    }
}
