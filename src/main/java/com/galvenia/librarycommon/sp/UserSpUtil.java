package com.galvenia.librarycommon.sp;

/**
 * Per-user flags kept in the user preferences file. The key names below share that file with
 * NetworkUserSpUtil, WzwSpUtil and the module user files, so they must stay distinct.
 */
public class UserSpUtil {
    /**
     * The error-login (duress) flag: true while the app runs in the error-login state.
     */
    private static final String KEY_LOGOUT = "key_user_logout";

    private static volatile UserSpUtil instanse;
    private SPUtils spUtils;

    private UserSpUtil() {
        spUtils = new SPUtils(SPManager.USER_SP_NAME);
    }

    public static UserSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (UserSpUtil.class) {
                if (instanse == null) {
                    instanse = new UserSpUtil();
                }
            }
        }
        return instanse;
    }

    /**
     * Reads false until setLogout(true) has stored a value.
     */
    public boolean getLogout() {
        return spUtils.getBoolean(KEY_LOGOUT, false);
    }

    public void setLogout(boolean logout) {
        spUtils.put(KEY_LOGOUT, logout);
    }

    /**
     * Removes only the keys of this class; the other users of the file keep theirs.
     */
    public void clearKey() {
        spUtils.remove(KEY_LOGOUT);
    }
}
