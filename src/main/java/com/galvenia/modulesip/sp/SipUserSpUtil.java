/*
 * Keeps a missed-call counter in the per-user shared preferences, through a single lazily created
 * instance; increments read, add one and write back.
 */
package com.galvenia.modulesip.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class SipUserSpUtil {
    private SPUtils spUtils;
    private volatile static SipUserSpUtil instanse;

    private SipUserSpUtil() {
        spUtils = new SPUtils(SPManager.USER_SP_NAME);
    }

    public static SipUserSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (SipUserSpUtil.class) {
                if (instanse == null) {
                    instanse = new SipUserSpUtil();
                }
            }
        }
        return instanse;
    }

    private static final String KEY_CALL_MISSEDE_NUM = "call_missed_num";

    /**
     * Builds on getCallMissedNum, so an absent key counts as 0 and the first call stores 1; a
     * stored 3 becomes 4.
     */
    public void setCallMissedNumAdd() {
        int callMissedNum = getCallMissedNum();
        callMissedNum++;
        spUtils.put(KEY_CALL_MISSEDE_NUM, callMissedNum);
    }

    public void setCallMissedNumClear() {
        // Writes 0 rather than removing the key; reads return 0 either way.
        spUtils.put(KEY_CALL_MISSEDE_NUM, 0);
    }

    public int getCallMissedNum() {
        return spUtils.getInt(KEY_CALL_MISSEDE_NUM, 0);
    }
}
