/*
 * Keeps one ongoing notification, also used as the service's foreground notification, that shows
 * an XMPP status row, a SIP status row and two content rows for messages and call events.
 * showNotification creates the builder wrapper and the first layout, so it must run before any
 * other public method. Each update method then builds a tap intent and a delete intent, changes
 * one row through setRowText, hands the rebuilt layout to the builder and reposts under the same
 * ID, so the shown notification is replaced rather than duplicated. Whether a SIP call is active
 * is read from ModuleSipManager.mainCallSession and decides which screen a tap opens.
 */
package com.galvenia.mjt.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.mjt.R;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipUri;
import com.galvenia.modulesip.pjsip.sip.models.CallerInfo;
import com.galvenia.modulesip.pjsip.sip.service.SipService;

/**
 * Holds the builder state, the layout rows and the missed-call flag for one service; all methods
 * share these fields, so every update starts from what the previous one left.
 */
public class NotificationShow {
    private static final String TAG = "NotificationShow";

    private Service service;

    private Context mContext;
    /**
     * True only after updateMissCallNotification and reset by every other update;
     * aotoStartNotification reads it to decide whether the missed-call row must be cleared.
     */
    private boolean currentMissed = false;

    /**
     * Passed to both notify and startForeground, so the foreground notification and every later
     * repost refer to the same entry.
     */
    private static final int NOTIFICAITON_ID = 1003020303;

    /**
     * Null until showNotification runs; every other method that touches it depends on that call
     * coming first.
     */
    private NotificationUtils notificationUtils;
    /**
     * Replaced by a new instance on each setRowText call, so it must be passed to setContent again
     * after each row change.
     */
    private RemoteViews contentView;
    /**
     * Current text of each row, replayed onto a fresh contentView on every change.
     */
    private final Map<Integer, CharSequence> rowTexts = new HashMap<>();
    /**
     * Last message text shown; a non-empty value makes later taps open the app with the
     * message-fragment extra set.
     */
    private String xmppContent = "";

    public NotificationShow(Service service) {
        this.service = service;
        mContext = service.getApplicationContext();
    }

    /**
     * Builds the notification from whatever intents, content view, flags and sound the wrapper
     * currently holds, with the app name as title and an empty text, so setters must be applied
     * before calling it.
     */
    private Notification getDefaultNotification() {
        String launcherName = mContext.getResources().getString(R.string.channel_app_name);
        Notification notification = notificationUtils.getNotification(launcherName, "", R.drawable.icon_notify_logo);
        return notification;
    }

    /**
     * Sets the initial state, with both status rows offline, posts it and promotes the service to
     * the foreground with the same notification.
     */
    public void showNotification() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A fresh wrapper per call drops any intents or sound left from earlier updates.
        notificationUtils = new NotificationUtils(mContext);
        notificationUtils.setOngoing(true);
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        // This first layout is replaced by setRowText two lines below, which builds its own
        // instance.
        contentView = new RemoteViews(mContext.getApplicationInfo().packageName, R.layout.layout_notification);
        contentView.setImageViewResource(R.id.notify_imageLog, R.drawable.icon_notify_logo);

        // Clearing the map before the two status rows means a repeated showNotification leaves no
        // old message or call text in the content rows.
        rowTexts.clear();
        setRowText(R.id.notify_xmpp, mContext.getResources().getString(R.string.offline));
        setRowText(R.id.notify_sip, mContext.getResources().getString(R.string.offline));
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the user from swiping the entry away while the
        // service runs.
        notificationUtils.setFlags(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE);
        Notification notification = getDefaultNotification();
        notificationUtils.getManager().notify(NOTIFICAITON_ID, notification);
        // startForeground follows notify with the same ID and object, so the service is bound to
        // the entry already on screen.
        service.startForeground(NOTIFICAITON_ID, notification);
    }

    /**
     * Shows a new message; the caller's pendingIntent is used as the tap target unless a call is
     * active, in which case it is replaced by the call screen intent.
     */
    public void updateXmppContentNotification(PendingIntent pendingIntent, String contentStr){
        currentMissed = false;
        this.xmppContent = contentStr;
        // During a call a tap must lead back to the call UI, so the message intent passed in is
        // discarded.
        if(ModuleSipManager.mainCallSession != null){
            Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        setRowText(R.id.notify_xmpp_content, contentStr);
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        // Sound and vibration are requested only when no call is active, so a message during a
        // call posts silently.
        if(ModuleSipManager.mainCallSession == null){
            setNotificationSoundAndVibrate(true);
        }
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Clears the message row and resets xmppContent, so later status updates stop adding the
     * message-fragment extra.
     */
    public void removeXmppContentNotification(){
        currentMissed = false;
        xmppContent = "";
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Request code 0 is shared by the activity PendingIntents in this class;
        // FLAG_CANCEL_CURRENT replaces an earlier one, so the latest extras apply.
        PendingIntent pendingIntent = null;
        if(ModuleSipManager.mainCallSession != null){
            Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        setRowText(R.id.notify_xmpp_content, "");
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Rewrites only the XMPP status row; the other rows are kept by the map in setRowText.
     */
    public void updateXmppNotification(int xmppStatus) {
        Applog.systemOut(TAG + " updateXmppNotification " + xmppStatus);
        Applog.info(TAG + " updateXmppNotification " + xmppStatus);
        currentMissed = false;
        PendingIntent pendingIntent = null;
        if(ModuleSipManager.mainCallSession != null){
            Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: after updateXmppContentNotification with "hi", xmppContent is "hi" and a
            // tap opens MainActivity with key_change_messagefragment true; after
            // removeXmppContentNotification it is "" and no extra is added.
            if(!xmppContent.equals("")){
                intent.putExtra("key_change_messagefragment", true);
            }
            // FLAG_CANCEL_CURRENT drops the previous PendingIntent, so the presence or absence of
            // the extra above always takes effect.
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 10: connecting, -1: disconnected, anything else: online
        if(xmppStatus == 10){
            setRowText(R.id.notify_xmpp, mContext.getResources().getString(R.string.com_ui_connection));
        }else if (xmppStatus == -1){
            setRowText(R.id.notify_xmpp, mContext.getResources().getString(R.string.offline));
        }else{
            setRowText(R.id.notify_xmpp, mContext.getResources().getString(R.string.online));
        }
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Mirrors updateXmppNotification for the SIP row; a status of 0 or any value other than 10 and
     * -1 shows the online text.
     */
    public void updateSipNotification(int sipStatus) {
        Applog.systemOut(TAG + " updateSipNotification sipStatus" + sipStatus);
        Applog.info(TAG + " updateSipNotification sipStatus" + sipStatus);
        currentMissed = false;
        PendingIntent pendingIntent = null;
        if(ModuleSipManager.mainCallSession != null){
            Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
            pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!xmppContent.equals("")){
                intent.putExtra("key_change_messagefragment", true);
            }
            pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 10: connecting, -1: disconnected, anything else: online
        if(sipStatus == 10){
            setRowText(R.id.notify_sip, mContext.getResources().getString(R.string.com_ui_connection));
        }else if (sipStatus == -1){
            setRowText(R.id.notify_sip, mContext.getResources().getString(R.string.offline));
        }else{
            setRowText(R.id.notify_sip, mContext.getResources().getString(R.string.online));
        }
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Requires ModuleSipManager.mainCallSession to be non-null, since its remote contact is read
     * without a check; a tap opens the call UI.
     */
    public void updateSipCallingNotification() {
        currentMissed = false;
        SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
        Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Row text is the dialing prefix joined directly to the resolved name, with no separator
        // added here.
        setRowText(R.id.notify_sip_content, mContext.getResources().getString(R.string.notify_dialing) + getDisplayName(mainCallSession.getRemoteContact()));
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Same flow as the dialing update with the incoming-call prefix; also needs a non-null main
     * call session.
     */
    public void updateSipIncomingCallNotification() {
        currentMissed = false;
        SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
        Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        setRowText(R.id.notify_sip_content, mContext.getResources().getString(R.string.notify_incomming_call) + getDisplayName(mainCallSession.getRemoteContact()));
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Same flow with the in-call prefix, also needing a non-null main call session; it overwrites
     * the dialing or incoming text on the same row.
     */
    public void updateSipConfirmNotification() {
        currentMissed = false;
        SipCallSession mainCallSession = ModuleSipManager.mainCallSession;
        Intent notificationIntent = SipService.buildCallUiIntentFromNotification();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        setRowText(R.id.notify_sip_content, mContext.getResources().getString(R.string.notify_calling) + getDisplayName(mainCallSession.getRemoteContact()));
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Shows a missed call and sets the flag that aotoStartNotification checks; the tap opens
     * MainActivity with key_from_notification true, even if a call is active.
     */
    public void updateMissCallNotification(ContentValues contentValues){
        currentMissed = true;
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("key_from_notification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The "number" value goes straight into getDisplayName, which calls contains on it, so it
        // must be non-null.
        String remoteContactStr = contentValues.getAsString("number");
        setRowText(R.id.notify_sip_content, mContext.getResources().getString(R.string.notify_miss_call) + getDisplayName(remoteContactStr));
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    /**
     * Clears the call row; the tap target is always MainActivity here, whether or not a call
     * session exists.
     */
    public void removeSipContentNotification(){
        currentMissed = false;
        Applog.systemOut("-----removeSipContentNotification------");
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keeps the message-fragment extra while a message is still shown, matching the status
        // update methods.
        if(!xmppContent.equals("")){
            intent.putExtra("key_change_messagefragment", true);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent deleteIntent = new Intent(mContext, NotificationCancelBroadcast.class);
        deleteIntent.setAction("ACTION_NOTIFICATION_CANCEL");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(mContext, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        setRowText(R.id.notify_sip_content, "");
        notificationUtils.setContentIntent(pendingIntent);
        notificationUtils.setDeleteIntent(deletePendingIntent);
        notificationUtils.setContent(contentView);
        setNotificationSoundAndVibrate(false);
        notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
    }

    private String formatRemoteContactString(String remoteContactStr){
        Applog.systemOut("-----formatRemoteContactString---- " + remoteContactStr);
        CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(mContext, remoteContactStr);
        if(callerInfo != null && callerInfo.contactExists){
            return callerInfo.name + SipUri.getCanonicalSipContact(remoteContactStr);
        }
        return remoteContactStr;
    }

    /**
     * Removal is left to the wrapper; the shown code posts nothing afterwards until another update
     * is called.
     */
    public void deleteNotification(){
        notificationUtils.clearNotification();
    }

    /**
     * Records the text for one row, then rebuilds the layout and applies every stored row, so rows
     * set by earlier calls survive each rebuild.
     */
    private void setRowText(int viewId, CharSequence text) {
        rowTexts.put(viewId, text);
        // RemoteViews records each setter as an action; starting from a new instance keeps one
        // text action per row instead of a growing list.
        contentView = new RemoteViews(mContext.getApplicationInfo().packageName, R.layout.layout_notification);
        contentView.setImageViewResource(R.id.notify_imageLog, R.drawable.icon_notify_logo);
        for (Map.Entry<Integer, CharSequence> entry : rowTexts.entrySet()) {
            contentView.setTextViewText(entry.getKey(), entry.getValue());
        }
    }

    /**
     * When a missed call is still displayed, the call row is cleared and a MainActivity intent is
     * posted; otherwise the current state is reposted unchanged.
     */
    public void aotoStartNotification(){
        if(currentMissed){
            removeSipContentNotification();
        }else{
            notificationUtils.getManager().notify(NOTIFICAITON_ID, getDefaultNotification());
        }
    }

    /**
     * With false both sound and vibration are cleared, so only a true call, made by
     * updateXmppContentNotification, can make a post audible; with true each is read from the
     * stored preferences.
     */
    private void setNotificationSoundAndVibrate(boolean isShould){
        if(isShould){
            if(FullAppSpUtil.getInstanse().getVibrateEnable()) {
                // Pattern {0, 500} starts at once and vibrates for 500 ms.
                notificationUtils.setVibrate(new long[] {0, 500});
            }else{
                notificationUtils.setVibrate(null);
            }
            if(FullAppSpUtil.getInstanse().getSoundEnable()){
                String sound = FullAppSpUtil.getInstanse().getNotificationSound().getUri();
                notificationUtils.setSound(Uri.parse(sound));
            }else{
                notificationUtils.setSound(null);
            }
        }else {
            notificationUtils.setVibrate(null);
            notificationUtils.setSound(null);
        }
    }

    /**
     * Resolves the text shown after a call prefix: conference contacts get the multi-call title,
     * otherwise a friend entry wins over a local contact, and the stripped user name is the last
     * fallback.
     */
    private String getDisplayName(String remoteContact){
        String displayName;

        // Any contact containing "conference_" skips the lookups entirely.
        if (remoteContact.contains("conference_")) {
            displayName = mContext.getResources().getString(R.string.title_multi_call);
        } else {
            SipUri.ParsedSipContactInfos parsedInfos = SipUri.parseSipContact(remoteContact);
            // stripSeparators keeps digits and dial characters, so "12-34 56" becomes "123456"
            // before both lookups.
            String accountId = PhoneNumberUtils.stripSeparators(parsedInfos.userName);

            // Both lookups run even when a friend is found, because the hidden-friend branch needs
            // to know whether a local contact exists.
            Friend friend = FriendDao.getInstance().getFriendFromPhone(accountId);
            LocalContact contact = LocalContactDao.getInstance().getLocalContactsFromPhone(accountId);
            if(friend != null){
                // hidden == 1 marks a hidden friend
                if(friend.getHidden() != 1){
                    displayName = friend.getShowName();
                }else{
                    // A hidden friend whose show name is only the phone number, with no local
                    // contact, is shown as unknown; example: show name and phone both "123456" and
                    // contact null gives the unknown-user text.
                    if(contact == null && friend.getShowName().equals(friend.getToTelephone())){
                        displayName = mContext.getString(R.string.unknown_user);
                    }else{
                        displayName = friend.getShowName();
                    }
                }
            }else{
                if(contact != null){
                    displayName = contact.getNickName();
                }else{
                    // With no friend and no local contact, the stripped number itself is shown,
                    // for example "123456".
                    displayName = accountId;
                }
            }
        }
        return displayName;
    }

}
