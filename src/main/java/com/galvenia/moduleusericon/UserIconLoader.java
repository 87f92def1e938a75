/*
 * Hands an avatar URL to the shared image-loader service from LibraryImageLoaderManager, always
 * with the application context, taking error and placeholder images from the arguments or from
 * ModuleUserIconManager.userIconConfig.
 */
package com.galvenia.moduleusericon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;

public class UserIconLoader {

    public static void loadUserIcon(Context context, String imgUrl, Drawable errDrawable, Drawable loadingDrawable, ImageView imageView) {
        LibraryImageLoaderManager.imageLoaderService.loadImage(context.getApplicationContext(), imgUrl, imageView, errDrawable, loadingDrawable);
    }


    /**
     * Uses the configured error_img and default_img resources, so userIconConfig must already be
     * set.
     */
    public static void loadUserIcon(Context context, String imgUrl, ImageView imageView) {
        LibraryImageLoaderManager.imageLoaderService.loadImage(context.getApplicationContext(), imgUrl, imageView, ModuleUserIconManager.userIconConfig.error_img, ModuleUserIconManager.userIconConfig.default_img);
    }

    public static void loadUserIcon(Context context, String imgUrl, SimpleTarget target) {
        LibraryImageLoaderManager.imageLoaderService.loadImage(context.getApplicationContext(), imgUrl, target);
    }

    /**
     * Issues two separate loads of the same URL: first into the view with the configured error
     * image, then into the target.
     */
    public static void loadUserIconNew(Context context, String imgUrl,ImageView imageView,SimpleTarget target) {
        LibraryImageLoaderManager.imageLoaderService.loadImageTarget(context.getApplicationContext(), imgUrl,imageView,ModuleUserIconManager.userIconConfig.error_img);
        LibraryImageLoaderManager.imageLoaderService.loadImage(context.getApplicationContext(), imgUrl, target);
    }

}
