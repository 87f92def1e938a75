/*
 * Implements the image service on Glide: each method builds one Glide request from the given
 * Context and source, then delivers the result to an ImageView or a custom target. Every URL load
 * except the SimpleTarget overload caches everything on disk and skips the fade-in. The two cache
 * methods act on Glide's shared instance rather than on a request.
 */
package com.galvenia.libraryimageloader.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galvenia.libraryimageloader.service.IImageLoaderService;

public class GlideImageLoaderService implements IImageLoaderService {
    @Override
    public void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so a later load of the same URL at another size can skip the network; dontAnimate shows
        // the image without a cross-fade.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadImageTarget(Context context, String url, final ImageView imageView, int errorResId) {
        // The anonymous SimpleTarget is not bound to the view, so Glide loads at the original
        // image size and does not cancel an earlier request made for this view; the view changes
        // only through the callbacks below.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .error(errorResId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // errorDrawable comes from the error(errorResId) set above, so a failed
                        // load shows that resource.
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int errorResId) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .error(errorResId)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, int errorResId, int placeholderResId) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(placeholderResId)
                .error(errorResId)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, Drawable errorPlaceholder, Drawable placeholder) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .placeholder(placeholder)
                .error(errorPlaceholder)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, SimpleTarget simpleTarget) {
        Glide.with(context)
                .load(url)
                .into(simpleTarget);
    }

    @Override
    public void clearDiskMemory(final Context context) {
        // Glide's clearDiskCache must not run on the main thread, so each call starts a new
        // thread, and the method returns before clearing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    @Override
    public void clearMemory(Context context) {
        // Unlike the disk variant this runs on the caller's thread; Glide expects clearMemory to
        // be called on the main thread.
        Glide.get(context).clearMemory();
    }
}
