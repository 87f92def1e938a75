/*
 * Stores avatar URLs as strings in a preference file named "avatar", keyed by user id and domain,
 * through one lazily created shared instance.
 */
package com.galvenia.moduleusericon;

import com.galvenia.librarycommon.sp.SPUtils;

public class AvatarSpUtil {

    private static final String NAME = "avatar";

    private SPUtils spUtils;

    private static volatile AvatarSpUtil instanse;

    public static AvatarSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (AvatarSpUtil.class) {
                if (instanse == null) {
                    instanse = new AvatarSpUtil();
                }
            }
        }

        return instanse;
    }

    private AvatarSpUtil() {
        spUtils = new SPUtils(NAME);
    }

    public void setAvatar(String userId, String domain, String avatar) {
        spUtils.put(getKey(userId, domain), avatar);
    }

    /**
     * Returns null when nothing is stored for that pair, which AvatarHelper treats as a cache
     * miss.
     */
    public String getAvatar(String userId, String domain) {
        return spUtils.getString(getKey(userId, domain), null);
    }

    /**
     * Joins the two with an underscore: user 42 in domain d gives key 42_d.
     */
    private String getKey(String userId, String domain) {
        return userId + "_" + domain;
    }

}
