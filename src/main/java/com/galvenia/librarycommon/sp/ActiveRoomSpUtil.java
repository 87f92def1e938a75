/*
 * Lazily created singleton over the "ACTIVE_ROOM" preferences file that stores one int per
 * caller-supplied key. A key that was never written reads back as 0.
 */
package com.galvenia.librarycommon.sp;

public class ActiveRoomSpUtil {
    private static final String ACTIVE_ROOM = "ACTIVE_ROOM";

    /**
     * volatile so that the double-checked creation in getInstanse publishes a fully built object.
     */
    private static volatile ActiveRoomSpUtil instanse;
    private SPUtils spUtils;

    private ActiveRoomSpUtil() {
        spUtils = new SPUtils(ACTIVE_ROOM);
    }

    public static ActiveRoomSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (ActiveRoomSpUtil.class) {
                if (instanse == null) {
                    instanse = new ActiveRoomSpUtil();
                }
            }
        }
        return instanse;
    }

    public void setActiveTime(String key, int activeTime) {
        spUtils.put(key, activeTime);
    }

    public int getActiveTime(String key){
        return spUtils.getInt(key, 0);
    }
}
