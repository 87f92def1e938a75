/*
 * Declares the image loading and cache clearing operations that callers reach through
 * LibraryImageLoaderManager.imageLoaderService; overloads differ by source (resource id or URL)
 * and by whether error and placeholder images are given as resource ids or as drawables.
 */
package com.galvenia.libraryimageloader.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

public interface IImageLoaderService {
    void loadImage(Context context, int resId, ImageView imageView);

    void loadImage(Context context, String url, ImageView imageView);

    void loadImageTarget(Context context, String url, ImageView imageView, int errorResId);

    void loadImage(Context context, String url, ImageView imageView, int errorResId);

    void loadImage(Context context, String url, ImageView imageView,int errorResId, int placeholderResId);

    void loadImage(Context context, String url, ImageView imageView, Drawable errorPlaceholder, Drawable placeholder);

    /**
     * SimpleTarget is a Glide type, so callers of this overload depend on Glide directly.
     */
    void loadImage(Context context, String url, SimpleTarget simpleTarget);

    void clearDiskMemory(Context context);

    void clearMemory(Context context);
}
