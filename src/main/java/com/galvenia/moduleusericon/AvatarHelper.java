/*
 * Builds and caches the avatar URL for a user in the configured default domain, storing it through
 * AvatarSpUtil so later calls reuse it until a refresh is requested.
 */
package com.galvenia.moduleusericon;

import android.text.TextUtils;

import com.galvenia.librarycommon.utils.DateUtil;

public class AvatarHelper {

    public static String getAvatarUrl(String userId, String domain,boolean isRefresh) {


        if (TextUtils.isEmpty(domain)) {
            return "";
        }

        // Reads ModuleUserIconManager.userIconConfig, so setUserIconConfig must have been called
        // first; any other domain yields an empty string.
        if (!domain.equals(ModuleUserIconManager.userIconConfig.default_domain)) {
            return "";
        }

        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // Text that does not parse leaves -1 and, like 0, returns null; the trimmed text is
        // parsed, but the untrimmed userId goes into the URL and cache key.
        int id = -1;
        try {
            id = Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
        }
        if (id == -1 || id == 0) {
            return null;
        }

        String avatar = null;

        avatar = AvatarSpUtil.getInstanse().getAvatar(userId, domain);

        if (avatar == null || isRefresh) {
            // The directory is the id modulo 10000: id 123456 gives pD 3456, so the URL is
            // icon_url/3456/123456.jpg? followed by DateUtil.getRealTime().
            int pD=id%10000;
            avatar = ModuleUserIconManager.userIconConfig.icon_url + "/" + pD + "/" + userId + ".jpg?" + DateUtil.getRealTime();
            AvatarSpUtil.getInstanse().setAvatar(userId, domain, avatar);
        }

        return avatar;
    }
}
