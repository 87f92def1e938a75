/*
 * Bundles the data for one notification change. Each constructor sets type plus only the fields
 * that type uses, and the fields it skips keep their defaults (null, 0 or false). A subscriber
 * reads getType first to know which getters hold values, and post sends the event through
 * EventBusUtil.
 */
package com.galvenia.libraryeventbus.event;

import android.app.PendingIntent;
import android.content.ContentValues;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * Asks the notification service to change a notification. type 1 IM content (pendingIntent,
 * content), 2 remove IM content, 3 IM status (xmppStatus), 4 SIP status (sipStatus), 5-7 call
 * states, 8 missed call (contentValues), 9 remove call content, 10 delete all.
 */
public class ShowNotificationEvent {

    private int type;
    private PendingIntent pendingIntent;
    private String content;
    private int xmppStatus;
    private int sipStatus;
    private boolean sipRegisted;
    private ContentValues contentValues;

    /**
     * Used for the types that carry no payload, such as the remove and delete-all cases.
     */
    public ShowNotificationEvent(int type) {
        this.type = type;
    }

    public ShowNotificationEvent(int type, PendingIntent pendingIntent, String content) {
        this.type = type;
        this.pendingIntent = pendingIntent;
        this.content = content;
    }

    /**
     * The overload decides which status is filled: this int-only form sets xmppStatus, while the
     * form with a boolean sets sipStatus.
     */
    public ShowNotificationEvent(int type, int xmppStatus) {
        this.type = type;
        this.xmppStatus = xmppStatus;
    }

    public ShowNotificationEvent(int type, int sipStatus, boolean sipRegisted) {
        this.type = type;
        this.sipStatus = sipStatus;
        this.sipRegisted = sipRegisted;
    }

    /**
     * Used for the missed-call type; the ContentValues is kept by reference, not copied.
     */
    public ShowNotificationEvent(int type, ContentValues contentValues) {
        this.type = type;
        this.contentValues = contentValues;
    }

    public int getType() {
        return type;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getContent() {
        return content;
    }

    public int getXmppStatus() {
        return xmppStatus;
    }

    public int getSipStatus() {
        return sipStatus;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public static void post(ShowNotificationEvent event) {
        EventBusUtil.post(event);
    }
}
