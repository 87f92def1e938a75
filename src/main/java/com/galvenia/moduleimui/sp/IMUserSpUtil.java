/*
 * Keeps one lazily created accessor for user-level settings through a single SPUtils on the store
 * named by SPManager.USER_SP_NAME: the last company id, a company-data loaded flag, a stored
 * request string and three auto-download flags. Setters put a value under a fixed key, and getters
 * read it back with a default. getInstanse creates the object on the first call.
 */
package com.galvenia.moduleimui.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class IMUserSpUtil {

    private static final String KEY_LAST_COMPANY = "key_last_company";
    private static final String KEY_COMPANY_DATA_LOADED = "company_data_loaded";
    private static final String KEY_COMPANY_DATA_REQUEST = "company_data_request";
    private static final String KEY_AUTO_DOWNLOAD_PIC = "auto_download_pic";
    private static final String KEY_AUTO_DOWNLOAD_VIDEO = "auto_download_video";
    private static final String KEY_AUTO_DOWNLOAD_FILE = "auto_download_file";

    private static volatile IMUserSpUtil instanse = null;       // 这里需要volatile修饰

    private SPUtils spUtils;

    private IMUserSpUtil() {
        spUtils = new SPUtils(SPManager.USER_SP_NAME);
    }

    /**
     * Uses the same double-checked locking as the app accessor: the outer null check avoids the
     * lock after creation, and the inner check under the class lock prevents a second instance.
     */
    public static IMUserSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (IMUserSpUtil.class) {
                if (instanse == null) {
                    instanse = new IMUserSpUtil();
                }
            }
        }
        return instanse;
    }


    public void setLastCompany(int companyId) {
        spUtils.put(KEY_LAST_COMPANY, companyId);
    }

    /**
     * Returns 0 when no company id has been stored, so a stored 0 reads the same as unset.
     */
    public int getLastCompany() {
        return spUtils.getInt(KEY_LAST_COMPANY, 0);
    }

    public void setCompanyDataLoaded(boolean value) {
        spUtils.put(KEY_COMPANY_DATA_LOADED, value);
    }

    public boolean getCompanyDataLoaded() {
        return spUtils.getBoolean(KEY_COMPANY_DATA_LOADED, false);
    }

    public void setCompanyRequest(String value) {
        spUtils.put(KEY_COMPANY_DATA_REQUEST, value);
    }

    /**
     * Returns null when nothing has been stored, so callers must handle null.
     */
    public String getCompanyRequest() {
        return spUtils.getString(KEY_COMPANY_DATA_REQUEST, null);
    }

    public void setAutoDownloadPic(boolean value) {
        spUtils.put(KEY_AUTO_DOWNLOAD_PIC, value);
    }

    public boolean getAutoDownloadPic() {
        return spUtils.getBoolean(KEY_AUTO_DOWNLOAD_PIC, false);
    }

    /**
     * Writes the key that getAutoDownloadVideo reads.
     */
    public void setAudoDownloadVideo(boolean value) {
        spUtils.put(KEY_AUTO_DOWNLOAD_VIDEO, value);
    }

    public boolean getAutoDownloadVideo() {
        return spUtils.getBoolean(KEY_AUTO_DOWNLOAD_VIDEO, false);
    }

    public void setAutoDownloadFile(boolean value) {
        spUtils.put(KEY_AUTO_DOWNLOAD_FILE, value);
    }

    public boolean getAutoDownloadFile() {
        return spUtils.getBoolean(KEY_AUTO_DOWNLOAD_FILE, false);
    }

}
