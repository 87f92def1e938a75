/*
 * Keeps one shared, lazily created accessor for app-level flags and a timestamp, each stored under
 * a fixed key through a single SPUtils on the store named by SPManager.APP_SP_NAME. Each setter
 * writes one key with put, and its matching getter reads that same key with a default, so a value
 * never written reads back as that default. Callers reach every accessor through getInstanse,
 * which creates the object on the first call.
 */
package com.galvenia.moduleimui.sp;

import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;

public class IMAppSpUtil {

    /**
     * These strings are the stored names, so renaming one leaves values saved under the old name
     * unreadable through these getters.
     */
    private static final String KEY_INIT_ROOM_ALPHA = "init_room_alpha";
    private static final String KEY_INIT_CONTACTS = "init_contacts";
    private static final String KEY_CONTACTS_EXCEPTION = "contacts_exception";
    private static final String KEY_MESSAGE_STATUS_SENT = "message_status_sent";
    private static final String KEY_MESSAGE_STATUS_REACHED = "message_status_reached";
    private static final String KEY_MESSAGE_STATUS_READ = "message_status_read";
    private static final String KEY_TEST_MODE = "key_test_mode";
    private static final String KEY_SELF_DISTRUCT = "key_self_distruct";
    private static final String KEY_BACKGROUND_TIME = "key_background_time";

    /**
     * volatile makes the fully constructed object visible to other threads before they can pass
     * the unsynchronized null check in getInstanse.
     */
    private static volatile IMAppSpUtil instanse = null;       // 这里需要volatile修饰

    private SPUtils spUtils;

    private IMAppSpUtil() {
        spUtils = new SPUtils(SPManager.APP_SP_NAME);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each creating an
     * object.
     */
    public static IMAppSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (IMAppSpUtil.class) {
                if (instanse == null) {
                    instanse = new IMAppSpUtil();
                }
            }
        }
        return instanse;
    }


    public void setInitRoom(boolean value) {
        spUtils.put(KEY_INIT_ROOM_ALPHA, value);
    }

    public boolean getInitRoom() {
        return spUtils.getBoolean(KEY_INIT_ROOM_ALPHA, false);
    }

    public void setInitContacts(boolean value) {
        spUtils.put(KEY_INIT_CONTACTS, value);
    }

    public boolean getInitContacts() {
        return spUtils.getBoolean(KEY_INIT_CONTACTS, false);
    }

    public boolean getContactsException() {
        return spUtils.getBoolean(KEY_CONTACTS_EXCEPTION, false);
    }

    public void setContactsException(boolean value) {
        spUtils.put(KEY_CONTACTS_EXCEPTION, value);
    }

    public void setMessageStatusSent(boolean value) {
        spUtils.put(KEY_MESSAGE_STATUS_SENT, value);
    }

    /**
     * Unlike the other flags, the three message status flags default to true, so with nothing
     * stored this returns true.
     */
    public boolean getMessageStatusSent() {
        return spUtils.getBoolean(KEY_MESSAGE_STATUS_SENT, true);
    }

    public void setMessageStatusReached(boolean value) {
        spUtils.put(KEY_MESSAGE_STATUS_REACHED, value);
    }

    public boolean getMessageStatusReached() {
        return spUtils.getBoolean(KEY_MESSAGE_STATUS_REACHED, true);
    }

    public void setMessageStatusRead(boolean value) {
        spUtils.put(KEY_MESSAGE_STATUS_READ, value);
    }

    public boolean getMessageStatusRead() {
        return spUtils.getBoolean(KEY_MESSAGE_STATUS_READ, true);
    }

    public void setTestMode(boolean value) {
        spUtils.put(KEY_TEST_MODE, value);
    }

    public boolean getTestMode() {
        return spUtils.getBoolean(KEY_TEST_MODE, false);
    }

    public void setSelfDestruct(boolean value) {
        spUtils.put(KEY_SELF_DISTRUCT, value);
    }

    public boolean getSelfDestruct() {
        return spUtils.getBoolean(KEY_SELF_DISTRUCT, false);
    }

    public void setBackgroundTime(long time) {
        spUtils.put(KEY_BACKGROUND_TIME, time);
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getBackGroundTime() {
        return spUtils.getLong(KEY_BACKGROUND_TIME, 0);
    }

}
