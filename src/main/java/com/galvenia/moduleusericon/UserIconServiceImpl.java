/*
 * Implements each icon overload in two steps: AvatarHelper turns the id and domain into a cached
 * or freshly built URL, then UserIconLoader loads it. The URL can be empty or null for another
 * domain or an unusable id, and it is passed on unchanged.
 */
package com.galvenia.moduleusericon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

public class UserIconServiceImpl implements IUserIconService {
    @Override
    public void loadUserIconNew(Context context, String userId, String domain,boolean isRefresh,ImageView imageView,SimpleTarget target) {
        // With isRefresh true, a new URL is built and cached on every call.
        String avatarUrl = AvatarHelper.getAvatarUrl(userId, domain,isRefresh);
        UserIconLoader.loadUserIconNew(context,avatarUrl,imageView,target);
    }

    @Override
    public void loadUserIcon(Context context, String userId, String domain,boolean isRefresh,SimpleTarget target) {
        String avatarUrl = AvatarHelper.getAvatarUrl(userId, domain,isRefresh);
        UserIconLoader.loadUserIcon(context, avatarUrl,target);
    }

    @Override
    public void loadUserIcon(Context context, String userId, String domain, boolean isRefresh,ImageView imageView) {
        String avatarUrl = AvatarHelper.getAvatarUrl(userId, domain,isRefresh);
        UserIconLoader.loadUserIcon(context, avatarUrl, imageView);
    }

    @Override
    public void loadUserIcon(Context context, String userId, String domain,boolean isRefresh, Drawable loadingDrawable, Drawable errDrawable, ImageView imageView) {
        String avatarUrl = AvatarHelper.getAvatarUrl(userId, domain,isRefresh);
        UserIconLoader.loadUserIcon(context, avatarUrl, errDrawable,loadingDrawable,imageView);
    }
}
