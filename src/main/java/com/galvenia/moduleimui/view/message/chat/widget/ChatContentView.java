/*
 * Renders one chat conversation. setData hands over a ChatMessage list, and the inner adapter maps
 * each message's type and direction to a row layout and binds it. Binding marks incoming messages
 * read and reports that to the host listener, starts downloads and slides burn-after-reading rows
 * away. Voice plays through VoicePlayer, or through the listener when ChannelUtil.isLoadWebView is
 * set; mPlayVoiceId tracks the playing item, and a finished voice flags the next unread one so its
 * rebind plays it. The proximity sensor moves audio between loudspeaker and earpiece.
 * setMessageEventListener and setChatActivity must come before binding, which uses both without
 * null checks.
 */
package com.galvenia.moduleimui.view.message.chat.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.galvenia.librarychatui.widget.PopupList;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.ArrayUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.sp.IMUserSpUtil;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.Toast;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.downloadfile.DownloadFileExecutor;
import com.galvenia.moduleim.downloadfile.DownloadFileListener;
import com.galvenia.moduleim.downloadfile.DownloadFileRunnable;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.utils.FileIconUtil;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.ViewGroup;
import com.zhy.autolayout.utils.AutoUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.utils.ClickProxy;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.librarycommonui.webview.WebViewActivity;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.glide.Picture;
import com.galvenia.moduleim.bean.SystemMessageBean;
import com.galvenia.moduleim.uploadfile.ThumburlManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.utils.FilePreviewUtil;
import com.galvenia.moduleimui.utils.StringUtils;
import com.galvenia.moduleimui.view.message.chat.ChatActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireImagePreviewActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireTextPreviewActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireVoicePreviewActivity;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;
import com.galvenia.moduleimui.view.message.chat.util.VoiceUiUtil;
import com.galvenia.moduleimui.view.message.chat.video.VideoPlayActivity;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import com.galvenia.moduleimui.event.MessageDeleteEndEvent;
import com.galvenia.moduleimui.event.MessageDeleteEvent;
import android.content.ClipboardManager;
import android.net.Uri;
import android.view.MotionEvent;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduleimui.event.MessageHadRevokedSenderEvent;

/**
 * The chat message list. It also handles voice playback and uses the proximity sensor to move
 * audio between the loudspeaker and the earpiece.
 */
// 自定义聊天内容 RecyclerView
public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange,SensorEventListener {

    /**
     * Serves both as the log prefix and as the tag of the proximity wake lock created in init and
     * in setScreenOff.
     */
    private static final String TAG = ChatContentView.class.getSimpleName();


    /**
     * Replaced by a new PopupList on every long press in setLongClickInterface; only the most
     * recent one is kept here.
     */
    private PopupList popupList;
    /**
     * Shared buffer for getPopupList: each call clears and refills this same list and returns it,
     * so anything still holding an earlier result sees it change on the next long press.
     */
    private List<String> mPopupItemList;
    /**
     * Local player used whenever ChannelUtil.isLoadWebView is false; init registers this view as
     * its state listener, which is how onFinishPlay and onErrorPlay below get called to reset the
     * row animation and the playing id.
     */
    public VoicePlayer mVoicePlayer;
    /**
     * Used by onSensorChanged to detect a wired headset and to switch between loudspeaker and
     * earpiece routing.
     */
    private AudioManager audioManager;
    private PowerManager powerManager;
    /**
     * Proximity screen-off lock. init creates it without acquiring it; setScreenOff acquires it,
     * first recreating it when setScreenOn has already released and nulled it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Bound to the looper of the thread that builds the view, the main thread for a view; it runs
     * the delayed voice replay, the delayed return to normal audio mode and the deferred delete
     * events of the long-press menu.
     */
    private Handler mHandler = new Handler();
    /**
     * Multi-select mode. While true, binding shows a checkbox on each row except
     * burn-after-reading rows; changing the flag only shows up after the rows are rebound.
     */
    public boolean isEditState = false;
    /**
     * The three download preferences are read once in init. When one of them is set, an automatic
     * download of that kind starts only on Wi-Fi; downloads the user starts by tapping a row
     * ignore the preference.
     */
    private boolean isAutoDownlodPic = false; // 自动下载图片
    private boolean isAutoDownloadVideo = false; // 自动下载视频
    private boolean isAutoDownloadFile = false; // 自动下载文件

    /**
     * Static, so shared by every instance: it is set when the class loads and overwritten in each
     * init, so the most recently built view decides it for all. It is empty when no login user is
     * configured, and it also names the per-user download and thumbnail folders.
     */
    public static String mLoginUserId = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getUserId():"";
    private String mLoginNickName;
    /*接收人*/
    private String mToUserId;
    /*群组*/
    private String mRoomId;
    /**
     * Passed only to the group read-list screen opened from a receipt label; DAO updates and
     * receipt queries are keyed by mToUserId instead.
     */
    private String reallyRoomId;
    private String mRoomNickName;
    /**
     * Set by setFriend and read only by the call row's click, which dials this friend's telephone;
     * onBindViewHolder declares a local friend of the same name for the sender of each row.
     */
    private Friend friend;

    /**
     * The host screen from setChatActivity, kept apart from mContext. Binding and click handlers
     * read resources from it, check Wi-Fi with it and cast it to Activity, ChatActivity or
     * FragmentActivity, so it must be set to such an activity before the first bind.
     */
    private Context context = null;
    /**
     * Chooses between the group and single-chat DAO calls, receipt handling and download folders
     * throughout binding, clicks and the long-press menu.
     */
    private boolean is_group = false;
    private Context mContext;
    private LayoutInflater mInflater;
    /*adapter*/
    private ChatContentAdapter mChatContentAdapter;
    /**
     * The caller's list, kept by reference and not copied; the adapter reads it by position, so
     * any change to it must be followed by a notify call before the next layout.
     */
    private List<ChatMessage> mChatMessages;
    private long mCurTime;
    private long mLastTime;
    private int mMaxWidth = 100;
    private int mMaxHeight = 200;
    /**
     * Database _id of the voice now playing, or -1 when none. play branches on it, binding uses it
     * to put the animation on the right recycled row, and onSensorChanged only routes audio to the
     * earpiece while it is not -1.
     */
    private long mPlayVoiceId = -1;
    /**
     * Row whose playing animation is shown, so the finish and error callbacks, and a switch to
     * another voice, can restore its static icon; it is cleared whenever playback ends.
     */
    private VoiceViewHolder mPlayVoiceViewHolder;

    private boolean isScrollowTop = false;
    private boolean isHadScrollowTop = false;

    String[] fileTypes = new String[]{"doc","docx","pdf","ppt","pptx","rar","xls","xlsx","txt"};

    /**
     * Host callbacks. Several paths, including the read receipt sent during binding and every
     * web-view audio call, use it without a null check.
     */
    private MessageEventListener mMessageEventListener;

    /**
     * Both constructors share init, which needs the audio and power services of the given context.
     */
    public ChatContentView(Context context) {
        super(context);
        init(context);
    }

    public ChatContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 停止播放音频
     */
    public void reset() {
        // Stops voice playback the same way as stopPlayVoice: through the listener when
        // ChannelUtil.isLoadWebView is set, otherwise through mVoicePlayer when it exists.
        if (ChannelUtil.isLoadWebView) {
            mMessageEventListener.stopPlayAudio();
        } else {
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }
        }
    }

    /**
     * Kept for the call row, whose click dials this friend's telephone with this friend's domain.
     */
    public void setFriend(Friend friend ){
        this.friend = friend;
    }

    public void setRoomNickName(String roomNickName){
        this.mRoomNickName = roomNickName;
    }
    /**
     * mRoomId names the folder for group downloads and keys the thumbnail cache of group media,
     * while mToUserId keys DAO updates, receipts and decryption in groups.
     */
    public void setRoomId(String linkId){
        this.mRoomId = linkId;
    }

    public void setReallyRoomId(String linkId){
        this.reallyRoomId = linkId;
    }

    /**
     * Order matters: the player is created and given this view as listener before anything can
     * play, and the wake lock needs powerManager. The login fields and download preferences are
     * snapshots taken here; later changes reach only views built afterwards.
     */
    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mVoicePlayer = new VoicePlayer();
        mVoicePlayer.setOnMediaStateChangeListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Created here but not acquired; only setScreenOff acquires it, when the ear comes near
        // during playback.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        mLoginUserId = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getUserId():"";
        mLoginNickName = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getNickName():"";
        isAutoDownlodPic = IMUserSpUtil.getInstanse().getAutoDownloadPic();
        isAutoDownloadVideo = IMUserSpUtil.getInstanse().getAutoDownloadVideo();
        isAutoDownloadFile = IMUserSpUtil.getInstanse().getAutoDownloadFile();

    }

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * The first call looks up the sensor service and the default proximity sensor; later calls
     * reuse them, so registration can be repeated after unregisterProximitySensorListener without
     * a new lookup.
     */
    public void  registerProximitySensorListener() {
        if(sensorManager == null) {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Besides removing the listener, it cancels a pending replay, clears lastActive so the next
     * near reading counts as a fresh change, and releases the wake lock so the screen does not
     * stay off.
     */
    public void unregisterProximitySensorListener() {
        if(sensorManager!=null){
            sensorManager.unregisterListener(this);
        }
        // Without this, a near reading just before unregistering would still replay the voice 1250
        // ms later.
        mHandler.removeCallbacks(playVioceRunable);
        lastActive = false;
        setScreenOn();
    }

    /**
     * Only sets the flag; the caller must rebind the rows for checkboxes to show or hide, as the
     * multi-select menu entry does right after calling this.
     */
    public void initoEditState(boolean isEdit){
        isEditState = isEdit;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each call builds a fresh adapter, so every row is recreated; the list is kept by reference,
     * not copied.
     */
    public void setData(List<ChatMessage> chatMessages) {
        mChatMessages = chatMessages;
        mChatContentAdapter = new ChatContentAdapter();
        setAdapter(mChatContentAdapter);
        mChatContentAdapter.notifyDataSetChanged();
    }

    public void setToUserId(String toUserId) {
        mToUserId = toUserId;
    }

    /**
     * Does nothing before setData has created the adapter; otherwise rebinds every row and
     * optionally jumps to the last message.
     */
    public void notifyDataSetInvalidated(final boolean isScrollToEnd) {
        if(mChatContentAdapter == null) {
            return;
        }
        mChatContentAdapter.notifyDataSetChanged();
        if(isScrollToEnd){
            scrollToBottom();
        }
    }

    public void setImageMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setImageMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setMessageEventListener(MessageEventListener listener) {
        mMessageEventListener = listener;
    }

    /**
     * Jumps to index size minus one, the newest message; nothing happens before setData.
     */
    public void scrollToBottom() {
        if(mChatMessages==null){
            return;
        }
        scrollToPosition(mChatMessages.size()-1);
    }

    /**
     * Unlike notifyDataSetInvalidated, this uses the adapter without a null check, so it must only
     * run after setData.
     */
    public void updateDatas(int pos){
        mChatContentAdapter.notifyDataSetChanged();
        scrollToPosition(pos);
        Applog.systemOut("-------updateDatas---- "+pos);
    }

    /**
     * When false, long presses return at once without vibrating or opening a popup, and are not
     * consumed.
     */
    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
    }

    private boolean showPop = true;

    /**
     * Parses both sizes as floats; an empty string counts as 0, and a parse failure keeps whatever
     * was parsed before it. A side of 0 yields false. Otherwise the longer side divided by the
     * shorter must reach 3: 300 by 900 gives 3.0 and is long, 300 by 800 gives about 2.67 and is
     * not.
     */
    private boolean isLongImg(String width, String height) {
        float imgWidth  = 0;
        float imgHeight = 0;
        try {
            if (TextUtils.isEmpty(width)) {
                imgWidth =  0;
            } else {
                imgWidth = Float.parseFloat(width);
            }
            if (!TextUtils.isEmpty(height)) {
                imgHeight = Float.parseFloat(height);
            } else {
                imgHeight = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imgWidth != 0 && imgHeight != 0) {
            return imgWidth >= imgHeight ? imgWidth / imgHeight >= 3.0F : imgHeight / imgWidth >= 3.0F;
        } else {
            return false;
        }
    }

    /**
     * 获取列表
     */
    private List<String> getPopupList(ChatMessage chatMessage) {
        // Builds the long-press entries for a message as localized strings. The popup click
        // handler identifies the chosen entry by comparing against the same string resources, so
        // labels here and branches there must stay in step. List order is display order, and types
        // without a case get an empty list.
        int type = chatMessage.getType();
        String mesageContent = chatMessage.getContent();
        boolean isMySend = chatMessage.isMySend();

        if (mPopupItemList == null) {
            mPopupItemList = new ArrayList<String>();
        } else {
            mPopupItemList.clear();
        }

        switch (type) {
            case 1:
                // When ArrayUtils.checkNum finds nothing in the text it returns empty and the full
                // text menu is built; when it finds something, only copy-number and call-number
                // are offered.
                if(TextUtils.isEmpty(ArrayUtils.checkNum(mesageContent))) {

                    // Revoke is offered only for own messages whose state is 1, the state binding
                    // treats as sent successfully.
                    if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                        mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                    }
                    // Decrypt appears only while the message is still flagged encrypted; a
                    // successful decrypt clears the flag to 0, which hides the entry on the next
                    // long press.
                    if(chatMessage.getIsDecrypted() ==1){
                        mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                    }
                    mPopupItemList.add(getResources().getString(R.string.recommend));//推荐
                    mPopupItemList.add(getResources().getString(R.string.copy));//复制
                    mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                    mPopupItemList.add(getResources().getString(R.string.delete));//删除
                    mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                }else{
                    mPopupItemList.add(getResources().getString(R.string.copynum));//复制号码
                    mPopupItemList.add(getResources().getString(R.string.callnum));//拨打号码
                }
                break;
            case 2:
                if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                    mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                }
                // Forwarding an image needs the local file, so the entry appears only once the
                // picture exists on disk.
                if(FileUtils.isFileExists(chatMessage.getFilePath())){
                    mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                }
                if(chatMessage.getIsDecrypted() ==1){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }
                mPopupItemList.add(getResources().getString(R.string.recommend));//推荐
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            case 3:
                if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                    mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                }
                // For voice, the decrypt entry depends on the local file existing rather than on
                // the encrypted flag used by the other types.
                if(FileUtils.isFileExists(chatMessage.getFilePath())){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }

                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            // Cards can always be forwarded; no file check is made for them.
            case 8:
                if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                    mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                }
                if(chatMessage.getIsDecrypted() ==1){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }
                mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            // Call records (type 1001) offer only delete and multi-select.
            case 1001:
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            // Video adds save, which decrypts a copy into the app's download folder through
            // saveToSDCard.
            case 6:
                if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                    mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                }
                if(FileUtils.isFileExists(chatMessage.getFilePath())){
                    mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                }
                if(chatMessage.getIsDecrypted() ==1){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }
                mPopupItemList.add(getResources().getString(R.string.recommend));//推荐
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                mPopupItemList.add(getResources().getString(R.string.sava));//保存
                break;
            case 9:
                if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                    mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                }
                if(chatMessage.getIsDecrypted() ==1){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }
                mPopupItemList.add(getResources().getString(R.string.recommend));//推荐
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                // For files the forward entry, when present, sits after multi-select and before
                // save, unlike images and videos.
                if(FileUtils.isFileExists(chatMessage.getFilePath())) {
                    mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                }
                mPopupItemList.add(getResources().getString(R.string.sava));//保存
                break;
            // Burn-after-reading types 12 to 15 offer only burn and multi-select, although
            // multi-select mode shows no checkbox on these rows.
            case 12:
                mPopupItemList.add(getResources().getString(R.string.chat_burn_rightnow));//阅后即焚
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            case 13:
                mPopupItemList.add(getResources().getString(R.string.chat_burn_rightnow));//阅后即焚
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            case 14:
                mPopupItemList.add(getResources().getString(R.string.chat_burn_rightnow));//阅后即焚
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            case 15:
                mPopupItemList.add(getResources().getString(R.string.chat_burn_rightnow));//阅后即焚
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
            // Any other type gets an empty list.
            default:
                break;
        }

        return mPopupItemList;
    }


    /**
     * Collects type 2 image messages in list order. The image click uses this list's index as the
     * gallery start, so burn-after-reading images (type 13) never appear in the gallery.
     */
    private ArrayList<ChatMessage> getImageList(List<ChatMessage> chatMessages) {
        ArrayList<ChatMessage> mImageList = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            if (chatMessage.getType() == 2) {
                mImageList.add(chatMessage);
            }
        }
        return mImageList;
    }

    /**
     * Pairs each message's content with its local file path, one FileBean per message in the same
     * order, so indexes taken from getImageList still apply to the result.
     */
    private ArrayList<FileBean> getFileBeanList(List<ChatMessage> chatMessages) {
        ArrayList<FileBean> mFileBeans = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            FileBean fileBean = new FileBean(chatMessage.getContent(), chatMessage.getFilePath());
            mFileBeans.add(fileBean);
        }
        return mFileBeans;
    }

    /**
     * 停止播放语音
     */
    public void stopPlayVoice() {
        // Stops the current voice; it does not itself reset mPlayVoiceId or the row animation.
        if(ChannelUtil.isLoadWebView){
            mMessageEventListener.stopPlayAudio();
        }else {
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }
        }
    }

    /**
     * A reading counts as near only when it is at least 0, below 5 and below the sensor's maximum
     * range. With a maximum of 5, readings 0 and 5 mean near and far; with a maximum of 8, a
     * reading of 3 is near and 5 is far.
     */
    private static final float PROXIMITY_THRESHOLD = 5.0f;
    /**
     * Last near/far state; onSensorChanged acts only when a reading flips it, so a steady run of
     * equal readings does nothing.
     */
    private boolean lastActive = false; // 一次有效的接近感应动作，只触发一次
    /**
     * While a wired headset is plugged in, readings are ignored and audio routing is left alone;
     * otherwise only a change between near and far acts.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 耳机打开，不处理
        if(audioManager.isWiredHeadsetOn()){
            return;
        }
        float distance = event.values[0];
        boolean active = distance >= 0.0 && distance < PROXIMITY_THRESHOLD && distance < event.sensor.getMaximumRange();
        if (active != lastActive) {
            lastActive = active;
            Applog.systemOut("------active---- " + active+" "+mPlayVoiceId);
            if (active) {
                // 接近屏幕
                if(mPlayVoiceId!=-1){
                    // Near while a voice is playing: the screen turns off, playback stops,
                    // speakerphone goes off with a call or communication audio mode for the
                    // earpiece, and 1250 ms later playVioceRunable starts the same voice again
                    // from the beginning.
                    setScreenOff();
                    if(ChannelUtil.isLoadWebView){
                        mMessageEventListener.stopPlayAudio();
                    }else {
                        if (mVoicePlayer != null) {
                            mVoicePlayer.stop();
                        }
                    }
                    audioManager.setSpeakerphoneOn(false);
                    if (Build.VERSION.SDK_INT > 19) {//android4.4以上
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    } else {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                    mHandler.postDelayed(playVioceRunable,1250);
                }else {
                    // Near with nothing playing: any pending replay is cancelled, playback is
                    // stopped, and 300 ms later normal mode and the loudspeaker are restored while
                    // the screen stays on.
                    mHandler.removeCallbacks(playVioceRunable);
                    if(ChannelUtil.isLoadWebView){
                        mMessageEventListener.stopPlayAudio();
                    }else {
                        if (mVoicePlayer != null) {
                            mVoicePlayer.stop();
                        }
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }, 300);
                    setScreenOn();
                }

            } else {
                // 远离屏幕
                mHandler.removeCallbacks(playVioceRunable);
                // Moving away cancels the pending replay and stops playback; the voice does not
                // resume on the loudspeaker and has to be tapped again.
                if(ChannelUtil.isLoadWebView){
                    mMessageEventListener.stopPlayAudio();
                }else {
                    if (mVoicePlayer != null) {
                        mVoicePlayer.stop();
                    }
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                    }
                }, 300);
                setScreenOn();
            }
        }
    }

    /**
     * 设置锁屏
     */
    private void setScreenOff() {
        // Acquired without a timeout, so the lock stays held until setScreenOn releases it;
        // recreated here when setScreenOn has already nulled it.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();

    }

    /**
     * 设置解锁屏幕
     */
    private void setScreenOn() {
        // Turning off reference counting first means one release frees the lock even if
        // setScreenOff acquired it several times; nulling it makes the next setScreenOff build a
        // new one.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /*语音播放*/
    private AnimationDrawable animationDrawable;
    /**
     * 播放语音
     */
    private void play(VoiceViewHolder voiceViewHolder, ChatMessage chatMessage, int position) {
        // Toggles voice playback for a tapped row, saving the voice and position first for the
        // proximity replay. With nothing playing it starts this voice; tapping the playing voice
        // stops it; tapping another stops the old one, restores its icon and starts this one.
        // Example: play A, then tap B: mPlayVoiceId goes from A's id to -1 to B's id, and
        // mPlayVoiceViewHolder moves to B's row.
        tempChatMessage = chatMessage;
        tempPosition =position;

        // A failure inside playVoice is only logged, so the row still switches to the playing
        // animation and mPlayVoiceId is still set.
        if (mPlayVoiceId == -1) {
            try {
                playVoice(chatMessage,position);
            }catch (Exception e){
                LogFinalUtils.logForException(e);
                e.printStackTrace();
            }
            // 第一次播放
            mPlayVoiceId = chatMessage.get_id();

            voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
            voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
            // The row's chat_voice_anim image must hold an AnimationDrawable; the cast here and in
            // the player callbacks relies on the layouts providing one.
            animationDrawable = (AnimationDrawable) voiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.start();
            mPlayVoiceViewHolder = voiceViewHolder;
        } else if (mPlayVoiceId == chatMessage.get_id()) {
            // 再次点击正在播放的语音，停止播放
            if(ChannelUtil.isLoadWebView){
                mMessageEventListener.stopPlayAudio();
            }else {
                if (mVoicePlayer != null) {
                    mVoicePlayer.stop();
                }
            }
            mPlayVoiceId = -1;

            voiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            voiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            mPlayVoiceViewHolder = null;
        } else {
            // 停止上一条语音的播放
            if(ChannelUtil.isLoadWebView){
                mMessageEventListener.stopPlayAudio();
            }else {
                if (mVoicePlayer != null) {
                    mVoicePlayer.stop();
                }
            }
            mPlayVoiceId = -1;
            // 原来播放的条目状态刷新
            if (mPlayVoiceViewHolder != null) {
                mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            }
            try {
                playVoice(chatMessage,position);
            }catch (Exception e){
                LogFinalUtils.logForException(e);
                e.printStackTrace();
            }

            mPlayVoiceId = chatMessage.get_id();

            voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
            voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
            animationDrawable = (AnimationDrawable) voiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.start();
            mPlayVoiceViewHolder = voiceViewHolder;
        }
    }

    /**
     * Last voice and position passed to play; the replay runnable reads them, so they stay set
     * after that playback has ended.
     */
    private ChatMessage tempChatMessage = null;
    private int tempPosition = 0;

    /**
     * Posted 1250 ms after the ear comes near; replays the saved voice, now routed to the
     * earpiece, without touching mPlayVoiceId or the row animation.
     */
    private Runnable playVioceRunable  = new Runnable() {
        @Override
        public void run() {
            if(tempChatMessage!=null){
                playVoice(tempChatMessage,tempPosition);
            }
        }
    };

    /**
     * VoicePlayer callback at the end of a local voice: clears the playing id, restores the
     * tracked row's icon and stops its animation.
     */
    @Override
    public void onFinishPlay() {
        mPlayVoiceId = -1;
        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
           animationDrawable = (AnimationDrawable) mPlayVoiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.stop();
        }
        mPlayVoiceViewHolder = null;
    }

    /**
     * Callbacks the host screen implements; the view hands over web-view playback, read receipts,
     * navigation, menu actions and resending through it.
     */
    public interface MessageEventListener {

        /**
         * Used instead of VoicePlayer when ChannelUtil.isLoadWebView is set; the host must call
         * the given playState's onFinishPlay so audio focus is released and the next unread voice
         * gets flagged.
         */
        void playAudio(String url, VoicePlayer.OnVoicePlayState playState);
        void stopPlayAudio();
        // 转发
        void onInstantMessage(ChatMessage message);
        // 查看个人信息
        void onFriendAvatarClick(String friendUserId, String Name);
        /**
         * Receives the sender id, a display name and whether the chat is a group.
         */
        void onFriendAvatarLongClick(String groupId, String name, boolean isGroup);
        void onMyAvatarClick();//点击自己头像
        void onEmptyTouch();
        void onRevokeClick();//消息撤回
        /**
         * Gets the packet id of a single-chat message that binding has just marked read.
         */
        void onMessageReaded(String  msgId);
        /**
         * Binding passes mToUserId as the room, the message packet id as the second argument, and
         * the message itself.
         */
        void onGroupMessageReaded(String roomId, String jid, ChatMessage chatMessage);

        void onMessageDelete();//消息删除

        void requestFocus();

        void onMutilCheck();//多选按钮

        void onMessageCopy();

        /**
         * Binding only calls the ChatMessage overload of onRecommand.
         */
        void onRecommand(String file);

        void onRecommand(ChatMessage chatMessage);

        /**
         * Gets the revoked text when the user taps the re-edit span on a system row.
         */
        void revokedReEdit(String content);

        void onMessageLongClick(ChatMessage chatMessage);//点击长按事件

        void onMessageClick(ChatMessage chatMessage);

        /**
         * Called after the message has been set back to state 0 and the rows rebound.
         */
        void onSendAgain(ChatMessage chatMessage);
    }

    private static HashMap<Integer, Boolean> isSelected;
    static {
        isSelected = new HashMap<Integer, Boolean>();
    }

/**
 * 语音Item
 */
    class VoiceViewHolder extends ContentViewHolder {
        /**
         * Voice rows. onCreateViewHolder fills only the fields its layout has: outgoing rows get
         * progress and failed_img_view, incoming rows get voice_progress and unread_img_view, and
         * burn rows set chat_firewrap_view while chat_warp_view, the icon and the animation stay
         * null.
         */
        FrameLayout chat_firewrap_view;
        LinearLayout chat_warp_view; // 聊天框 view
        ImageView chat_voice_icon; // 语音图标
        TextView chat_voice_length; // 语音时长
        ImageView unread_img_view; // 未读状态
        ImageView chat_voice_anim; // 语音图片动画
        ProgressBar voice_progress;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Supplies the host screen used for resources, casts and navigation, and whether the chat is a
     * group; it has to be called before setData.
     */
    public void setChatActivity(Context context, boolean is_group) {
        this.context = context;
        this.is_group = is_group;
    }

    /*语音播放进度*/
    @Override
    public void onSecondsChange(int seconds) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /*语音播放失败*/
    @Override
    public void onErrorPlay() {
        // Same reset as onFinishPlay, for a voice the player could not play.
        mPlayVoiceId = -1;
        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            animationDrawable = (AnimationDrawable) mPlayVoiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.stop();
        }
        mPlayVoiceViewHolder = null;
    }

    /**
     * Requests audio focus, then plays the voice through the host listener in web-view mode or
     * through mVoicePlayer otherwise. When an incoming voice that is not the newest message
     * finishes, focus is released and the first later incoming unread voice gets fire set to 1,
     * which its rebind turns into playback. Example: unread voices at 4, 5 and 6: finishing 4
     * flags 5, whose bind clears the flag, marks it read and calls play.
     */
    private void playVoice(final ChatMessage message, final int position) {
        AudioUtil.muteAudioFocus(mContext, true); // true为获取焦点，false为释放
        if (ChannelUtil.isLoadWebView) {
            mMessageEventListener.playAudio(message.getContent(), new VoicePlayer.OnVoicePlayState() {
                @Override
                public void onFinishPlay() {
                    AudioUtil.muteAudioFocus(mContext, false); // true为获取焦点，false为释放
                    // Not the newest by send time; a voice sent in the same second as the last
                    // message counts as newest and chains nothing.
                    if (message.getTimeSend() < mChatMessages.get(mChatMessages.size() - 1).getTimeSend()) { // 不是最后一条
                        if (!message.isMySend()) { // 接收的消息
                            // Scans from the position captured when playback began and stops at
                            // the first match, so each finish chains at most one voice.
                            for (int i = position + 1; i < mChatMessages.size(); i++) {
                                ChatMessage chatMessage = mChatMessages.get(i);
                                if (!chatMessage.isMySend() && chatMessage.getType() == 3 && !chatMessage.isRead()) { // 接收的未读的语音
                                    chatMessage.setFire(1);
                                    notifyDataSetInvalidated(false);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Same chaining for local playback; this callback is VoicePlayer's per-play one,
            // separate from the onFinishPlay of this view.
            mVoicePlayer.play(mContext, message.getContent(), new VoicePlayer.OnVoicePlayState() {
                @Override
                public void onFinishPlay() {
                    AudioUtil.muteAudioFocus(mContext, false); // true为获取焦点，false为释放
                    if (message.getTimeSend() < mChatMessages.get(mChatMessages.size() - 1).getTimeSend()) { // 不是最后一条
                        if (!message.isMySend()) { // 接收的消息
                            for (int i = position + 1; i < mChatMessages.size(); i++) {
                                ChatMessage chatMessage = mChatMessages.get(i);
                                if (!chatMessage.isMySend() && chatMessage.getType() == 3 && !chatMessage.isRead()) { // 接收的未读的语音
                                    chatMessage.setFire(1);
                                    notifyDataSetInvalidated(false);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /*重发逻辑*/
    private void resendMessage(ChatMessage message) {
        /**************************更新UI*************************/
        message.setMessageState(0);
        // State 0 makes binding show the sending state, with a spinner for non-text types and no
        // failed icon, before the listener sends again.
        notifyDataSetInvalidated(false);
        /**************************重新发送**********************/
        mMessageEventListener.onSendAgain(message);
    }

    /**
     * Span that forwards clicks to a view listener and draws in the link colour without underline.
     */
    private class Clickable extends ClickableSpan implements OnClickListener {

        private final OnClickListener mListener;

        public Clickable(OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View v) {

            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    // 使手机号可点击
    private SpannableString getClickableSpan(String message) {

        OnClickListener mListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, " you are clicking ~", Toast.LENGTH_SHORT).show();
            }
        };

        // Only the first match of the mobile-number pattern is wrapped: an optional (86) prefix, a
        // three-digit prefix beginning 13, 15 or 18 with some third digits excluded, then eight
        // more digits. An eleven-digit number starting 13 in the text is spanned in full.
        String mobile_regex = "(\\(86\\))?(13[0-9]|15[0-35-9]|18[0125-9])\\d{8}";
        Pattern pattern = Pattern.compile(mobile_regex);
        Matcher matcher = pattern.matcher(message);
        SpannableString mSpan = new SpannableString(message);
        if (matcher.find()) {
            mSpan.setSpan(new Clickable(mListener), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpan;
    }

    /**
     * Row for view type 10, incoming text from the special sender id; its content is parsed as
     * JSON into a title, an HTML body and an optional link.
     */
    class SystemMsgViewHolder extends RecyclerView.ViewHolder {
        View ll_msg;
        TextView tv_system_msg_title;
        TextView tv_content;
        View ll_details;

        TextView chat_time_tv;

        public SystemMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_msg = itemView.findViewById(R.id.ll_msg);
            ll_details = itemView.findViewById(R.id.ll_details);
            chat_time_tv = (TextView) itemView.findViewById(R.id.chat_time_tv);
            tv_system_msg_title = (TextView) itemView.findViewById(R.id.tv_system_msg_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Row for view type 0 and for any unknown type: a time line and plain or re-editable content.
     */
    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            chat_time_tv = itemView.findViewById(R.id.chat_time_tv);
            chat_content_tv = itemView.findViewById(R.id.chat_content_tv);
        }
    }

    /**
     * Base for all content rows. Only the views every layout shares are looked up here; progress,
     * failed_img_view and tv_status_msg are set in onCreateViewHolder for outgoing layouts only,
     * so code that uses them without a null check must stay within outgoing view types.
     */
    abstract class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView time_tv; // 弹性时间
        ImageView chat_head_iv; // 头像
        TextView nick_name; // 昵称
        ImageView failed_img_view; // 失败 view
        ProgressBar progress; // 进度
        ImageView chat_check; //复选框
        TextView tv_status_msg; //状态描述

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            chat_head_iv = (ImageView) itemView.findViewById(R.id.chat_head_iv);
            nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            chat_check = (ImageView) itemView.findViewById(R.id.chat_check);
        }
    }

    /**
     * Call record rows; ll_content carries both the long press and the dialing click.
     */
    class CallViewHolder extends ContentViewHolder {
        TextView chat_text; // 音视频通话
        View ll_content; // content，用于设置长按事件

        public CallViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /*文字 VH*/
    class TextViewHolder extends ContentViewHolder {
        /**
         * Text rows; plain layouts fill chat_warp_view, chat_text and the quote views, while burn
         * layouts fill only chat_warp_fire_text_view.
         */
        View chat_warp_view; // 聊天框 view
        FrameLayout chat_warp_fire_text_view; // 阅后即焚框 view
        TextView chat_text; // 文本 view
        View viewQuoteMessage; // 引用消息 view
        TextView tvQuoteContent; // 引用消息文本 view

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Image rows; only incoming layouts have progressCircle, and burn-after-reading layouts never
     * set chat_image.
     */
    class ImageViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view; // 聊天框 view
        BubbleImageView chat_image; // 图片 view
        ProgressCircle progressCircle; // right progress

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Connects a download to a ChatMessage and a hint view, which is a ProgressCircle for images
     * and videos or a TextView for files. Because rows are recycled, the hint view is tagged with
     * the message packet id on start, and each later update first compares that tag with the
     * downloaded message's id, so a view now showing another message is left alone.
     */
    private class DefaultDownloadFileListenner implements DownloadFileListener {

        private ChatMessage message;
        private ProgressCircle progressCircle;
        private TextView textView;

        public DefaultDownloadFileListenner(ChatMessage message, View progressView) {
            this.message = message;
            if (progressView instanceof ProgressCircle) {
                this.progressCircle = (ProgressCircle) progressView;
            } else if (progressView instanceof TextView) {
                this.textView = (TextView) progressView;
            }
        }

        /**
         * Stores the local path and downloaded state on the message and in the database, then
         * rebinds every row so the new file is drawn.
         */
        @Override
        public void onSuccess(MMessage message, String localPath) {
            Applog.print(TAG + " DefaultDownloadFileListenner-------onSuccess---- " + localPath);
            this.message.setFilePath(localPath);
            this.message.setIsDownload(1);
            this.message.setIsOnDownloading(0);
            // Group rows are keyed by mToUserId and the message id; single-chat rows also need the
            // message domain.
            if (is_group) {
                ChatMessageDao.getInstance().updateMuchMessageDownloadState(mToUserId, this.message.get_id(), this.message.getIsDownload(), localPath);
            } else {
                ChatMessageDao.getInstance().updateSingleMessageDownloadState(mToUserId, this.message.get_id(), this.message.getIsDownload(), localPath, this.message.getIbcdomain());
            }

            if (progressCircle != null && progressCircle.getTag() != null && progressCircle.getTag() instanceof String) {
                String tag = (String) progressCircle.getTag();
                if (message.getMessageId().equals(tag)) {
                    progressCircle.setVisibility(View.GONE);
                }
            }

            if (textView != null && textView.getTag() != null && textView.getTag() instanceof String) {
                String tag = (String) textView.getTag();
                if (message.getMessageId().equals(tag)) {
                    textView.setText(R.string.loaded);
                }
            }

            mChatContentAdapter.notifyDataSetChanged();
        }

        /**
         * Resets the counters so binding does not show old progress; a maximum of 0 makes binding
         * skip setProgress until the first progress callback arrives.
         */
        @Override
        public void onStart(MMessage message) {
            this.message.setIsOnDownloading(1);
            this.message.setIsDownload(0);
            this.message.setCurrentProgress(0);
            this.message.setMaxProgress(0);

            if (progressCircle != null) {
                progressCircle.setVisibility(View.VISIBLE);
                progressCircle.setTag(this.message.getPacketId());
            }

            if (textView != null) {
                textView.setText(R.string.load_start);
                textView.setTag(this.message.getPacketId());
            }
        }

        /**
         * Clears both flags, so the next bind of a row that auto-downloads will try the download
         * again.
         */
        @Override
        public void onFail(MMessage message) {
            Applog.print(TAG + " DefaultDownloadFileListenner-------onFail---- " + message);
            this.message.setIsDownload(0);
            this.message.setIsOnDownloading(0);

            if (textView != null && textView.getTag() != null && textView.getTag() instanceof String) {
                String tag = (String) textView.getTag();
                if (message.getMessageId().equals(tag)) {
                    textView.setText(R.string.load_fail);
                }
            }
        }

        /**
         * Saves the counters on the message for later binds, then updates the tagged view. Files
         * show a whole percentage: 512 of 2048 bytes reads as 25%.
         */
        @Override
        public void onProgress(MMessage message, long current, long max) {
            this.message.setCurrentProgress(current);
            this.message.setMaxProgress(max);
            if (progressCircle != null && progressCircle.getTag() != null && progressCircle.getTag() instanceof String) {
                String tag = (String) progressCircle.getTag();
                if (message.getMessageId().equals(tag)) {
                    progressCircle.setProgress((int) current, (int) max);
                }
            }

            if (textView != null && textView.getTag() != null && textView.getTag() instanceof String) {
                String tag = (String) textView.getTag();
                if (message.getMessageId().equals(tag)) {
                    // Resources come from the context field set by setChatActivity.
                    textView.setText(context.getResources().getString(R.string.load_progress) + (int) (current * 100 / max) + "%");
                }
            }
        }
    }

    // 下载 room 图片
    private void downloadRoomPic(ChatMessage message, View hintView, boolean isAuto) {
        // isAuto is true for downloads binding starts by itself and false for taps. A tap always
        // downloads; an automatic one is skipped when the picture preference is set and the device
        // is not on Wi-Fi. Room pictures go to app files, then login user, then room, then
        // Pictures, and the room id is passed to the runnable.
        boolean isDownloadImmediately = true;

        // Wi-Fi is checked through the context field, so setChatActivity must already have run.
        if (isAuto && isAutoDownlodPic && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + mRoomId + File.separator + Environment.DIRECTORY_PICTURES;
            // converTo makes the MMessage the runnable works on, while the listener keeps updating
            // the original ChatMessage.
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    mRoomId, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 single 图片
    private void downloadSinglePic(ChatMessage message, View hintView, boolean isAuto) {
        // Single-chat pictures land under the sender's id, which for own synced messages is the
        // login user; no room id is passed to the runnable.
        boolean isDownloadImmediately = true;

        if (isAuto && isAutoDownlodPic && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + message.getFromUserId() + File.separator + Environment.DIRECTORY_PICTURES;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    null, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 room 视频
    private void downloadRoomVideo(ChatMessage message, View hintView, boolean isAuto) {
        // Same rule as pictures, with the video preference and the Movies folder under the room.
        boolean isDownloadImmediately = true;

        if (isAuto && isAutoDownloadVideo && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + mRoomId + File.separator + Environment.DIRECTORY_MOVIES;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    mRoomId, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 single 视频
    private void downloadSingleVideo(ChatMessage message, View hintView, boolean isAuto) {
        // Single-chat videos go under the sender's id in Movies, with no room id.
        boolean isDownloadImmediately = true;

        if (isAuto && isAutoDownloadVideo && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + message.getFromUserId() + File.separator + Environment.DIRECTORY_MOVIES;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    null, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 room 文件
    private void downloadRoomFile(ChatMessage message, View hintView, boolean isAuto) {
        // Same rule with the file preference and the Downloads folder under the room.
        boolean isDownloadImmediately = true;

        if (isAuto && isAutoDownloadFile && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + mRoomId + File.separator + Environment.DIRECTORY_DOWNLOADS;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    mRoomId, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 single 文件
    private void downloadSingleFile(ChatMessage message, View hintView, boolean isAuto) {
        // Single-chat files go under the sender's id in Downloads, with no room id.
        boolean isDownloadImmediately = true;

        if (isAuto && isAutoDownloadFile && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + message.getFromUserId() + File.separator + Environment.DIRECTORY_DOWNLOADS;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    null, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 解密文件并保存到下载目录
    private void saveToSDCard(final ChatMessage chatMessage) {
        // Runs on the shared thread pool. A missing local file gives a toast and stops. The copy
        // is named by the current time plus the original extension, so a source ending in .pdf
        // becomes the time followed by .pdf, or just the time when FileIconUtil finds no suffix;
        // SecurityFileUtil decrypts it into the app's download folder and a toast shows where it
        // went.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = chatMessage.getFilePath();
                if (!new File(filePath).exists()) {
                    ToastUtils.showShortToastSafe(R.string.unloaded);
                    return;
                }
                String fileName;
                if (TextUtils.isEmpty(FileIconUtil.getFileSuffix(filePath))) {
                    fileName = "" + DateUtil.getRealTime();
                } else {
                    // The extension is cut from the last dot in the whole path.
                    fileName = DateUtil.getRealTime() + filePath.substring(filePath.lastIndexOf("."));
                }
                String savePath = AppDirUtils.getAppDownloadFilesPath(mContext) + File.separator + fileName;
                File file = new File(savePath);
                // The download folder is created on the first save.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                SecurityFileUtil.getDecrtptSystemFile(filePath, savePath);
                ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_save_success)
                        + ":" + getResources().getString(R.string.mine) + "/"
                        + getResources().getString(R.string.download_record) + "/" + fileName);
            }
        });
    }

    // 宽高之比达到 3 倍即为长图
    private boolean isLongImg(float width, float height) {
        // Same three-to-one rule as the string overload, on floats already parsed: 1200 by 400 is
        // long, 1000 by 400 (2.5) is not, and any zero side is not.
        if (width != 0 && height != 0) {
            return width >= height ? width / height >= 3 : height / width >= 3;
        }
        return false;
    }

    /* VH 文件 */
    class FileViewHolder extends ContentViewHolder {
        /**
         * File rows; outgoing layouts set progress, failed_img_view and tv_status_msg, incoming
         * ones file_progress and unread_img_view.
         */
        TextView chat_file_download; // 下载提示
        TextView tvFileSize; // 文件大小 view
        TextView chat_file_name; // 文件名 view
        ImageView chat_warp_file; // 文件 warp
        ProgressBar file_progress; // 进度条 view
        ImageView unread_img_view; // 未读标识 view
        View relativeLayout; // file 外层

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Card rows; incoming layouts add card_progress and unread_img_view, outgoing ones the
     * send-state views.
     */
    class CardViewHolder extends ContentViewHolder {
        TextView chat_person_phone; // 电话号码 view
        TextView chat_person_name; // icon 后面的名字 view
        ImageView chat_warp_head; // 头像
        ProgressBar card_progress; // 进度条 view
        ImageView unread_img_view; // 未读标识 view
        View relativeLayout; // card 外层

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /*视频详情页面 VH*/
    class VideoViewHolder extends ContentViewHolder {
        /**
         * Video rows; only incoming layouts have video_progressCircle and unread_img_view, and
         * burn layouts never set chat_thumb.
         */
        FrameLayout chat_warp_view; // 视频 warp
        BubbleImageView chat_thumb; // 视频缩略图
        ProgressCircle video_progressCircle; // 右上角进度 view
        ImageView chat_to_fire_thumb; // 阅后即焚图标
        ImageView unread_img_view; // 未读标识 view

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 对list入口进行统一封装的Adapter
     */
    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Adapter over mChatMessages: getItemViewType picks a layout from type and direction,
         * onCreateViewHolder fills the holder fields that layout has, and onBindViewHolder draws
         * state, marks reads, starts downloads and installs handlers on every bind. These view
         * type values appear as literals in those methods; numbers not listed here are never
         * produced.
         */
        private static final int VIEW_SYSTEM = 0; // 系统消息
        private static final int VIEW_FROM_ME_TEXT = 1; // 文字
        private static final int VIEW_FROM_ME_IMAGE = 2; // 图片
        private static final int VIEW_FROM_ME_VOICE = 3; // 语音
        private static final int VIEW_FROM_ME_VIDEO = 6; // 视频
        private static final int VIEW_TO_ME_TEXT = 7; // 文字
        private static final int VIEW_TO_ME_IMAGE = 8; // 图片
        private static final int VIEW_TO_ME_VOICE = 9; // 语音
        private static final int VIEW_TO_ME_SYSTEM_TEXT = 10; // 系统文本
        private static final int VIEW_TO_ME_VIDEO = 12; // 视频
        private static final int VIEW_FROM_ME_FILE = 13; // 文件
        private static final int VIEW_TO_ME_FILE = 14; // 文件
        private static final int VIEW_FROM_ME_CARD = 15; // 名片
        private static final int VIEW_TO_ME_CARD = 16; // 名片

        private static final int VIEW_FROM_ME_FIRE_TEXT = 17; // 阅后即焚文字
        private static final int VIEW_FROM_ME_FIRE_IMAGE = 18; // 阅后即焚图片
        private static final int VIEW_FROM_ME_FIRE_VOICE = 19; // 阅后即焚语音
        private static final int VIEW_FROM_ME_FIRE_VIDEO = 22; // 阅后即焚视频
        private static final int VIEW_TO_ME_FIRE_TEXT = 25; // 阅后即焚文字
        private static final int VIEW_TO_ME_FIRE_IMAGE = 26; // 阅后即焚图片
        private static final int VIEW_TO_ME_FIRE_VOICE = 27; // 阅后即焚语音
        private static final int VIEW_TO_ME_FIRE_VIDEO = 30; // 阅后即焚视频

        private static final int VIEW_FROM_ME_CALL = 31; // 音视频通话
        private static final int VIEW_TO_ME_CALL = 32; // 音视频通话

        @Override
        public int getItemCount() {
            // Zero before setData, so an empty view draws no rows.
            return mChatMessages == null ? 0 : mChatMessages.size();
        }

        /**
         * Returns the position itself, not the message.
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Raw screen coordinates of the last touch on any message bubble; the long-press popup is
         * anchored there, so the touch listener must record them before the long press fires.
         */
        private float mRawX;
        private float mRawY;

        // Maps a message's type and direction (sent or received) to an item view type.
        @Override
        public int getItemViewType(int position) {
            // Null messages and type 10 map to 0. Own: 1 to 1, 2 to 2, 3 to 3, 6 to 6, 8 to 15, 9
            // to 13, 12 to 17, 13 to 18, 14 to 19, 15 to 22, 1001 to 31. Received: 1 to 7 (or 10
            // from sender 10005), 2 to 8, 3 to 9, 6 to 12, 8 to 16, 9 to 14, 12 to 25, 13 to 26,
            // 14 to 27, 15 to 30, 1001 to 32. Other types fall through to 0 and show as system
            // rows.
            if (mChatMessages.get(position) == null) {
                return 0;
            }
            int type = mChatMessages.get(position).getType();
            if (type == 10) {
                return 0;
            } else {
                ChatMessage msg = mChatMessages.get(position);
                if (mChatMessages.get(position).isMySend()) {
                    if (type == 6) {
                        return 6;
                    }
                    if (type == 1001) {
                        return 31;
                    }
                    switch (type) {
                        case 1:
                            return 1;
                        case 2:
                            return 2;
                        case 3:
                            return 3;
                        case 8:
                            return 15;
                        case 9:
                            return 13;
                        case 12:
                            return 17;
                        case 13:
                            return 18;
                        case 14:
                            return 19;
                        case 15:
                            return 22;

                    }

                } else {
                    if (type == 6) {
                        return 12;
                    }
                    if (type == 1001) {
                        return 32;
                    }
                    switch (type) {
                        case 1:
                            // text from this sender is shown as a system message item
                            if (mChatMessages.get(position).getFromUserId().equals("10005")) {
                                return 10;
                            } else {
                                return 7;
                            }
                        case 2:
                            return 8;
                        case 3:
                            return 9;
                        case 8:
                            return 16;
                        case 9:
                            return 14;
                        case 12:
                            return 25;
                        case 13:
                            return 26;
                        case 14:
                            return 27;
                        case 15:
                            return 30;

                    }
                }
            }
            return 0;
        }


        /**
         * Inflates the layout for the view type, lets AutoUtils scale it, then fills the holder
         * fields that layout defines; outgoing layouts get progress, failed icon and status label,
         * incoming ones their own progress and unread views.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View v;
            switch (type) {
                // System rows have no ContentViewHolder fields; binding returns before it would
                // use any.
                case 0:
                    v = mInflater.inflate(R.layout.chat_item_system, viewGroup, false);
                    AutoUtils.auto(v);
                    return new SystemViewHolder(v);
                case 1:
                    v = mInflater.inflate(R.layout.chat_from_item_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder = new TextViewHolder(v);
                    textViewHolder.chat_warp_view = v.findViewById(R.id.chat_from_warp_view);
                    textViewHolder.viewQuoteMessage = v.findViewById(R.id.view_quote_message);
                    textViewHolder.tvQuoteContent = v.findViewById(R.id.tv_quote_content);
                    textViewHolder.chat_text = (TextView) v.findViewById(R.id.chat_from_text);
                    textViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    textViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    textViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return textViewHolder;
                case 2:
                    v = mInflater.inflate(R.layout.chat_from_item_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder = new ImageViewHolder(v);
                    imageViewHolder.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    imageViewHolder.chat_image = (BubbleImageView) v.findViewById(R.id.chat_from_image);
                    imageViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    imageViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    imageViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return imageViewHolder;
                case 3:
                    v = mInflater.inflate(R.layout.chat_from_item_voice, viewGroup, false);
                    AutoUtils.auto(v);
                    VoiceViewHolder voiceViewHolder = new VoiceViewHolder(v);
                    voiceViewHolder.chat_warp_view = (LinearLayout) v.findViewById(R.id.chat_from_warp_view);
                    voiceViewHolder.chat_voice_icon = (ImageView) v.findViewById(R.id.chat_from_voice_icon);
                    voiceViewHolder.chat_voice_anim = (ImageView) v.findViewById(R.id.chat_from_voice_anim);
                    voiceViewHolder.chat_voice_length = (TextView) v.findViewById(R.id.chat_from_voice_length);
                    voiceViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    voiceViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    voiceViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return voiceViewHolder;
                case 6:
                    v = mInflater.inflate(R.layout.chat_from_item_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder = new VideoViewHolder(v);
                    videoViewHolder.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    videoViewHolder.chat_thumb = (BubbleImageView) v.findViewById(R.id.chat_from_thumb);
                    videoViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    videoViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    videoViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return videoViewHolder;
                // Incoming text has no progress, failed icon or status label; binding only touches
                // those for outgoing view types.
                case 7:
                    v = mInflater.inflate(R.layout.chat_to_item_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder1 = new TextViewHolder(v);
                    textViewHolder1.chat_warp_view = v.findViewById(R.id.chat_to_warp_view);
                    textViewHolder1.viewQuoteMessage = v.findViewById(R.id.view_quote_message);
                    textViewHolder1.tvQuoteContent = v.findViewById(R.id.tv_quote_content);
                    textViewHolder1.chat_text = (TextView) v.findViewById(R.id.chat_to_text);
                    return textViewHolder1;
                // Incoming images keep a progress circle for downloads but no send-state views.
                case 8:
                    v = mInflater.inflate(R.layout.chat_to_item_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder1 = new ImageViewHolder(v);
                    imageViewHolder1.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_to_warp_view);
                    imageViewHolder1.chat_image = (BubbleImageView) v.findViewById(R.id.chat_to_image);
                    imageViewHolder1.progressCircle = (ProgressCircle) v.findViewById(R.id.img_progress);
                    imageViewHolder1.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    return imageViewHolder1;
                case 9:
                    v = mInflater.inflate(R.layout.chat_to_item_voice, viewGroup, false);
                    AutoUtils.auto(v);
                    VoiceViewHolder voiceViewHolder1 = new VoiceViewHolder(v);
                    voiceViewHolder1.chat_warp_view = (LinearLayout) v.findViewById(R.id.chat_to_warp_view);
                    voiceViewHolder1.chat_voice_icon = (ImageView) v.findViewById(R.id.chat_to_voice_icon);
                    voiceViewHolder1.chat_voice_anim = (ImageView) v.findViewById(R.id.chat_to_voice_anim);
                    voiceViewHolder1.chat_voice_length = (TextView) v.findViewById(R.id.chat_to_voice_length);
                    voiceViewHolder1.voice_progress = v.findViewById(R.id.voice_progress);
                    voiceViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return voiceViewHolder1;
                // Rows from the special sender get the system-message layout with title, body and
                // optional link.
                case 10:
                    v = mInflater.inflate(R.layout.chat_to_system_msg_text, viewGroup, false);
                    AutoUtils.auto(v);
                    return new SystemMsgViewHolder(v);
                case 12:
                    v = mInflater.inflate(R.layout.chat_to_item_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder1 = new VideoViewHolder(v);
                    videoViewHolder1.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_to_warp_view);
                    videoViewHolder1.chat_thumb = (BubbleImageView) v.findViewById(R.id.chat_to_thumb);
                    videoViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    videoViewHolder1.video_progressCircle = (ProgressCircle) v.findViewById(R.id.img_progress);
                    return videoViewHolder1;
                case 13:
                    v = mInflater.inflate(R.layout.chat_from_item_file, viewGroup, false);
                    AutoUtils.auto(v);
                    FileViewHolder fileViewHolder = new FileViewHolder(v);
                    fileViewHolder.chat_warp_file = (ImageView) v.findViewById(R.id.chat_from_file);
                    fileViewHolder.chat_file_name = (TextView) v.findViewById(R.id.file_name);
                    fileViewHolder.tvFileSize = v.findViewById(R.id.tv_file_size);
                    fileViewHolder.relativeLayout = v.findViewById(R.id.chat_from_warp_view);
                    fileViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    fileViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    fileViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    fileViewHolder.chat_file_download = (TextView) v.findViewById(R.id.is_file_download);
                    return fileViewHolder;
                case 14:
                    v = mInflater.inflate(R.layout.chat_to_item_file, viewGroup, false);
                    AutoUtils.auto(v);
                    FileViewHolder fileViewHolder1 = new FileViewHolder(v);
                    fileViewHolder1.relativeLayout = v.findViewById(R.id.chat_to_warp_view);
                    fileViewHolder1.chat_warp_file = (ImageView) v.findViewById(R.id.chat_to_file);
                    fileViewHolder1.chat_file_name = (TextView) v.findViewById(R.id.file_name);
                    fileViewHolder1.tvFileSize = v.findViewById(R.id.tv_file_size);
                    fileViewHolder1.chat_file_download = (TextView) v.findViewById(R.id.is_file_download);
                    fileViewHolder1.file_progress = v.findViewById(R.id.file_progress);
                    fileViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return fileViewHolder1;
                // Outgoing cards share the send-state views; incoming ones at 16 get card_progress
                // and the unread dot instead.
                case 15:
                    v = mInflater.inflate(R.layout.chat_from_item_card, viewGroup, false);
                    AutoUtils.auto(v);
                    CardViewHolder cardViewHolder = new CardViewHolder(v);
                    cardViewHolder.chat_warp_head = (ImageView) v.findViewById(R.id.chat_from_head);
                    cardViewHolder.chat_person_name = (TextView) v.findViewById(R.id.person_name);
                    cardViewHolder.chat_person_phone = (TextView) v.findViewById(R.id.person_phone);
                    cardViewHolder.relativeLayout = v.findViewById(R.id.chat_from_warp_view);
                    cardViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    cardViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    cardViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return cardViewHolder;
                case 16:
                    v = mInflater.inflate(R.layout.chat_to_item_card, viewGroup, false);
                    AutoUtils.auto(v);
                    CardViewHolder cardViewHolder1 = new CardViewHolder(v);
                    cardViewHolder1.relativeLayout = v.findViewById(R.id.chat_to_warp_view);
                    cardViewHolder1.chat_warp_head = v.findViewById(R.id.chat_to_head);
                    cardViewHolder1.chat_person_name = v.findViewById(R.id.person_name);
                    cardViewHolder1.chat_person_phone = v.findViewById(R.id.person_phone);
                    cardViewHolder1.card_progress = v.findViewById(R.id.card_progress);
                    cardViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return cardViewHolder1;
                // Burn-after-reading text has no chat_text; its bubble is the only content view
                // bound.
                case 17:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder2 = new TextViewHolder(v);
                    textViewHolder2.chat_warp_fire_text_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    textViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    textViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    textViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return textViewHolder2;
                case 18:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder2 = new ImageViewHolder(v);
                    imageViewHolder2.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    imageViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    imageViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    imageViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return imageViewHolder2;
                // Burn voice rows fill chat_firewrap_view rather than chat_warp_view, which is why
                // their click is installed on that view.
                case 19:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_voice, viewGroup, false);
                    AutoUtils.auto(v);
                    VoiceViewHolder voiceViewHolder2 = new VoiceViewHolder(v);
                    voiceViewHolder2.chat_firewrap_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    voiceViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    voiceViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    voiceViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return voiceViewHolder2;
                case 22:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder2 = new VideoViewHolder(v);
                    videoViewHolder2.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    videoViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    videoViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    videoViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return videoViewHolder2;
                case 25:
                    v = mInflater.inflate(R.layout.chat_to_item_fire_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder3 = new TextViewHolder(v);
                    textViewHolder3.chat_warp_fire_text_view = v.findViewById(R.id.chat_to_warp_view);
                    return textViewHolder3;
                case 26:
                    v = mInflater.inflate(R.layout.chat_to_item_fire_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder3 = new ImageViewHolder(v);
                    imageViewHolder3.chat_warp_view = v.findViewById(R.id.chat_to_warp_view);
                    imageViewHolder3.progressCircle = v.findViewById(R.id.img_progress);
                    imageViewHolder3.failed_img_view = v.findViewById(R.id.failed_img_view);
                    return imageViewHolder3;
                case 27:
                    v = mInflater.inflate(R.layout.chat_to_item_fire_voice, viewGroup, false);
                    AutoUtils.auto(v);
                    VoiceViewHolder voiceViewHolder3 = new VoiceViewHolder(v);
                    voiceViewHolder3.chat_firewrap_view = v.findViewById(R.id.chat_to_warp_view);
                    voiceViewHolder3.voice_progress = v.findViewById(R.id.voice_progress);
                    voiceViewHolder3.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return voiceViewHolder3;
                case 30:
                    v = mInflater.inflate(R.layout.chat_to_item_fire_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder3 = new VideoViewHolder(v);
                    videoViewHolder3.chat_warp_view = v.findViewById(R.id.chat_to_warp_view);
                    videoViewHolder3.unread_img_view = v.findViewById(R.id.unread_img_view);
                    videoViewHolder3.video_progressCircle = v.findViewById(R.id.img_progress);
                    return videoViewHolder3;
                case 31:
                    v = mInflater.inflate(R.layout.chat_from_item_call, viewGroup, false);
                    AutoUtils.auto(v);
                    CallViewHolder callViewHolder = new CallViewHolder(v);

                    callViewHolder.chat_text = v.findViewById(R.id.chat_from_text);
                    callViewHolder.ll_content = v.findViewById(R.id.ll_content);
                    callViewHolder.progress = (ProgressBar) v.findViewById(R.id.progress);
                    callViewHolder.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    callViewHolder.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return callViewHolder;
                case 32:
                    v = mInflater.inflate(R.layout.chat_to_item_call, viewGroup, false);
                    AutoUtils.auto(v);
                    CallViewHolder callViewHolder1 = new CallViewHolder(v);
                    callViewHolder1.ll_content = v.findViewById(R.id.ll_content);
                    callViewHolder1.chat_text = v.findViewById(R.id.chat_to_text);
                    return callViewHolder1;
                // Unknown types get a plain system row without AutoUtils scaling.
                default:
                    return new SystemViewHolder(mInflater.inflate(R.layout.chat_item_system, viewGroup,
                            false));
            }
        }

        /**
         * Binds one row in order: receipts first, then the two system row types that return early,
         * picture sizing, time line, avatar and send state, group nickname, checkbox,
         * type-specific content, long press, and finally click handlers by view type. Each bind
         * reads the sender from FriendDao and installs fresh listeners, since holders move between
         * messages.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = mChatMessages.get(position);
            String mFriendId = message.getFromUserId();
            String domain = DomainUtil.checkDomain(message.getIbcdomain());
            Friend friend = FriendDao.getInstance().getFriend(mFriendId, domain);

            // Single chat: the first bind of an incoming text, image, voice, video, card or file
            // message whose isSend is not yet 3 sets it in memory, sends a receipt and updates the
            // database. Because the in-memory flag is set first, later rebinds send nothing.
            if (!is_group) {
                if (!message.isMySend()) {
                    //来自别人的消息
                    if (message.getIsSend() != 3) {
                        final int type = message.getType();
                        if ((type == 1) ||
                                (type == 2) ||
                                (type == 3) ||
                                (type == 6) ||
                                (type == 8) ||
                                (type == 9)) {
                            //将此条消息的状态标记为 3
                            message.setIsSend(3);
                            //回执消息，status=3（已读）
                            Applog.systemOut(TAG + " SingleChat MessageRead PacketId:" + message.getPacketId());
                            Applog.info(TAG + " SingleChat MessageRead PacketId:" + message.getPacketId());
                            //发送消息已读回执
                            mMessageEventListener.onMessageReaded(message.getPacketId());
                            //更新本地数据库会话已读/未读状态
                            ChatMessageDao.getInstance().updateChatMessageIsSend(message.getFromUserId(), message.getPacketId(), 3, message.getIbcdomain());
                        }
                    }
                }
            } else {
                //首先判断是否开启了群已读回执功能
                if (ChannelUtil.isGroupReceipt) {
                    //如果是阅后即焚消息，则不回执
                    if (message.getFire() != 1) {
                        // Group receipts need ChannelUtil.isGroupReceipt and fire not 1. Fire is
                        // also the chained-playback flag, so a voice still unreceipted when
                        // flagged skips the receipt on that bind; the flag is cleared later in the
                        // same bind, so the next bind sends it.
                        if (!message.isMySend()) {
                            //判断isSend状态,是否是已读
                            if (message.getIsSend() != 3) {
                                final int type = message.getType();
                                //过滤特定的群消息类型
                                if ((type == 1) ||
                                        (type == 2) ||
                                        (type == 3) ||
                                        (type == 6) ||
                                        (type == 8) ||
                                        (type == 9)) {
                                    //将此条消息的状态标记为 3
                                    message.setIsSend(3);
                                    //回执消息，status=3（已读）
                                    Applog.systemOut(TAG + " MessageRead PacketId:" + message.getPacketId());
                                    Applog.info(TAG + " MessageRead PacketId:" + message.getPacketId());
                                    //发送消息已读回执
                                    mMessageEventListener.onGroupMessageReaded(mToUserId, message.getPacketId(), message);
                                    //更新本地数据库会话已读/未读状态
                                    ChatMessageDao.getInstance().updateGroupMessageIsSend(mToUserId, message.getPacketId(), 3);
                                }
                            }
                        }
                    }
                }
            }

            final int viewType = getItemViewType(position);
            // Scratch string shared by cases: text rows use it for the quoted sender and the
            // escaped content, file rows for the file name. It starts null on each bind, and the
            // card case reads it unchanged as the avatar's fallback name.
            String builder = null;

            // View type 0 rows end here without touching ContentViewHolder fields.
            if (viewType == 0) {
                SystemViewHolder systemViewHolder = (SystemViewHolder) holder;
                systemViewHolder.chat_time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(
                        message.getTimeSend()));
                boolean revokedReEdit = false;
                //自己撤回的消息5分钟内可重新编辑
                if (!TextUtils.isEmpty(message.getRevokedContent()) && !TextUtils.isEmpty(message.getFromUserId()) && message.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId()) && context.getResources().getString(R.string.msg_revoked).equals(message.getContent())) {
                    // Re-edit is offered only for the login user's own revoked message that kept
                    // its revoked text and whose content equals the revoked placeholder. Send time
                    // is in seconds and is scaled to milliseconds: sent at 1000 s with the clock
                    // at 1200000 ms gives 200000 ms, under the five-minute 300000, so it stays
                    // editable.
                    long currentTime = DateUtil.getRealTime();
                    long timeSend = message.getTimeSend() * 1000L;
                    revokedReEdit = currentTime - timeSend > 5 * 60 * 1000 ? false : true;
                    Applog.systemOut(TAG + " currentTime:" + currentTime + " timeSend:" + timeSend);
                    Applog.info(TAG + " currentTime:" + currentTime + " timeSend:" + timeSend);
                } else {
                    revokedReEdit = false;
                }
                if (revokedReEdit) {
                    SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.msg_re_edit));
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(context.getResources().getColor(R.color.mjt_main_colors));
                            textPaint.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(@NonNull View view) {
                            if (mMessageEventListener != null) {
                                mMessageEventListener.revokedReEdit(message.getRevokedContent());
                            }
                        }
                    }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The revoked notice is followed by a space and the clickable re-edit text;
                    // LinkMovementMethod delivers the span click, and long press is turned off on
                    // this text.
                    systemViewHolder.chat_content_tv.setText(message.getContent());
                    systemViewHolder.chat_content_tv.append(" ");
                    systemViewHolder.chat_content_tv.append(spannableString);
                    systemViewHolder.chat_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    systemViewHolder.chat_content_tv.setLongClickable(false);
                } else {
                    systemViewHolder.chat_content_tv.setText(message.getContent());
                }
                return;
            }
            if (viewType == 10) {
                SystemMsgViewHolder systemMsgViewHolder = (SystemMsgViewHolder) holder;
                // A null parse result is replaced by an empty bean, so the setters below receive
                // nulls instead of failing.
                SystemMessageBean pushMessage = JSON.parseObject(message.getContent(), SystemMessageBean.class);
                if (pushMessage == null) pushMessage = new SystemMessageBean();
                systemMsgViewHolder.chat_time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend()));
                systemMsgViewHolder.tv_system_msg_title.setText(pushMessage.getTitle());
                systemMsgViewHolder.tv_content.setText(Html.fromHtml(TextUtils.isEmpty(pushMessage.getBody()) ? "" : pushMessage.getBody()));
                // Only a system message with a link gets a click that opens it in WebViewActivity
                // and a visible details row.
                boolean hasUrl = !TextUtils.isEmpty(pushMessage.getUrl());
                if (hasUrl) {
                    SystemMessageBean finalPushMessage = pushMessage;
                    systemMsgViewHolder.ll_msg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewActivity.open(context, finalPushMessage.getUrl());
                        }
                    });
                }
                systemMsgViewHolder.ll_details.setVisibility(hasUrl ? VISIBLE : GONE);
                return;
            }

            // Every remaining view type uses a ContentViewHolder subclass.
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

            //图片、视频消息开启图片适配
            if (viewType == 8 || viewType == 2 || viewType == 12 || viewType == 6) {
                // Sizing runs for plain images and videos in both directions, before anything is
                // loaded into them.
                fitStartImg(contentViewHolder, position, viewType);
            }

            // 与上一条消息的时间间隔达到设定值时才显示时间
            boolean hasTime = false;
            // Times are in seconds. The first row always shows its time; later rows only when at
            // least 60 times ChannelUtil.showtimegap seconds have passed since the row above. With
            // a gap setting of 5, a message 299 s after the previous one hides its time and one
            // 300 s after shows it.
            if (position >= 1) {
                int front_timeSend = mChatMessages.get(position - 1).getTimeSend();
                int timeSend = message.getTimeSend();//second
                hasTime = timeSend - front_timeSend >= (60 * ChannelUtil.showtimegap);
            } else {
                hasTime = true;
            }
            if (hasTime) {
                contentViewHolder.time_tv.setVisibility(View.VISIBLE);
                contentViewHolder.time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend()));
            } else {
                contentViewHolder.time_tv.setVisibility(View.GONE);
            }

            // These are the outgoing view types, including call 31 and burn 17 to 22; they get the
            // login user's avatar and the send-state views.
            if ((viewType >= 1 && viewType <= 6) || viewType == 13 || viewType == 15 || viewType == 31
                    || (viewType >= 17 && viewType <= 22)) {
                //来自自己的消息，显示自己的头像
                if (mLoginUserId.equals("10005")) {
                    // The same literal id that turns incoming text into system rows gives the
                    // login user's own rows the system icon.
                    contentViewHolder.chat_head_iv.setImageResource(R.drawable.icon_message_system);
                } else {
                    // Own avatar: an initials drawable from the stored nickname serves as
                    // placeholder and error image while the icon service loads by login id and
                    // domain.
                    String domainAvat = DomainUtil.checkDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                    Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(NetworkUserSpUtil.getInstanse().getNickName()));
                    ModuleUserIconManager.userIconService.loadUserIcon(mContext, mLoginUserId, domainAvat, false, userHeadPhoto, userHeadPhoto, contentViewHolder.chat_head_iv);
                }
                //设置自己头像的点击事件
                contentViewHolder.chat_head_iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageEventListener.onMyAvatarClick();
                    }
                });
                contentViewHolder.tv_status_msg.setVisibility(GONE);

                //注册群消息已读回执点击监听
                if (ChannelUtil.isGroupReceipt) {
                    // In groups with receipts on, the status label of non-burn rows opens the read
                    // list; if the unread list is null, or both lists are empty, a toast says
                    // history messages can't be viewed.
                    if (is_group) {
                        if (viewType < 17 || viewType > 22) {
                            contentViewHolder.tv_status_msg.setOnClickListener(view -> {
                                List<ReceiptMessage> statusReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 26);
                                List<ReceiptMessage> statusUnReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 27);
                                //列表空消息补充处理
                                if (statusUnReadList == null || (statusUnReadList.size() == 0 && (statusReadList == null || statusReadList.size() == 0))) {
                                    ToastUtils.showShortToast("历史消息暂不支持查看");
                                    return;
                                }
                                ModuleIMUIManager.imViewTransferService.transferToGroupChatReadListView((Activity) context, reallyRoomId, mToUserId, message.getPacketId());
                            });
                        }
                    }
                }

                // The status label was hidden just above, so any branch that does not show it
                // leaves it hidden.
                switch (message.getMessageState()) {
                    case 0:
                        //消息正在发送中
                        if (message.getType() == 1 || message.getType() == 12) {
                            // Plain and burn text show no spinner while sending; every other type
                            // does.
                            contentViewHolder.progress.setVisibility(View.GONE);
                        } else {
                            contentViewHolder.progress.setVisibility(View.VISIBLE);
                        }
                        contentViewHolder.failed_img_view.setVisibility(View.GONE);
                        break;
                    case 1:
                        //消息发送成功
                        contentViewHolder.progress.setVisibility(View.GONE);
                        contentViewHolder.failed_img_view.setVisibility(View.GONE);
                        // Single-chat label: isSend 3 shows the read label when that preference is
                        // on, else the unread label when the sent preference is on, else nothing.
                        // Any other value except 2 shows the unread label under the sent
                        // preference; isSend 2 keeps the label hidden.
                        if (!is_group) {
                            if (message.getIsSend() == 3) {
                                //消息被阅读
                                if (IMAppSpUtil.getInstanse().getMessageStatusRead()) {
                                    contentViewHolder.tv_status_msg.setVisibility(VISIBLE);
                                    contentViewHolder.tv_status_msg.setText(R.string.status_readed);
                                    contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_read));
                                } else {
                                    if (IMAppSpUtil.getInstanse().getMessageStatusSent()) {
                                        contentViewHolder.tv_status_msg.setVisibility(VISIBLE);
                                        contentViewHolder.tv_status_msg.setText(R.string.status_un_read);
                                        contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_unread));
                                    } else {
                                        contentViewHolder.tv_status_msg.setVisibility(GONE);
                                    }
                                }
                            } else if (message.getIsSend() != 2) {
                                //消息未读取
                                if (IMAppSpUtil.getInstanse().getMessageStatusSent()) {
                                    contentViewHolder.tv_status_msg.setVisibility(VISIBLE);
                                    contentViewHolder.tv_status_msg.setText(R.string.status_un_read);
                                    contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_unread));
                                } else {
                                    contentViewHolder.tv_status_msg.setVisibility(GONE);
                                }
                            }
                        } else {
                            // Group label from this packet's receipt lists: unread entries with no
                            // reads give the unread label; unread entries with N reads show N with
                            // the read suffix, so 3 read and 2 unread show 3; no unread but some
                            // read gives all-read; both empty gives the history label.
                            if (ChannelUtil.isGroupReceipt) {//群已读回执
                                if (viewType < 17 || viewType > 22) {
                                    contentViewHolder.tv_status_msg.setVisibility(VISIBLE);
                                    List<ReceiptMessage> statusReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 26);
                                    List<ReceiptMessage> statusUnReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 27);
                                    if (statusUnReadList != null && statusUnReadList.size() != 0) {//有未读人员的情况
                                        int readCount = 0;
                                        if (statusReadList != null) {
                                            readCount = statusReadList.size();
                                        }
                                        if (readCount == 0) {
                                            contentViewHolder.tv_status_msg.setText(R.string.status_un_read);
                                            contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_unread));
                                        } else {
                                            contentViewHolder.tv_status_msg.setText(readCount + "人已读");
                                            contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_unread));
                                        }
                                    } else if (statusReadList != null && statusReadList.size() != 0) {
                                        contentViewHolder.tv_status_msg.setText("全部已读");
                                        contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_read));
                                    } else {//历史
                                        contentViewHolder.tv_status_msg.setText("历史消息");
                                        contentViewHolder.tv_status_msg.setTextColor(mContext.getResources().getColor(R.color.color_chat_all_unread));
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        //消息发送失败
                        contentViewHolder.progress.setVisibility(View.GONE);
                        // A failed send shows the retry icon and, on non-burn group rows with
                        // receipts on, hides the status label.
                        contentViewHolder.failed_img_view.setVisibility(View.VISIBLE);
                        //群已读回执相关
                        if (ChannelUtil.isGroupReceipt) {
                            if (is_group) {
                                if (viewType < 17 || viewType > 22) {
                                    contentViewHolder.tv_status_msg.setVisibility(GONE);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The retry icon resends only while the message is still failed, so a tap after a
                // resend has begun does nothing.
                contentViewHolder.failed_img_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getMessageState() == 2) {
                            resendMessage(message);
                        }
                    }
                });

            } else {
                //来自别人的消息
                String friendId = mFriendId;
                // Incoming rows: the special sender gets the system icon, others the sender's
                // avatar with an initials fallback from the friend's display name, which is null
                // when the sender is not a known friend.
                if (friendId.equals("10005")) {
                    contentViewHolder.chat_head_iv.setImageResource(R.drawable.icon_message_system);
                } else {
                    String friendDomain = DomainUtil.checkDomain(message.getIbcdomain());
                    Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend == null ? null : friend.getShowName()));
                    ModuleUserIconManager.userIconService.loadUserIcon(mContext, friendId, friendDomain, false, userHeadPhoto, userHeadPhoto, contentViewHolder.chat_head_iv);
                }
                contentViewHolder.chat_head_iv.setOnClickListener(new ClickProxy(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessageEventListener.onFriendAvatarClick(friendId, message.getIbcdomain());
                    }
                }));
                contentViewHolder.chat_head_iv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(40);
                        // The message's sender name is preferred; the friend's display name is
                        // used only when that name is null.
                        String friendName = message.getFromUserName();
                        if (friendName != null) {
                            mMessageEventListener.onFriendAvatarLongClick(message.getFromUserId(), friendName, is_group);
                        } else {
                            mMessageEventListener.onFriendAvatarLongClick(message.getFromUserId(), friend == null ? message.getFromUserName() : friend.getShowName(), is_group);
                        }
                        return true;
                    }
                });
            }

            //设置群成员名字
            if (message.isMySend()) {
                // Nicknames appear only on incoming group rows. The default is the message's
                // sender name; a known friend's display name replaces it, except that for a hidden
                // friend the display name is used only when it differs from the friend's
                // telephone.
                contentViewHolder.nick_name.setVisibility(View.GONE);
            } else if (!is_group) {
                contentViewHolder.nick_name.setVisibility(View.GONE);
            } else {
                String friendName = message.getFromUserName();
                if (friend != null) {
                    if (friend.getHidden() != 1) {
                        friendName = friend.getShowName();
                    } else {
                        //陌生人用最后一次获取名字接口返回的名字显示
                        if (!friend.getShowName().equals(friend.getToTelephone())) {
                            friendName = friend.getShowName();
                        }
                    }
                }
                contentViewHolder.nick_name.setVisibility(View.VISIBLE);
                contentViewHolder.nick_name.setText(friendName);
                contentViewHolder.nick_name.setTextColor(context.getResources().getColor(R.color.tv_colors_deep));
            }

            //多选编辑状态
            if (isEditState) {
                //阅后即焚消息不显示check复选框
                if (viewType >= 17 && viewType <= 30) {
                    // Burn rows 17 to 30 keep the checkbox invisible and unselected, so they keep
                    // its space; normal rows mirror message.isSelected.
                    contentViewHolder.chat_check.setVisibility(INVISIBLE);
                    contentViewHolder.chat_check.setSelected(false);
                } else {
                    contentViewHolder.chat_check.setVisibility(VISIBLE);
                    contentViewHolder.chat_check.setSelected(message.isSelected());
                }
            } else {
                //不显示
                contentViewHolder.chat_check.setVisibility(GONE);
                contentViewHolder.chat_check.setSelected(false);
            }
            // The toggle keeps the message's selected flag and the checkbox in step, so a rebind
            // restores the same choice.
            contentViewHolder.chat_check.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.isSelected()) {
                        message.setSelected(false);
                        v.setSelected(false);
                    } else {
                        message.setSelected(true);
                        v.setSelected(true);
                    }
                }
            });

            // The bubble each case picks to receive the long-press menu; it stays null for types
            // without a case.
            View normalView = null;

            switch (message.getType()) {
                case 1: {//消息为文本消息
                    String quoteMessage = message.getQuoteMessage();
                    // Gson yields null when there is no quoted message, which hides the quote
                    // block.
                    ChatMessage quotedMessage = new Gson().fromJson(quoteMessage, ChatMessage.class);
                    Applog.systemOut(TAG + " position:" + position + " quoteMessage:" + quotedMessage);
                    Applog.infoTest(TAG + " position:" + position + " quoteMessage:" + quotedMessage);
                    TextViewHolder textViewHolder = (TextViewHolder) contentViewHolder;
                    textViewHolder.viewQuoteMessage.setVisibility(quotedMessage == null ? GONE : VISIBLE);
                    if (quotedMessage != null) {
                        StringBuilder quoteBuilder = new StringBuilder();
                        Friend friendM = FriendDao.getInstance().getFriend(quotedMessage.getFromUserId(), quotedMessage.getIbcdomain());
                        // Quote author: the login user's nickname for own messages, else the
                        // friend's display name, else the sender name stored in the quote.
                        if (quotedMessage.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                            builder = NetworkUserSpUtil.getInstanse().getNickName();
                        } else {
                            if (friendM != null && !TextUtils.isEmpty(friendM.getShowName())) {
                                builder = friendM.getShowName();
                            } else {
                                if (!TextUtils.isEmpty(quotedMessage.getFromUserName())) {
                                    builder = quotedMessage.getFromUserName();
                                }
                            }
                        }
                        //名字超过一定长度添加...
                        if (builder != null && builder.length() > 5) {
                            // Names over five characters keep their first four plus an ellipsis,
                            // so a nine-character name shows four characters and three dots; a
                            // five-character name is kept whole.
                            builder = builder.substring(0, 4) + "...";
                        }
                        quoteBuilder.append(builder == null ? "" : builder).append("：");
                        String packetId = quotedMessage.getPacketId();
                        Applog.systemOut(TAG + " position:" + position + " packetId:" + packetId);
                        Applog.info(TAG + " position:" + position + " packetId:" + packetId);

                        //本地数据库中被引用的消息
                        ChatMessage localQuotedMessage;
                        // Looked up by packet id so a tap can open the quoted media only while the
                        // file still exists locally.
                        if (is_group) {
                            localQuotedMessage = ChatMessageDao.getInstance().getMuchMessage(mToUserId, packetId);
                        } else {
                            localQuotedMessage = ChatMessageDao.getInstance().getSingleMessage(mToUserId, message.getIbcdomain(), packetId);
                        }

                        // Text quotes show the text and open the text preview; image, video and
                        // file quotes show a label and open the local file, or toast that it
                        // expired or was cleared. Other quote types get only the author prefix.
                        if (quotedMessage.getType() == 1) {
                            quoteBuilder.append(quotedMessage.getContent());
                            textViewHolder.viewQuoteMessage.setOnClickListener(view -> {
                                //转到文本预览界面
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CONTENT", quotedMessage.getContent());
                                ModuleIMUIManager.imViewTransferService.transferToTextPreviewView((Activity) context, bundle);
                            });
                        } else if (quotedMessage.getType() == 2) {
                            quoteBuilder.append("[图片]");
                            textViewHolder.viewQuoteMessage.setOnClickListener(view -> {
                                //判断文件路径
                                if (localQuotedMessage != null && !TextUtils.isEmpty(localQuotedMessage.getFilePath()) && new File(localQuotedMessage.getFilePath()).exists()) {
                                    //转到消息预览界面
                                    FilePreviewUtil.openFilePreviewView(new FileBean(localQuotedMessage.getContent(), localQuotedMessage.getFilePath()), (Activity) context);
                                } else {
                                    ToastUtils.showShortToast("文件已过期或被清理");
                                }
                            });
                        } else if (quotedMessage.getType() == 6) {
                            quoteBuilder.append("[视频]");
                            textViewHolder.viewQuoteMessage.setOnClickListener(view -> {
                                //判断文件路径
                                if (localQuotedMessage != null && !TextUtils.isEmpty(localQuotedMessage.getFilePath()) && new File(localQuotedMessage.getFilePath()).exists()) {
                                    //转到消息预览界面
                                    FilePreviewUtil.openFilePreviewView(new FileBean(localQuotedMessage.getContent(), localQuotedMessage.getFilePath()), (Activity) context);
                                } else {
                                    ToastUtils.showShortToast("文件已过期或被清理");
                                }
                            });
                        } else if (quotedMessage.getType() == 9) {
                            // File quotes also append the file name taken from the quoted
                            // message's path.
                            quoteBuilder.append("[文件]");
                            if (!TextUtils.isEmpty(quotedMessage.getFilePath())) {
                                File nameFile = new File(quotedMessage.getFilePath());
                                quoteBuilder.append(nameFile.getName());
                            }
                            textViewHolder.viewQuoteMessage.setOnClickListener(view -> {
                                //判断文件路径
                                if (localQuotedMessage != null && !TextUtils.isEmpty(localQuotedMessage.getFilePath()) && new File(localQuotedMessage.getFilePath()).exists()) {
                                    //转到消息预览界面
                                    FilePreviewUtil.openFilePreviewView(new FileBean(localQuotedMessage.getContent(), localQuotedMessage.getFilePath()), (Activity) context);
                                } else {
                                    ToastUtils.showShortToast("文件已过期或被清理");
                                }
                            });
                        }

                        CharSequence quoteText = HtmlUtils.transform200SpanString(quoteBuilder.toString(), false);
                        textViewHolder.tvQuoteContent.setText(quoteText);
                    }
                    // An incoming message still flagged encrypted shows a hint to long-press for
                    // decryption instead of its content.
                    if (message.getIsDecrypted() == 1 && !message.isMySend()) {
                        textViewHolder.chat_text.setText(context.getResources().getString(R.string.long_click_redecry));
                    } else {
                        //特殊字符转义处理
                        builder = StringUtils.replaceSpecialChar(message.getContent());
                        // Newlines become CRLF after escaping and before span conversion, the same
                        // steps the copy entry repeats.
                        builder = builder.replaceAll("\n", "\r\n");
                        CharSequence text = HtmlUtils.transform200SpanString(builder, true);
                        textViewHolder.chat_text.setText(text);
                    }
                    normalView = textViewHolder.chat_warp_view;
                    // Long press is set on the text itself as well as on the bubble later, so both
                    // open the menu.
                    setLongClickInterface(message, textViewHolder.chat_text, position, contentViewHolder);
                    break;
                }
                case 2: {//消息为图片消息
                    ImageViewHolder imageViewHolder = (ImageViewHolder) contentViewHolder;
                    normalView = imageViewHolder.chat_warp_view;

                    // A local file decides both the progress circle and the image source; without
                    // one, a running download shows the saved counters, skipped while the maximum
                    // is still 0.
                    String localPicPath = message.getFilePath();
                    boolean imageFromDisk = !TextUtils.isEmpty(localPicPath) && new File(localPicPath).exists();

                    Applog.systemOut(TAG + " imageFromDisk:" + imageFromDisk + " filePath " + localPicPath);
                    Applog.info(TAG + " imageFromDisk:" + imageFromDisk + " filePath " + localPicPath);
                    if (imageFromDisk) {
                        if (imageViewHolder.progressCircle != null) {
                            imageViewHolder.progressCircle.setVisibility(View.GONE);
                        }
                    } else {
                        //显示加载
                        if (message.getIsOnDownloading() == 1) {
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                                long total = message.getCurrentProgress();
                                long size = message.getMaxProgress();
                                if (size != 0) {
                                    imageViewHolder.progressCircle.setProgress((int) total, (int) size);
                                }
                            }
                        }
                    }

                    // Image source order: the local file; else a cached thumbnail, from the stored
                    // path or a cache file named after the message file; else the thumbnail URL is
                    // downloaded into that cache while a placeholder shows; else the inline
                    // thumbnail; else the placeholder alone.
                    if (imageFromDisk) {
                        Applog.systemOut("TYPE_IMAGE imageFromDisk " + imageFromDisk);
                        Applog.info("TYPE_IMAGE imageFromDisk " + imageFromDisk);
                        imageViewHolder.chat_image.setBubbleEnabled(!GifHelper.isGifFile(localPicPath));
                        Glide.with(mContext).from(Picture.class).load(new Picture(localPicPath, "")).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.defaultpic).into(imageViewHolder.chat_image);
                    } else {
                        //本地图片不存在时显示缩略图
                        String path = message.getThumburlFilePath();
                        final ThumburlManager thumburlManager = ThumburlManager.getInstanse();
                        // The cache file is keyed by login user, room or sender, and the message
                        // file's name.
                        final File thumburlFile = thumburlManager.getThumburlCacheFile(mContext, mLoginUserId, is_group ? mRoomId : message.getFromUserId(), new File(message.getFilePath()).getName());
                        if (TextUtils.isEmpty(path)) path = thumburlFile.getAbsolutePath();
                        boolean thumburlExists = !TextUtils.isEmpty(path) && new File(path).exists();
                        Applog.systemOut("TYPE_IMAGE thumburlExists " + thumburlExists + "getThumburlFilePath  " + path + " getThumburl:" + message.getThumburl());
                        Applog.info("TYPE_IMAGE thumburlExists " + thumburlExists + "getThumburlFilePath  " + path + " getThumburl:" + message.getThumburl());
                        if (thumburlExists) {
                            Applog.systemOut("TYPE_IMAGE thumburlExists " + thumburlExists);
                            Applog.info("TYPE_IMAGE thumburlExists " + thumburlExists);
                            // Storing the found path lets later binds use it directly.
                            message.setThumburlFilePath(path);
                            imageViewHolder.chat_image.setBubbleEnabled(!GifHelper.isGifFile(path));
                            Glide.with(mContext).from(Picture.class).load(new Picture(path, "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
                        } else {
                            if (!thumburlExists && !TextUtils.isEmpty(message.getThumburl())) {
                                Applog.systemOut("TYPE_IMAGE getThumburl " + message.getThumburl());
                                Applog.info("TYPE_IMAGE getThumburl " + message.getThumburl());
                                Glide.with(mContext).load(R.drawable.defaultpic).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
                                // On completion the database records the thumbnail, then the image
                                // loads it unless the context is gone; isDestroyed needs API 17,
                                // hence the version check.
                                thumburlManager.downloadThumburlFile(message.getThumburl(), thumburlFile.getAbsolutePath(), (url, filePath) -> {
                                    if (is_group) {
                                        //群聊数据更新
                                        ChatMessageDao.getInstance().updateMuchThumburlDownload(mToUserId, message.get_id(), message.getThumburl(), thumburlFile.getAbsolutePath());
                                    } else {
                                        //单聊数据更新
                                        ChatMessageDao.getInstance().updateSingleThumburlDownload(mToUserId, message.getIbcdomain(), message.get_id(), message.getThumburl(), thumburlFile.getAbsolutePath());
                                    }

                                    //更新UI
                                    if (mContext == null || mContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed())
                                        return;
                                    message.setThumburlFilePath(thumburlFile.getAbsolutePath());
                                    imageViewHolder.chat_image.setBubbleEnabled(!GifHelper.isGifFile(thumburlFile.getAbsolutePath()));
                                    Glide.with(mContext).from(Picture.class).load(new Picture(thumburlFile.getAbsolutePath(), "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
                                });
                            } else if (!TextUtils.isEmpty(message.getThumbnail())) {
                                Applog.systemOut("TYPE_IMAGE getThumbnail " + TextUtils.isEmpty(message.getThumbnail()));
                                Applog.info("TYPE_IMAGE getThumbnail " + TextUtils.isEmpty(message.getThumbnail()));
                                Glide.with(mContext).from(Picture.class).load(new Picture(message.getFilePath(), message.getThumbnail())).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
                            } else {
                                Glide.with(mContext).load(R.drawable.defaultpic).into(imageViewHolder.chat_image);
                            }
                        }
                    }
                    // Auto-download starts for images not on disk, not marked downloaded and not
                    // already downloading, when incoming or own but marked as sync messages.
                    if (!imageFromDisk && message.getIsDownload() != 1 && (!message.isMySend() || (message.isMySend() && message.isSyncMessage()))) {
                        if (message.getIsOnDownloading() != 1) {

                            Applog.systemOut("TYPE_IMAGE getIsDownload " + message.getIsDownload());
                            Applog.info("TYPE_IMAGE getIsDownload " + message.getIsDownload());

                            // GIFs pass isAuto false, so they download regardless of the Wi-Fi
                            // preference.
                            boolean gifFile = GifHelper.isGifFile(message.getFilePath());

                            Applog.systemOut(TAG + " download Pic " + is_group);
                            Applog.info(TAG + " download Pic " + is_group);

                            if (is_group) {
                                downloadRoomPic(message, imageViewHolder.progressCircle, !gifFile);
                            } else {
                                downloadSinglePic(message, imageViewHolder.progressCircle, !gifFile);
                            }
                        }
                    }
                    break;
                }
                case 3: {//消息为语音消息
                    VoiceViewHolder voiceViewHolder = (ChatContentView.VoiceViewHolder) contentViewHolder;
                    // The bubble width follows the voice length through VoiceUiUtil, and
                    // requestLayout applies it.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceViewHolder.chat_warp_view.getLayoutParams();
                    params.width = VoiceUiUtil.getVoiceViewWidth(message.getTimeLen());
                    voiceViewHolder.chat_warp_view.requestLayout();
                    voiceViewHolder.chat_voice_length.setText(message.getTimeLen() + "s");
                    // Recycled rows show the animation only for the voice whose id is playing;
                    // rebinding that voice makes its new row the one the callbacks reset.
                    if (mPlayVoiceId != -1l && mPlayVoiceId == message.get_id()) {
                        voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
                        voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
                        mPlayVoiceViewHolder = voiceViewHolder;
                    } else {
                        voiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                        voiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
                    }

                    // Incoming voices show the unread dot until played or tapped.
                    if (!message.isMySend()) {
                        if (voiceViewHolder.voice_progress != null) {
                            voiceViewHolder.voice_progress.setVisibility(View.GONE);
                        }
                        boolean isRead = message.isRead();
                        if (!isRead && voiceViewHolder.unread_img_view != null) {
                            voiceViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                        } else if (voiceViewHolder.unread_img_view != null) {
                            voiceViewHolder.unread_img_view.setVisibility(View.GONE);
                        }
                    }
                    normalView = voiceViewHolder.chat_warp_view;
                    break;
                }
                case 6: {//消息为视频消息
                    VideoViewHolder videoViewHolder = (ChatContentView.VideoViewHolder) contentViewHolder;
                    // Incoming or synced videos: the unread dot shows only once the file exists,
                    // and a missing file shows download progress.
                    if (!message.isMySend() || message.isSyncMessage()) {

                        if (videoViewHolder.video_progressCircle != null) {
                            videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                        }

                        boolean videoExists = !TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists();
                        if (videoExists && !message.isRead() && videoViewHolder.unread_img_view != null) {
                            videoViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                        } else if (videoViewHolder.unread_img_view != null) {
                            videoViewHolder.unread_img_view.setVisibility(View.GONE);
                        }

                        if (videoExists) {
                            if (videoViewHolder.video_progressCircle != null) {
                                videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                            }
                        } else {
                            //显示加载
                            if (message.getIsOnDownloading() == 1) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                    long total = message.getCurrentProgress();
                                    long size = message.getMaxProgress();
                                    if (size != 0) {
                                        videoViewHolder.video_progressCircle.setProgress((int) total, (int) size);
                                    }
                                }
                            }

                            // For the login user's own video the circle stays hidden even while
                            // the file is missing.
                            if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // The thumbnail follows the image order: cache file, then a download from the
                    // thumbnail URL, then the inline thumbnail.
                    String localVideoPath = message.getFilePath();
                    boolean videoNotExists = !(!TextUtils.isEmpty(localVideoPath) && new File(localVideoPath).exists());
                    //视频缩略图
                    String path = message.getThumburlFilePath();
                    final ThumburlManager thumburlManager = ThumburlManager.getInstanse();
                    final File thumburlFile = thumburlManager.getThumburlCacheFile(mContext, mLoginUserId, is_group ? mRoomId : message.getFromUserId(), new File(message.getFilePath()).getName());
                    if (TextUtils.isEmpty(path)) path = thumburlFile.getAbsolutePath();
                    boolean thumburlExists = !TextUtils.isEmpty(path) && new File(path).exists();
                    Applog.systemOut("TYPE_VIDEO thumburlExists " + thumburlExists + "getThumburlFilePath  " + message.getThumburlFilePath() + " getThumburl:" + message.getThumburl());
                    Applog.info("TYPE_VIDEO thumburlExists " + thumburlExists + "getThumburlFilePath  " + message.getThumburlFilePath() + " getThumburl:" + message.getThumburl());
                    // The placeholder is loaded first on every bind, so a recycled row never keeps
                    // another video's thumbnail; it stays when no source is found.
                    Glide.with(mContext).load(R.drawable.defaultpic).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoViewHolder.chat_thumb);
                    if (thumburlExists) {
                        Applog.systemOut("TYPE_VIDEO thumburlExists " + thumburlExists);
                        Applog.info("TYPE_VIDEO thumburlExists " + thumburlExists);
                        message.setThumburlFilePath(path);
                        Glide.with(mContext).from(Picture.class).load(new Picture(path, "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoViewHolder.chat_thumb);
                    } else if (!thumburlExists && !TextUtils.isEmpty(message.getThumburl())) {
                        Applog.systemOut("TYPE_VIDEO getThumburl " + message.getThumburl());
                        Applog.info("TYPE_VIDEO getThumburl " + message.getThumburl());
                        thumburlManager.downloadThumburlFile(message.getThumburl(), thumburlFile.getAbsolutePath(), (url, filePath) -> {
                            if (is_group) {
                                //群聊数据更新
                                ChatMessageDao.getInstance().updateMuchThumburlDownload(mToUserId, message.get_id(), message.getThumburl(), thumburlFile.getAbsolutePath());
                            } else {
                                //单聊数据更新
                                ChatMessageDao.getInstance().updateSingleThumburlDownload(mToUserId, message.getIbcdomain(), message.get_id(), message.getThumburl(), thumburlFile.getAbsolutePath());
                            }

                            //更新UI
                            if (mContext == null || mContext instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed())
                                return;
                            message.setThumburlFilePath(thumburlFile.getAbsolutePath());
                            Glide.with(mContext).from(Picture.class).load(new Picture(thumburlFile.getAbsolutePath(), "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoViewHolder.chat_thumb);
                        });
                    } else if (!TextUtils.isEmpty(message.getThumbnail())) {
                        Applog.systemOut("TYPE_VIDEO getThumbnail " + TextUtils.isEmpty(message.getThumbnail()));
                        Applog.info("TYPE_VIDEO getThumbnail " + TextUtils.isEmpty(message.getThumbnail()));
                        Glide.with(mContext).from(Picture.class).load(new Picture(message.getFilePath(), message.getThumbnail())).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoViewHolder.chat_thumb);
                    }
                    // Videos always auto-download with isAuto true, so the video preference
                    // decides Wi-Fi use; the circle shows before the download starts.
                    if (videoNotExists && message.getIsDownload() != 1 && (!message.isMySend() || (message.isMySend() && message.isSyncMessage()))
                            && message.getIsOnDownloading() != 1) {
                        Applog.systemOut("TYPE_VIDEO getIsDownload " + message.getIsOnDownloading());
                        Applog.info("TYPE_VIDEO getIsDownload " + message.getIsOnDownloading());
                        if (videoViewHolder.video_progressCircle != null) {
                            videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                        }
                        if (is_group) {
                            downloadRoomVideo(message, videoViewHolder.video_progressCircle, true);
                        } else {
                            downloadSingleVideo(message, videoViewHolder.video_progressCircle, true);
                        }
                    }
                    normalView = videoViewHolder.chat_warp_view;
                    break;
                }
                case 8: {//消息为名片消息
                    CardViewHolder cardViewHolder = (ChatContentView.CardViewHolder) contentViewHolder;
                    // Card content is split on ':' into name, domain and phone. Only three or more
                    // parts give a domain; without one, only the name is set. With a domain, a
                    // known friend shows display name and phone, or an unknown user with a
                    // confidential number when hidden, not a local contact and named by phone.
                    // Unknown cards show parts 0 and 2: 'Ann:x:123' shows Ann and 123.
                    if (!TextUtils.isEmpty(message.getContent())) {
                        cardViewHolder.chat_head_iv.setVisibility(VISIBLE);
                        //名片的分隔显示
                        if (message.getContent().contains(":")) {
                            //如果携带域字段
                            String[] mString = message.getContent().split(":");
                            String domainCard = "";
                            if (mString.length > 2) {
                                domainCard = mString[1];
                            }
                            if (TextUtils.isEmpty(domainCard)) {
                                cardViewHolder.chat_person_name.setText(mString[0]);
                            } else {
                                //有域展示
                                Friend friendCard = FriendDao.getInstance().getFriend(message.getObjectId(), domainCard);
                                if (friendCard != null) {
                                    LocalContact contacts_user = LocalContactDao.getInstance().getLocalContactsFromPhone(friendCard.getToTelephone());
                                    if (friendCard.getHidden() == 1 && contacts_user == null && friendCard.getShowName().equals(friendCard.getToTelephone())) {
                                        cardViewHolder.chat_person_name.setText(R.string.unknown_user);
                                        cardViewHolder.chat_person_phone.setText(R.string.confidentiality);
                                    } else {
                                        cardViewHolder.chat_person_name.setText(friendCard.getShowName());
                                        cardViewHolder.chat_person_phone.setText(friendCard.getToTelephone());
                                    }
                                } else {
                                    cardViewHolder.chat_person_name.setText(mString[0]);
                                    cardViewHolder.chat_person_phone.setText(mString[2]);
                                }
                            }
                            // The avatar is looked up with the second part as domain, and its
                            // fallback name is builder, which this case never sets, so it is null.
                            Friend friendCard = FriendDao.getInstance().getFriend(message.getObjectId(), mString[1]);
                            String friendDomain = DomainUtil.checkDomain(mString[1]);
                            Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friendCard != null ? friendCard.getShowName() : builder));
                            ModuleUserIconManager.userIconService.loadUserIcon(mContext, message.getObjectId(), friendDomain, false, userHeadPhoto, userHeadPhoto, cardViewHolder.chat_warp_head);

                            // Incoming cards hide the spinner and show the unread dot until
                            // tapped; this happens only for content containing ':'.
                            if (!message.isMySend()) {
                                if (cardViewHolder.card_progress != null) {
                                    cardViewHolder.card_progress.setVisibility(View.GONE);
                                }
                                boolean isRead = message.isRead();
                                if (!isRead && cardViewHolder.unread_img_view != null) {
                                    cardViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                                } else if (cardViewHolder.unread_img_view != null) {
                                    cardViewHolder.unread_img_view.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    normalView = cardViewHolder.relativeLayout;
                    break;
                }
                case 9: {//消息为文件消息
                    FileViewHolder fileViewHolder = (ChatContentView.FileViewHolder) contentViewHolder;
                    // Own unsynced files show their send state in the download label; incoming or
                    // synced ones show the unread dot and download state.
                    if (message.isMySend() && !message.isSyncMessage()) {
                        //自己发送的文件显示发送状态
                        if (message.getMessageState() == 2) {
                            if (fileViewHolder.chat_file_download != null) {
                                fileViewHolder.chat_file_download.setText(R.string.send_fail);
                            }
                        } else if (message.getMessageState() == 0) {
                            if (fileViewHolder.chat_file_download != null) {
                                fileViewHolder.chat_file_download.setText(R.string.sending);
                            }
                        } else if (message.getMessageState() == 1) {
                            if (fileViewHolder.chat_file_download != null) {
                                fileViewHolder.chat_file_download.setText(R.string.sended);
                            }
                        }
                    } else {
                        if (fileViewHolder.file_progress != null) {
                            fileViewHolder.file_progress.setVisibility(View.GONE);
                        }
                        boolean fileFromDisk = !TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists();
                        if (fileFromDisk && !message.isRead() && fileViewHolder.unread_img_view != null) {
                            fileViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                        } else if (fileViewHolder.unread_img_view != null) {
                            fileViewHolder.unread_img_view.setVisibility(View.GONE);
                        }

                        if (fileFromDisk) {
                            if (fileViewHolder.file_progress != null) {
                                fileViewHolder.file_progress.setVisibility(View.GONE);
                            }
                            if (fileViewHolder.chat_file_download != null) {
                                fileViewHolder.chat_file_download.setText(R.string.loaded);
                            }
                        } else {
                            if (message.getIsOnDownloading() == 1) {
                                //显示加载
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.VISIBLE);
                                    long total = message.getCurrentProgress();
                                    long size = message.getMaxProgress();
                                    if (size != 0) {
                                        // Percent from the saved counters: 300 of 1200 shows 25%.
                                        fileViewHolder.chat_file_download.setText(context.getResources().getString(R.string.load_progress) + (int) ((total * 100) / size) + "%");
                                    }
                                }
                            } else {
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.GONE);
                                    fileViewHolder.chat_file_download.setText(R.string.unloaded);
                                }
                            }

                            if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    //设置文件类型图片和文件名
                    String pah = message.getFilePath();
                    // The name is the path's last segment, overridden by the original file path's
                    // last segment when one is stored; the icon follows the path.
                    if (pah != null) {
                        fileViewHolder.chat_warp_file.setImageResource(FileIconUtil.getFileIconResId(pah));
                        builder = pah.substring(pah.lastIndexOf("/") + 1);
                    }

                    // A null path becomes an empty-path File, which never exists, so the download
                    // check below also runs for it.
                    File file = new File(pah == null ? "" : pah);
                    fileViewHolder.tvFileSize.setText(FileUtils.getFileSize(file));
                    fileViewHolder.chat_file_name.setText(builder);
                    Applog.systemOut("--------getoFilePath----- " + message.getoFilePath());
                    if (!TextUtils.isEmpty(message.getoFilePath())) {
                        int index = message.getoFilePath().lastIndexOf("/");
                        String fileName = message.getoFilePath().substring(index + 1);
                        fileViewHolder.chat_file_name.setText(fileName);
                    }

                    // Files auto-download with isAuto true, so the file preference can hold them
                    // back off Wi-Fi.
                    if (!file.exists()) {
                        if (message.getIsDownload() != 1 && (!message.isMySend() || (message.isMySend() && message.isSyncMessage()))) {
                            if (message.getIsOnDownloading() != 1) {
                                if (is_group) {
                                    downloadRoomFile(message, fileViewHolder.chat_file_download, true);
                                } else {
                                    downloadSingleFile(message, fileViewHolder.chat_file_download, true);
                                }
                            }
                        }
                    }
                    normalView = fileViewHolder.relativeLayout;
                    break;
                }
                case 12: {//消息为阅后即焚文本消息
                    TextViewHolder textViewHolder = (ChatContentView.TextViewHolder) contentViewHolder;
                    //确定阅后即焚消息是否可以点击
                    if (textViewHolder.chat_warp_fire_text_view != null) {
                        // Binding a burn text can start its removal: a pending burn (needfire 1,
                        // myneedfire 0) on an incoming or synced row slides it left; own rows with
                        // myneedfire 1 and needfire not 1 slide right. Either way delete events
                        // are posted.
                        if (message.getNeedfire() == 1) {
                            if (message.getMyneedfire() == 0) {
                                if (!message.isMySend()) {
                                    burnExploseView(textViewHolder.chat_warp_fire_text_view, position, message.getPacketId(), true);
                                } else {
                                    if (message.isSyncMessage()) {
                                        burnExploseView(textViewHolder.chat_warp_fire_text_view, position, message.getPacketId(), true);
                                    }
                                }
                            }
                        } else {
                            if (message.getMyneedfire() == 1) {
                                if (message.isMySend()) {
                                    burnExploseView(textViewHolder.chat_warp_fire_text_view, position, message.getPacketId(), false);
                                }
                            }
                        }
                    }
                    normalView = textViewHolder.chat_warp_fire_text_view;
                    break;
                }
                case 13: {//消息为阅后即焚图片消息
                    ImageViewHolder imageViewHolder = (ChatContentView.ImageViewHolder) contentViewHolder;
                    normalView = imageViewHolder.chat_warp_view;
                    String localPicFirePath = message.getFilePath();
                    boolean imageFromFireDisk = !TextUtils.isEmpty(localPicFirePath) && new File(localPicFirePath).exists();

                    if (imageFromFireDisk) {
                        //图片存在
                        if (imageViewHolder.progressCircle != null) {
                            imageViewHolder.progressCircle.setVisibility(View.GONE);
                            long total = message.getCurrentProgress();
                            long size = message.getMaxProgress();
                            if (size != 0) {
                                imageViewHolder.progressCircle.setProgress((int) total, (int) size);
                            }
                        }
                    } else {
                        if (message.getIsOnDownloading() == 1) {
                            //图片下载中
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                            }
                        }
                        if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Burn images download only while needfire is not 1, so a row with needfire 1
                    // never fetches its picture.
                    if (!imageFromFireDisk) {
                        if (message.getNeedfire() != 1) {
                            if (message.getIsOnDownloading() != 1) {
                                if (is_group) {
                                    downloadRoomPic(message, imageViewHolder.progressCircle, true);
                                } else {
                                    downloadSinglePic(message, imageViewHolder.progressCircle, true);
                                }
                            }
                        }
                    }

                    // Same burn trigger as the burn text row, applied to the image bubble.
                    if (imageViewHolder.chat_warp_view != null) {
                        if (message.getNeedfire() == 1) {
                            if (message.getMyneedfire() == 0) {
                                if (!message.isMySend()) {
                                    burnExploseView(imageViewHolder.chat_warp_view, position, message.getPacketId(), true);
                                } else {
                                    if (message.isSyncMessage()) {
                                        burnExploseView(imageViewHolder.chat_warp_view, position, message.getPacketId(), true);
                                    }
                                }
                            }
                        } else {
                            if (message.getMyneedfire() == 1) {
                                if (message.isMySend()) {
                                    burnExploseView(imageViewHolder.chat_warp_view, position, message.getPacketId(), false);
                                }
                            }
                        }
                    }
                    break;
                }
                case 14: {//消息为阅后即焚语音消息
                    VoiceViewHolder voiceViewHolder = (ChatContentView.VoiceViewHolder) contentViewHolder;
                    // Incoming burn voices show the unread dot until tapped.
                    if (!message.isMySend()) {
                        if (voiceViewHolder.voice_progress != null) {
                            voiceViewHolder.voice_progress.setVisibility(View.GONE);
                        }
                        boolean isRead = message.isRead();
                        if (!isRead && voiceViewHolder.unread_img_view != null) {
                            voiceViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                        } else if (voiceViewHolder.unread_img_view != null) {
                            voiceViewHolder.unread_img_view.setVisibility(View.GONE);
                        }
                    }
                    if (voiceViewHolder.chat_firewrap_view != null) {
                        if (message.getNeedfire() == 1) {
                            if (message.getMyneedfire() == 0) {
                                if (!message.isMySend()) {
                                    burnExploseView(voiceViewHolder.chat_firewrap_view, position, message.getPacketId(), true);
                                } else {
                                    if (message.isSyncMessage()) {
                                        burnExploseView(voiceViewHolder.chat_firewrap_view, position, message.getPacketId(), true);
                                    }
                                }
                            }
                        } else {
                            if (message.getMyneedfire() == 1) {
                                if (message.isMySend()) {
                                    burnExploseView(voiceViewHolder.chat_firewrap_view, position, message.getPacketId(), false);
                                }
                            }
                        }
                    }
                    normalView = voiceViewHolder.chat_firewrap_view;
                    break;
                }
                case 15: {//消息为阅后即焚视频消息
                    VideoViewHolder videoViewHolder = (ChatContentView.VideoViewHolder) contentViewHolder;
                    // Same download display as plain video for incoming or synced rows.
                    if (!message.isMySend() || (message.isMySend() && message.isSyncMessage())) {

                        if (videoViewHolder.video_progressCircle != null) {
                            videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                        }

                        boolean videoExists = !TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists();
                        if (!message.isRead() && videoExists && videoViewHolder.unread_img_view != null) {
                            videoViewHolder.unread_img_view.setVisibility(View.VISIBLE);
                        } else if (videoViewHolder.unread_img_view != null) {
                            videoViewHolder.unread_img_view.setVisibility(View.GONE);
                        }

                        if (videoExists) {
                            if (videoViewHolder.video_progressCircle != null) {
                                videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                            }
                        } else {
                            //显示加载
                            if (message.getIsOnDownloading() == 1) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                    long total = message.getCurrentProgress();
                                    long size = message.getMaxProgress();
                                    if (size != 0) {
                                        videoViewHolder.video_progressCircle.setProgress((int) total, (int) size);
                                    }
                                }
                            }

                            if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    String filePath2 = message.getFilePath();
                    // True when the path is empty or the file is missing; the download then starts
                    // only when needfire is not 1.
                    boolean fileFromFireDisk = TextUtils.isEmpty(filePath2) || new File(filePath2).exists() == false;
                    if (fileFromFireDisk) {
                        if (message.getNeedfire() != 1) {
                            if (message.getIsOnDownloading() != 1) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                }
                                if (is_group) {
                                    downloadRoomVideo(message, videoViewHolder.video_progressCircle, true);
                                } else {
                                    downloadSingleVideo(message, videoViewHolder.video_progressCircle, true);
                                }
                            }
                        }
                    }

                    if (videoViewHolder.chat_warp_view != null) {
                        if (message.getNeedfire() == 1) {
                            if (message.getMyneedfire() == 0) {
                                if (!message.isMySend()) {
                                    burnExploseView(videoViewHolder.chat_warp_view, position, message.getPacketId(), true);
                                } else {
                                    if (message.isSyncMessage()) {
                                        burnExploseView(videoViewHolder.chat_warp_view, position, message.getPacketId(), true);
                                    }
                                }
                            }
                        } else {
                            if (message.getMyneedfire() == 1) {
                                if (message.isMySend()) {
                                    burnExploseView(videoViewHolder.chat_warp_view, position, message.getPacketId(), false);
                                }
                            }
                        }
                    }
                    normalView = videoViewHolder.chat_warp_view;
                    break;
                }
                case 1001: {//消息为通话消息
                    // Call rows hide the status label but keep its space, show the content text,
                    // and dial the friend from setFriend, using the host as a FragmentActivity for
                    // permissions.
                    CallViewHolder callViewHolder = (ChatContentView.CallViewHolder) contentViewHolder;
                    if (contentViewHolder.tv_status_msg != null) {
                        contentViewHolder.tv_status_msg.setVisibility(View.INVISIBLE);
                    }
                    callViewHolder.chat_text.setText(message.getContent());
                    normalView = callViewHolder.ll_content;
                    callViewHolder.ll_content.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FunctionServiceManager.sipFuctionService.callNumber(new RxPermissions((FragmentActivity) context), ChatContentView.this.friend.getToTelephone(), ChatContentView.this.friend.getDomain());
                        }
                    });
                    break;
                }
                default:
                    normalView = null;
                    break;
            }

            // Long press goes to the chosen bubble; types without one get no menu.
            if (normalView != null) {
                setLongClickInterface(message, normalView, position, contentViewHolder);
            }

            //按条目类型设置点击事件
            if (viewType == 1 || viewType == 7) {
                // Plain text rows get no click handler; only their long press acts.
                TextViewHolder textViewHolder = (TextViewHolder) contentViewHolder;
            } else if (viewType == 3 || viewType == 9) {
                VoiceViewHolder voiceViewHolder = (ChatContentView.VoiceViewHolder) contentViewHolder;
                //fire标记为1时自动播放一次
                if (message.getFire() == 1) {
                    // Fire 1 is the chain flag set by playVoice: it is cleared first so later
                    // rebinds don't restart the voice, then the voice is marked read in memory and
                    // database and played.
                    message.setFire(0);
                    message.setRead(true);
                    if (is_group) {
                        ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                    } else {
                        String msgDomain = DomainUtil.checkDomain(message.getIbcdomain());
                        ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, msgDomain);
                    }
                    if (voiceViewHolder.unread_img_view != null) {
                        voiceViewHolder.unread_img_view.setVisibility(View.GONE);
                    }
                    play(voiceViewHolder, message, position);
                }
                // A tap marks an incoming unread voice read, then toggles playback through play.
                voiceViewHolder.chat_warp_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (voiceViewHolder.unread_img_view != null) {
                                voiceViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        play(voiceViewHolder, message, position);
                    }
                });
            } else if (viewType == 19 || viewType == 27) {
                // Burn voice taps mark the message read, do nothing while needfire or myneedfire
                // is 1, and otherwise open the voice preview with content, file and flags.
                VoiceViewHolder voiceViewHolder = (ChatContentView.VoiceViewHolder) contentViewHolder;
                voiceViewHolder.chat_firewrap_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (voiceViewHolder.unread_img_view != null) {
                                voiceViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        //判断阅后即焚状态
                        if (message.getNeedfire() == 1 || message.getMyneedfire() == 1)
                            return;

                        //跳转到阅后即焚的界面
                        Intent intent = new Intent(mContext, ChatFireVoicePreviewActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("chat_to_message_content", message.getContent());
                        bundle2.putInt("chat_to_message_id", message.get_id());
                        bundle2.putString("chat_to_messagepath", message.getFilePath());
                        bundle2.putString("chat_to_voice_length", message.getTimeLen() + "s");
                        bundle2.putString("message_packetid", message.getPacketId());
                        bundle2.putString("message_friendid", mToUserId);
                        bundle2.putString("message_domain", message.getIbcdomain());
                        bundle2.putInt("message_fire", 1);
                        bundle2.putBoolean("message_group", is_group);
                        bundle2.putBoolean("message_mysend", message.isMySend());
                        intent.putExtras(bundle2);
                        mContext.startActivity(intent);
                    }
                });
            } else if (viewType == 2 || viewType == 8) {
                // Image taps mark the row read in the database, then open the gallery at this
                // image's index among plain images when the file exists, toast while downloading,
                // or start a manual download that ignores the Wi-Fi preference.
                ImageViewHolder imageViewHolder = (ChatContentView.ImageViewHolder) contentViewHolder;
                imageViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (is_group) {
                            ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                        } else {
                            String domain = DomainUtil.checkDomain(message.getIbcdomain());
                            ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                        }
                        String filePath = message.getFilePath();
                        boolean downLoad = !(!TextUtils.isEmpty(filePath) && new File(filePath).exists());
                        Applog.print(TAG + " VIEW_FROM_ME_IMAGE downLoad:" + downLoad + " message.getIsOnDownloading():" + message.getIsOnDownloading());
                        if (!downLoad) {
                            //打开图片预览
                            ArrayList imageList = getImageList(mChatMessages);
                            int currentIndex = imageList.indexOf(message);
                            ArrayList fileBeanList = getFileBeanList(imageList);
                            Bundle bundle = new Bundle();
                            bundle.putInt("key_currentindex", currentIndex);
                            bundle.putSerializable("key_datas", fileBeanList);
                            ModuleGalleryManager.galleryViewTransferService.openPhotosPreviewView((Activity) context, true, fileBeanList, currentIndex);
                        } else if (message.getIsOnDownloading() == 1) {
                            ToastUtils.showShortToastSafe(R.string.loading);
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                            }
                            if (is_group) {
                                downloadRoomPic(message, imageViewHolder.progressCircle, false);
                            } else {
                                downloadSinglePic(message, imageViewHolder.progressCircle, false);
                            }
                        }
                    }
                });
            } else if (viewType == 18 || viewType == 26) {
                // Burn image taps: with the file present and neither flag set, the preview screen
                // opens; otherwise the same loading toast or manual download as plain images.
                ImageViewHolder imageViewHolder = (ChatContentView.ImageViewHolder) contentViewHolder;
                imageViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (is_group) {
                            ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                        } else {
                            String domain = DomainUtil.checkDomain(message.getIbcdomain());
                            ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId,
                                    message.get_id(), true, domain);
                        }
                        String filePath = message.getFilePath();
                        boolean downLoad = !(!TextUtils.isEmpty(filePath) && new File(filePath).exists());
                        Applog.print(TAG + " VIEW_FROM_ME_FIRE_IMAGE downLoad:" + downLoad + " message.getIsOnDownloading():" + message.getIsOnDownloading());
                        if (!downLoad) {
                            //判断阅后即焚状态
                            if (message.getNeedfire() == 1 || message.getMyneedfire() == 1) {
                                return;
                            }
                            //跳转到阅后即焚图片的预览界面
                            Intent intent = new Intent(mContext, ChatFireImagePreviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("message_path", message.getFilePath());
                            bundle.putString("friend_id", mToUserId);
                            bundle.putString("message_domain", message.getIbcdomain());
                            bundle.putInt("message_fire", message.getNeedfire());
                            bundle.putString("packet_id", message.getPacketId());
                            bundle.putBoolean("message_group", is_group);
                            bundle.putBoolean("message_mysend", message.isMySend());
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        } else if (message.getIsOnDownloading() == 1) {
                            ToastUtils.showShortToastSafe(R.string.loading);
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (imageViewHolder.progressCircle != null) {
                                imageViewHolder.progressCircle.setVisibility(View.VISIBLE);
                            }
                            if (is_group) {
                                downloadRoomPic(message, imageViewHolder.progressCircle, false);
                            } else {
                                downloadSinglePic(message, imageViewHolder.progressCircle, false);
                            }
                        }
                    }
                });
            } else if (viewType == 6 || viewType == 12) {
                // Video taps mark incoming unread videos read, then play the local file with a
                // watermark, toast while downloading, or start a manual download.
                VideoViewHolder videoViewHolder = (ChatContentView.VideoViewHolder) contentViewHolder;
                videoViewHolder.chat_warp_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (videoViewHolder.unread_img_view != null) {
                                videoViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        String filePath = message.getFilePath();
                        boolean downLoad = !(!TextUtils.isEmpty(filePath) && new File(filePath).exists());
                        Applog.print(TAG + " VIEW_FROM_ME_VIDEO downLoad:" + downLoad + " message.getIsOnDownloading():" + message.getIsOnDownloading());
                        if (!downLoad) {
                            Intent intent = new Intent(mContext, VideoPlayActivity.class);
                            // The player gets content and path as a FileBean and is told to add a
                            // watermark.
                            intent.putExtra("fileBean", new FileBean(message.getContent(), message.getFilePath()));
                            intent.putExtra("add_waterMark", true);
                            mContext.startActivity(intent);
                        } else {
                            if (message.getIsOnDownloading() == 1) {
                                ToastUtils.showLongToast(R.string.loading);
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                }
                                if (is_group) {
                                    downloadRoomVideo(message, videoViewHolder.video_progressCircle, false);
                                } else {
                                    downloadSingleVideo(message, videoViewHolder.video_progressCircle, false);
                                }
                            }
                        }
                    }
                });
            } else if (viewType == 30 || viewType == 22) {
                // Burn video taps play only when needfire and myneedfire are both not 1, passing
                // the flags the player needs; a missing file downloads like a plain video.
                VideoViewHolder videoViewHolder = (ChatContentView.VideoViewHolder) contentViewHolder;
                videoViewHolder.chat_warp_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (videoViewHolder.unread_img_view != null) {
                                videoViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        String filePath = message.getFilePath();
                        boolean downLoad = !(!TextUtils.isEmpty(filePath) && new File(filePath).exists());
                        Applog.print(TAG + " VIEW_TO_ME_FIRE_VIDEO downLoad:" + downLoad + " message.getIsOnDownloading():" + message.getIsOnDownloading());
                        if (!downLoad) {
                            //判断阅后即焚状态
                            if (message.getNeedfire() != 1 && message.getMyneedfire() != 1) {
                                //阅后即焚视频消息,默认加水印
                                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("fileBean", new FileBean(message.getContent(), message.getFilePath()));
                                bundle.putBoolean("is_mysend", message.isMySend());
                                bundle.putString("friend_id", mToUserId);
                                bundle.putString("message_domain", message.getIbcdomain());
                                bundle.putString("packet_id", message.getPacketId());
                                // Flags go both into the bundle and as direct extras; putExtras
                                // then merges the bundle into the same intent.
                                intent.putExtra("message_group", is_group);
                                intent.putExtra("message_fire", 1);
                                intent.putExtra("message_mysend", message.isMySend());
                                intent.putExtra("add_waterMark", true);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        } else {
                            if (message.getIsOnDownloading() == 1) {
                                ToastUtils.showLongToast(R.string.loading);
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.VISIBLE);
                                }
                                if (is_group) {
                                    downloadRoomVideo(message, videoViewHolder.video_progressCircle, false);
                                } else {
                                    downloadSingleVideo(message, videoViewHolder.video_progressCircle, false);
                                }
                            }
                        }
                    }
                });
            } else if (viewType == 13 || viewType == 14) {
                // File taps mark incoming unread files read, then download when missing, toast if
                // already downloading, or open the preview; the host is cast to ChatActivity.
                FileViewHolder fileViewHolder = (ChatContentView.FileViewHolder) contentViewHolder;
                fileViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (fileViewHolder.unread_img_view != null) {
                                fileViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        String filePath = message.getFilePath();
                        String myFile = null;
                        if (filePath != null) {
                            myFile = filePath.substring(
                                    filePath.lastIndexOf("/") + 1).toLowerCase();
                        }
                        boolean downLoad = TextUtils.isEmpty(filePath) || !new File(filePath).exists();
                        Applog.print(TAG + " VIEW_FROM_ME_FILE downLoad:" + downLoad + " message.getIsOnDownloading():" + message.getIsOnDownloading());
                        if (downLoad) {
                            if (message.getIsOnDownloading() == 1) {
                                ToastUtils.showLongToast(R.string.loading);
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.VISIBLE);
                                }
                                if (is_group) {
                                    downloadRoomFile(message, fileViewHolder.chat_file_download, false);
                                } else {
                                    downloadSingleFile(message, fileViewHolder.chat_file_download, false);
                                }
                            }
                        } else {
                            FilePreviewUtil.openFilePreviewView(new FileBean(message.getContent(), message.getFilePath()), (ChatActivity) context);
                        }
                    }
                });
            } else if (viewType == 16 || viewType == 15) {
                // Card taps open the login user's own info screen when the card's id and domain
                // match the login user, a friend's info screen when the friend is known, or a
                // basic info screen built from the card's fields. Content without ':' does
                // nothing.
                CardViewHolder cardViewHolder = (ChatContentView.CardViewHolder) contentViewHolder;
                cardViewHolder.relativeLayout.setOnClickListener(new ClickProxy(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!message.isMySend() && !message.isRead()) {
                            message.setRead(true);
                            if (is_group) {
                                ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                            } else {
                                String domain = DomainUtil.checkDomain(message.getIbcdomain());
                                ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                            }
                            if (cardViewHolder.unread_img_view != null) {
                                cardViewHolder.unread_img_view.setVisibility(View.GONE);
                            }
                        }
                        //名片内容为 名字:域:电话
                        if (message.getContent().contains(":")) {
                            String[] cardInfo = message.getContent().split(":");
                            String cardDomain = "";
                            String cardPhone = "";
                            String cardName = "";
                            if (cardInfo.length > 2) {
                                cardName = cardInfo[0];
                                cardDomain = cardInfo[1];
                                cardPhone = cardInfo[2];
                            }
                            if (ModuleIMManager.imUserConfig.loginUser.getUserId().equals(message.getObjectId())
                                    && ModuleIMManager.imUserConfig.loginUser.getDomain().equals(cardDomain)) {
                                //自己的名片
                                if (UIRouterManager.userViewTransferService != null) {
                                    UIRouterManager.userViewTransferService.transferToInfoView((ChatActivity) context);
                                }
                            } else {
                                Friend friendCard = FriendDao.getInstance().getFriend(message.getObjectId(), cardDomain);
                                if (friendCard != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", friendCard);
                                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView((ChatActivity) context, bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    User user = new User();
                                    user.setUserId(message.getObjectId());
                                    user.setDomain(cardDomain);
                                    user.setNickName(cardName);
                                    user.setTelephone(cardPhone);
                                    bundle.putSerializable("key_data", user);
                                    ModuleIMUIManager.imViewTransferService.transferToBaseinfoView((ChatActivity) context, bundle);
                                }
                            }
                        }
                    }
                }));
            } else if (viewType == 17 || viewType == 25) {
                // Burn text content is escaped once at bind time and handed to the preview on the
                // DoubleClickHelper action, unless needfire or myneedfire is 1.
                TextViewHolder textViewHolder = (ChatContentView.TextViewHolder) contentViewHolder;
                String fireContent = StringUtils.replaceSpecialChar(message.getContent());
                DoubleClickHelper.click(textViewHolder.chat_warp_fire_text_view, (v) -> {
                    //判断阅后即焚状态
                    if (message.getNeedfire() == 1 || message.getMyneedfire() == 1) return;
                    Intent intent = new Intent(mContext, ChatFireTextPreviewActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("message_content", fireContent);
                    bundle2.putString("message_packetid", message.getPacketId());
                    bundle2.putString("message_friendid", mToUserId);
                    bundle2.putString("message_domain", message.getIbcdomain());
                    bundle2.putBoolean("message_group", is_group);
                    bundle2.putBoolean("message_mysend", message.isMySend());
                    intent.putExtras(bundle2);
                    mContext.startActivity(intent);
                });
            }
        }


        /**
         * Sizes the image or video thumbnail of the item: 170dp boxes for normal images,
         * 75dp x 170dp for long images.
         */
        private void fitStartImg(RecyclerView.ViewHolder holder, int position, int type) {
            // Sizes in pixels via dp2px. Normal pictures scale to fit a 170 dp box keeping aspect
            // ratio, even when smaller: at density 1, 400 by 200 and 100 by 50 both give 170 by
            // 85. Long pictures, ratio 3 or more, get 170 by 75 dp when wide or 75 by 170 dp when
            // tall and are center-cropped. Unknown sizes keep the full box with FIT_XY.
            Applog.systemOut(TAG + " getView fitStartImg: position" + position);
            Applog.info(TAG + " getView fitStartImg: position" + position);
            int defaultWidth = dp2px(170);
            int defaultHeight = dp2px(170);
            Applog.systemOut(TAG + " baseW:" + defaultWidth + " baseH:" + defaultHeight);
            Applog.info(TAG + " baseW:" + defaultWidth + " baseH:" + defaultHeight);

            int longImgWidth = dp2px(75);
            int longImgHeight = dp2px(170);

            Applog.systemOut(TAG + " longImgW:" + longImgWidth + " longImgH:" + longImgHeight);
            Applog.info(TAG + " longImgW:" + longImgWidth + " longImgH:" + longImgHeight);

            ChatMessage message = mChatMessages.get(position);
            String imageWidth = message.getImageWidth();
            String imageHeight = message.getImageHeight();
            float imageW = 0, imageH = 0;
            try {
                imageW = TextUtils.isEmpty(imageWidth) ? 0 : Float.parseFloat(imageWidth);
                imageH = TextUtils.isEmpty(imageHeight) ? 0 : Float.parseFloat(imageHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }


            Applog.systemOut(TAG + " imageWidth:" + imageW + " imageHeight:" + imageH);
            Applog.info(TAG + " imageWidth:" + imageW + " imageHeight:" + imageH);
            boolean longImg = isLongImg(imageW, imageH);
            Applog.systemOut(TAG + " fitStartImg isLongImg:" + longImg);
            Applog.info(TAG + " fitStartImg isLongImg:" + longImg);
            if (imageW != 0 && imageH != 0) {
                if (longImg) {//长图
                    if (imageW >= imageH) {
                        defaultWidth = longImgHeight;
                        defaultHeight = longImgWidth;
                    } else {
                        defaultWidth = longImgWidth;
                        defaultHeight = longImgHeight;
                    }

                } else {//原图
                    // The larger scale factor wins: its side fills 170 dp and the other side is
                    // divided by the same factor.
                    float scaleX = imageW / defaultWidth;
                    float scaleY = imageH / defaultHeight;
                    if (scaleX >= scaleY) {
                        defaultHeight = (int) (imageH / scaleX);
                    } else {
                        defaultWidth = (int) (imageW / scaleY);
                    }
                }
            }


            // view types 2 and 8 hold images, 6 and 12 hold videos
            if (type == 8 || type == 2) {
                ImageViewHolder holder1 = (ImageViewHolder) holder;
                ViewGroup.LayoutParams layoutParams = holder1.chat_image.getLayoutParams();
                layoutParams.width = defaultWidth;
                layoutParams.height = defaultHeight;
                holder1.chat_image.setLayoutParams(layoutParams);
                Applog.systemOut(TAG + " getView fitStartImg: position" + position + " holder.chat_image:" + holder1.chat_image.getScaleType());
                Applog.info(TAG + " getView fitStartImg: position" + position + " holder.chat_image:" + holder1.chat_image.getScaleType());
                ImageView.ScaleType scaleType;
                if (longImg) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }
                if (holder1.chat_image.getScaleType() != scaleType) {
                    holder1.chat_image.setScaleType(scaleType);
                }
            } else if (type == 12 || type == 6) {
                VideoViewHolder holder1 = (VideoViewHolder) holder;
                ViewGroup.LayoutParams layoutParams = holder1.chat_thumb.getLayoutParams();
                layoutParams.width = defaultWidth;
                layoutParams.height = defaultHeight;
                holder1.chat_thumb.setLayoutParams(layoutParams);
                Applog.systemOut(TAG + " getView fitStartImg: position" + position + " holder.chat_thumb:" + holder1.chat_thumb.getScaleType());
                Applog.info(TAG + " getView fitStartImg: position" + position + " holder.chat_thumb:" + holder1.chat_thumb.getScaleType());
                ImageView.ScaleType scaleType;
                if (longImg) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }
                if (holder1.chat_thumb.getScaleType() != scaleType) {
                    holder1.chat_thumb.setScaleType(scaleType);
                }
            }


        }

        /**
         * Converts dp to whole pixels with the display density, truncating: 170 dp at density 2.75
         * gives 467.
         */
        private int dp2px(int i) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getContext()
                    .getResources().getDisplayMetrics());
        }

        /**
         * Restores scale and alpha to 1 on every leaf view under the given one; ViewGroups
         * themselves are only walked, not reset.
         */
        private void reset(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup iv = (ViewGroup) view;
                for (int i = 0; i < iv.getChildCount(); i++) {
                    reset(iv.getChildAt(i));
                }
            } else {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
        }

        /**
         * Starts a burn row's removal: the delete event is posted at once, then the bubble's
         * grandparent, which must be a LinearLayout, slides a full width left when isOutgoing is
         * true or right otherwise, over 1200 ms.
         */
        private void burnExploseView(View parent, final int position, final String packetId, boolean isOutgoing) {
            Applog.print(TAG + " burnExploseView:" + packetId);
            MessageDeleteEvent.post(new MessageDeleteEvent(position, packetId));
            final LinearLayout iv = (LinearLayout) parent.getParent().getParent();
            // The distance is the current width, so a row not yet laid out, with width 0, does not
            // move.
            ObjectAnimator animator = ObjectAnimator.ofFloat(iv, "translationX", 0, isOutgoing ? -iv.getWidth() : iv.getWidth());
            animator.setDuration(1200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the slide the row jumps back to 0 with a zero-length animation before
                    // the end event is posted, so the recycled view does not stay off screen.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Applog.print(TAG + " burnExploseView onAnimationEnd:" + packetId);
                            ObjectAnimator.ofFloat(iv, "translationX", -iv.getWidth(), 0).setDuration(0).start();
                            MessageDeleteEndEvent.post(new MessageDeleteEndEvent(position, packetId));
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }

        /**
         * Installs the long-press menu. The touch listener only records coordinates and returns
         * false, so clicks still work; the long-press listener returns false too, so the press is
         * not reported as consumed.
         */
        private void setLongClickInterface(final ChatMessage message, View view, final int position, final ContentViewHolder contentViewHolder) {
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mRawX = event.getRawX();
                    mRawY = event.getRawY();
                    return false;
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!showPop) {
                        return false;
                    }
                    Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(40);
                    popupList = new PopupList(mContext);
                    // A new popup is built for each press with this message's entries, anchored at
                    // the recorded touch point.
                    popupList.showPopupListWindow(v, mRawX, mRawY, getPopupList(message), new PopupList.PopupListListener() {
                        @Override
                        public void onPopupListClick(View contextView, int index, String content) {
                            //复制号码
                            if (content.equals(getResources().getString(R.string.copynum))) {
                                // Entries are matched by their label strings from the same
                                // resources getPopupList used. Copy-number copies what checkNum
                                // extracted, run through the same span conversion as displayed
                                // text.
                                CharSequence text = ArrayUtils.checkNum(message.getContent());
                                text = HtmlUtils.transform200SpanString(text.toString().replaceAll("\n", "\r\n"), true);
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            } else if (content.equals(getResources().getString(R.string.callnum))) {
                                String msg = ArrayUtils.checkNum(message.getContent());
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // does not place the call.
                                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + msg.trim()));
                                mContext.startActivity(phoneIntent);
                            } else if (content.equals(getResources().getString(R.string.copy))) {
                                // Copy applies the same escaping and CRLF conversion as display,
                                // then lets the host react.
                                CharSequence text = message.getContent();
                                text = StringUtils.replaceSpecialChar(text.toString());
                                text = HtmlUtils.transform200SpanString(text.toString().replaceAll("\n", "\r\n"), true);
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                                if (mMessageEventListener != null) {
                                    mMessageEventListener.onMessageCopy();
                                }
                            } else if (content.equals(getResources().getString(R.string.instant))) {
                                mMessageEventListener.onInstantMessage(message);
                            } else if (content.equals(getResources().getString(R.string.more_select))) {
                                // Enters multi-select for every row, rebinds so checkboxes appear,
                                // then tells the host.
                                initoEditState(true);
                                notifyDataSetChanged();
                                mMessageEventListener.onMutilCheck();
                            } else if (content.equals(getResources().getString(R.string.sava))) {
                                saveToSDCard(message);
                            } else if (content.equals(getResources().getString(R.string.recommend))) {
                                String nickName = "";
                                String recommendMsgStr = "";
                                if (message.isMySend()) {
                                    nickName = getResources().getString(R.string.me);
                                    recommendMsgStr = "「" + nickName + ":" + message.getContent() + "」" + "\n- - - - - - - - - - - - - - -\n";
                                } else {
                                    // In single chats the test is on an empty string, so the name
                                    // always comes from the friend lookup, falling back to the
                                    // sender name.
                                    if (!TextUtils.isEmpty(is_group ? message.getFromUserName() : "")) {
                                        nickName = message.getFromUserName();
                                    } else {
                                        Friend friendById =
                                                FriendDao.getInstance().getFriend(message.getFromUserId(), message.getIbcdomain());
                                        if (friendById == null) {
                                            nickName = message.getFromUserName();
                                        } else {
                                            nickName = friendById.getShowName();
                                        }
                                    }
                                    recommendMsgStr = "「" + nickName + ":" + message.getContent() + "」" + "\n- - - - - - - - - - - - - - -\n";
                                }
                                mMessageEventListener.onRecommand(message);
                            }  //删除、阅后即焚
                            else if (content.equals(getResources().getString(R.string.delete))
                                    || content.equals(getResources().getString(R.string.chat_burn_rightnow))) {
                                // Both delete events are posted with zero delay, so they run after
                                // this popup callback returns; only a plain delete informs the
                                // listener.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDeleteEvent.post(new MessageDeleteEvent(position,
                                                message.getPacketId()));
                                        MessageDeleteEndEvent.post(new MessageDeleteEndEvent(position, message.getPacketId()));
                                    }
                                }, 0);
                                //只有普通删除才通知监听者
                                if (mMessageEventListener != null && content.equals(getResources().getString(R.string.delete))) {
                                    mMessageEventListener.onMessageDelete();
                                }
                            }
                            //撤回
                            else if (content.equals(getResources().getString(R.string.chat_revoke))) {
                                // Revoke is refused once the difference between
                                // DateUtil.sk_time_current_time() and timeSend exceeds 120: sent
                                // at 1000 and now 1121 gives 121 and a toast. Otherwise the revoke
                                // is sent with a flag that is true for single chats, and an event
                                // carries the text of own plain text rows so it can be re-edited.
                                long sendTime = message.getTimeSend();
                                long currentTime = DateUtil.sk_time_current_time();
                                long consume_time = currentTime - sendTime;
                                if (consume_time > 120) {
                                    ToastUtils.showLongToastSafe(getResources().getString(R.string.two_minutes_limit));
                                } else {
                                    ModuleIMManager.specialMessageService.sendMessageRevoke(mToUserId, message.getPacketId(),
                                            !is_group);
                                    String revokedText =
                                            getItemViewType(position) == 1 ? message.getContent() :
                                                    null;
                                    MessageHadRevokedSenderEvent.post(new MessageHadRevokedSenderEvent(message.getPacketId(),
                                            message.getIbcdomain(), mToUserId, is_group, revokedText));
                                }
                                // The listener is told and asked for focus even when the revoke
                                // was refused.
                                if (mMessageEventListener != null) {
                                    mMessageEventListener.onRevokeClick();
                                    mMessageEventListener.requestFocus();
                                }
                            } else if (content.equals(getResources().getString(R.string.decrypt))
                                    || content.equals(getResources().getString(R.string.look_over))) { //解密\  解密后 查看 文件
                                // Types 6, 3, 2 and 9 take this branch, so the later text branch
                                // only sees 1 and 8. Decryption uses mToUserId in groups and the
                                // login user's telephone in single chats; a non-empty result
                                // updates content and database and clears the flag, an empty one
                                // shows a toast.
                                boolean isGroup = is_group;
                                int type = message.getType();
                                if (type == 6 || type == 3 || type == 2 || type == 9) {
                                    String filePath = message.getFilePath();
                                    File temp = new File(filePath);
                                    String fileName = temp.getName();
                                    if (message.getIsDecrypted() == 1) {
                                        if (isGroup) {
                                            String roomName = mToUserId;
                                            String cms = message.getContent();
                                            cms = EngineUtils.getInstance().decryptCms(roomName, cms);
                                            if (!TextUtils.isEmpty(cms)) {
                                                message.setContent(cms);
                                                message.setIsDecrypted(0);
                                                ChatMessageDao.getInstance().updateMuchMessageContent(mToUserId, message.get_id(), cms
                                                        , 0);
                                            } else {
                                                ToastUtils.showShortToastSafe(com.galvenia.modulefileexplorer.R.string.toast_decry_fail);
                                            }
                                        } else {
                                            String mIMUserName = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                                            Applog.info("------reDecrypt 11 cms:  " + message.getContent()
                                                    + "------");
                                            String cms = message.getContent();
                                            cms = EngineUtils.getInstance().decryptCms(mIMUserName, cms);
                                            if (!TextUtils.isEmpty(cms)) {
                                                message.setContent(cms);
                                                message.setIsDecrypted(0);
                                                ChatMessageDao.getInstance().updateSingleMessageContent(mToUserId, message.get_id(),
                                                        cms, message.getIbcdomain(), 0);
                                            } else {
                                                ToastUtils.showShortToastSafe(com.galvenia.modulefileexplorer.R.string.toast_decry_fail);
                                            }
                                        }
                                    } else {
                                        ToastUtils.showLongToast(context.getResources().getString(R.string.normal_file_not_need_decry));
                                    }
                                    boolean isExists = !TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists();
                                    // After decrypting, an incoming file, image or video that is
                                    // neither on disk nor downloading is downloaded manually
                                    // through the row's hint view; voice has no case here.
                                    if (message.getIsOnDownloading() == 0 && !isExists && !message.isMySend()) {
                                        switch (type) {
                                            case 9:
                                                FileViewHolder contentHolder = (FileViewHolder) contentViewHolder;
                                                if (is_group) {
                                                    downloadRoomFile(message, contentHolder.chat_file_download, false);
                                                } else {
                                                    downloadSingleFile(message, contentHolder.chat_file_download, false);
                                                }
                                                break;
                                            case 2:
                                                ImageViewHolder imageViewHolder = (ImageViewHolder) contentViewHolder;
                                                if (is_group) {
                                                    downloadRoomPic(message, imageViewHolder.progressCircle, false);
                                                } else {
                                                    downloadSinglePic(message, imageViewHolder.progressCircle, false);
                                                }
                                                break;
                                            case 6:
                                                VideoViewHolder videoViewHolder = (VideoViewHolder) contentViewHolder;
                                                if (is_group) {
                                                    downloadRoomVideo(message, videoViewHolder.video_progressCircle, false);
                                                } else {
                                                    downloadSingleVideo(message, videoViewHolder.video_progressCircle, false);
                                                }
                                                break;
                                        }
                                    }
                                } else if (type == 1 || type == 8 || type == 3) {
                                    // Text and cards rebind after a successful decrypt so the
                                    // plain text replaces the hint, and the conversation's last
                                    // message is refreshed even when decryption failed.
                                    if (message.getIsDecrypted() == 1) {
                                        if (isGroup) {
                                            String roomName = mToUserId;
                                            String cms = message.getContent();
                                            cms = EngineUtils.getInstance().decryptCms(roomName, cms);
                                            if (!TextUtils.isEmpty(cms)) {
                                                message.setContent(cms);
                                                message.setIsDecrypted(0);
                                                notifyDataSetChanged();
                                                ChatMessageDao.getInstance().updateMuchMessageContent(mToUserId, message.get_id(), cms
                                                        , 0);
                                            } else {
                                                ToastUtils.showShortToastSafe(com.galvenia.modulefileexplorer.R.string.toast_decry_fail);
                                            }
                                        } else {
                                            String mIMUserName = ModuleIMManager.imUserConfig.loginUser.getTelephone();
                                            String cms = message.getContent();
                                            Applog.info("------reDecrypt 22 cms:  " + cms
                                                    + "------");
                                            cms = EngineUtils.getInstance().decryptCms(mIMUserName, cms);
                                            if (!TextUtils.isEmpty(cms)) {
                                                message.setContent(cms);
                                                message.setIsDecrypted(0);
                                                notifyDataSetChanged();
                                                ChatMessageDao.getInstance().updateSingleMessageContent(mToUserId, message.get_id(),
                                                        cms, message.getIbcdomain(), 0);
                                            } else {
                                                ToastUtils.showShortToastSafe(com.galvenia.modulefileexplorer.R.string.toast_decry_fail);
                                            }
                                        }
                                        FriendDao.getInstance().updateLastChatMessage(mToUserId, message, isGroup, false, false);
                                    } else {
                                        ToastUtils.showLongToast(context.getResources().getString(R.string.normal_file_not_need_decry));
                                    }
                                }
                            }
                        }

                        // Always allows the popup to show.
                        @Override
                        public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                            return true;
                        }
                    });
                    return false;
                }
            });
        }

        /**
         * Item ids are positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
