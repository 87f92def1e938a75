/*
 * Loads a user's avatar, looked up by user id and domain, into an ImageView, a Glide SimpleTarget,
 * or both, with refresh and placeholder options varying per overload.
 */
package com.galvenia.moduleusericon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

public interface IUserIconService {

    /**
     * Loads into both the view and the target, unlike the single-destination overloads.
     */
    void loadUserIconNew(Context context, String userId, String domain,boolean isRefresh, ImageView imageView, SimpleTarget target);

    void loadUserIcon(Context context, String userId, String domain,boolean isRefresh, SimpleTarget target);

    void loadUserIcon(Context context, String userId, String domain, boolean isRefresh,ImageView imageView);

    void loadUserIcon(Context context, String userId, String domain, boolean isRefresh,Drawable loadingDrawable, Drawable errDrawable, ImageView imageView);

}
