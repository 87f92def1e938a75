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

/**
 * The chat message list. It also handles voice playback and uses the proximity sensor to move
 * audio between the loudspeaker and the earpiece.
 */
public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange,SensorEventListener {

    private static final String TAG = ChatContentView.class.getSimpleName();


    private PopupList popupList;
    private List<String> mPopupItemList;
    public VoicePlayer mVoicePlayer;
    private AudioManager audioManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Handler mHandler = new Handler();
    public boolean isEditState = false;
    private boolean isAutoDownlodPic = false;
    private boolean isAutoDownloadVideo = false;
    private boolean isAutoDownloadFile = false;

    /**
     * This field is static, so all instances share it, and each init overwrites it with the
     * current login user's id, or "" when no user is configured.
     */
    public static String mLoginUserId = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getUserId():"";
    private String mLoginNickName;
    private String mToUserId;
    private String mRoomId;
    private String reallyRoomId;
    private String mRoomNickName;
    private Friend friend;

    private Context context = null;
    private boolean is_group = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private ChatContentAdapter mChatContentAdapter;
    private List<ChatMessage> mChatMessages;
    private long mCurTime;
    private long mLastTime;
    /**
     * These defaults apply until setImageMaxWidth and setImageMaxHeight are called.
     */
    private int mMaxWidth = 100;
    private int mMaxHeight = 200;
    /**
     * -1 means no voice is playing. Any other value is the _id of the message being played.
     */
    private long mPlayVoiceId = -1;
    private VoiceViewHolder mPlayVoiceViewHolder;

    private boolean isScrollowTop = false;
    private boolean isHadScrollowTop = false;

    String[] fileTypes = new String[]{"doc","docx","pdf","ppt","pptx","rar","xls","xlsx","txt"};

    private MessageEventListener mMessageEventListener;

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
        // When ChannelUtil.isLoadWebView is true, playback is stopped through
        // mMessageEventListener, so the listener must be set first. Otherwise the local
        // VoicePlayer is stopped.
        if (ChannelUtil.isLoadWebView) {
            mMessageEventListener.stopPlayAudio();
        } else {
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }
        }
    }

    public void setFriend(Friend friend ){
        this.friend = friend;
    }

    public void setRoomNickName(String roomNickName){
        this.mRoomNickName = roomNickName;
    }
    public void setRoomId(String linkId){
        this.mRoomId = linkId;
    }

    public void setReallyRoomId(String linkId){
        this.reallyRoomId = linkId;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mVoicePlayer = new VoicePlayer();
        mVoicePlayer.setOnMediaStateChangeListener(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // While this lock is held, the screen turns off when the proximity sensor reports near. It
        // is acquired in setScreenOff and released in setScreenOn.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        mLoginUserId = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getUserId():"";
        mLoginNickName = ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null?ModuleIMManager.imUserConfig.loginUser.getNickName():"";
        isAutoDownlodPic = IMUserSpUtil.getInstanse().getAutoDownloadPic();
        isAutoDownloadVideo = IMUserSpUtil.getInstanse().getAutoDownloadVideo();
        isAutoDownloadFile = IMUserSpUtil.getInstanse().getAutoDownloadFile();

    }

    private SensorManager sensorManager;
    private Sensor sensor;

    public void  registerProximitySensorListener() {
        // The first call looks up the default proximity sensor. Later calls register the same
        // sensor again after an unregister.
        if(sensorManager == null) {
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterProximitySensorListener() {
        if(sensorManager!=null){
            sensorManager.unregisterListener(this);
        }
    }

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
     * Each call creates a new adapter. The list is held by reference, so later changes the caller
     * makes to it appear after a notify.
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

    public void notifyDataSetInvalidated(final boolean isScrollToEnd) {
        // Does nothing until setData has created the adapter.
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

    public void scrollToBottom() {
        // With no data set there is nothing to scroll to. Otherwise it scrolls to the last index.
        if(mChatMessages==null){
            return;
        }
        scrollToPosition(mChatMessages.size()-1);
    }

    public void updateDatas(int pos){
        // Requires setData to have been called first, because the adapter is used without a null
        // check.
        mChatContentAdapter.notifyDataSetChanged();
        scrollToPosition(pos);
        Applog.systemOut("-------updateDatas---- "+pos);
    }

    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
    }

    /**
     * Defaults to true until setShowPop changes it.
     */
    private boolean showPop = true;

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
        // An empty, zero or unparseable side leaves that value at 0, so the image is not counted
        // as long. If the width parses and the height throws, the height stays 0.
        if (imgWidth != 0 && imgHeight != 0) {
            // The longer side divided by the shorter must be at least 3, in either orientation.
            // For example, 300 x 1000 gives 3.33 and is long, while 400 x 1000 gives 2.5 and is
            // not.
            return imgWidth >= imgHeight ? imgWidth / imgHeight >= 3.0F : imgHeight / imgWidth >= 3.0F;
        } else {
            return false;
        }
    }

    /**
     * 获取列表
     */
    private List<String> getPopupList(ChatMessage chatMessage) {
        int type = chatMessage.getType();
        String mesageContent = chatMessage.getContent();
        boolean isMySend = chatMessage.isMySend();

        // A single list is reused and cleared on every call. A list returned earlier changes when
        // the next message is long-pressed, so callers must not keep it.
        if (mPopupItemList == null) {
            mPopupItemList = new ArrayList<String>();
        } else {
            mPopupItemList.clear();
        }

        switch (type) {
            case 1:
                // When ArrayUtils.checkNum returns a non-empty result for the content, only the
                // copy-number and call-number items are offered.
                if(TextUtils.isEmpty(ArrayUtils.checkNum(mesageContent))) {

                    // Revoke is offered only on the sender's own messages whose message state is
                    // 1.
                    if (isMySend && chatMessage.getMessageState() == 1) {//撤回
                        mPopupItemList.add(getResources().getString(R.string.chat_revoke));
                    }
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
                // Instant forwarding is offered only when the message's file exists at its local
                // path.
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
                if(FileUtils.isFileExists(chatMessage.getFilePath())){
                    mPopupItemList.add(getResources().getString(R.string.decrypt));//加解密
                }

                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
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
            case 1001:
                mPopupItemList.add(getResources().getString(R.string.delete));//删除
                mPopupItemList.add(getResources().getString(R.string.more_select));//多选
                break;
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
                // For this type, instant forwarding is listed after multi-select, not before it as
                // in the other cases.
                if(FileUtils.isFileExists(chatMessage.getFilePath())) {
                    mPopupItemList.add(getResources().getString(R.string.instant));//即时转发
                }
                mPopupItemList.add(getResources().getString(R.string.sava));//保存
                break;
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
            // Types not listed here get an empty list.
            default:
                break;
        }

        return mPopupItemList;
    }


    private ArrayList<ChatMessage> getImageList(List<ChatMessage> chatMessages) {
        ArrayList<ChatMessage> mImageList = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            // Keeps only type 2 messages, in their list order.
            if (chatMessage.getType() == 2) {
                mImageList.add(chatMessage);
            }
        }
        return mImageList;
    }

    private ArrayList<FileBean> getFileBeanList(List<ChatMessage> chatMessages) {
        ArrayList<FileBean> mFileBeans = new ArrayList<>();
        // One FileBean per message with no filtering by type. The content and file path are passed
        // as given.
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
        // Same rule as reset: with isLoadWebView the listener must be non-null.
        if(ChannelUtil.isLoadWebView){
            mMessageEventListener.stopPlayAudio();
        }else {
            if (mVoicePlayer != null) {
                mVoicePlayer.stop();
            }
        }
    }

    private static final float PROXIMITY_THRESHOLD = 5.0f;
    private boolean lastActive = false; // 一次有效的接近感应动作，只触发一次
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 耳机打开，不处理
        if(audioManager.isWiredHeadsetOn()){
            return;
        }
        float distance = event.values[0];
        // Near means a reading from 0 up to, but not including, 5 that is also below the sensor's
        // maximum range. A sensor whose maximum range is 5 and that reports only 0 or 5 therefore
        // gives near at 0 and far at 5. A sensor with a range of 1 that reports 1 when far is
        // never near.
        boolean active = distance >= 0.0 && distance < PROXIMITY_THRESHOLD && distance < event.sensor.getMaximumRange();
        // Only a change between near and far acts. Repeated readings of the same state do nothing,
        // so the wake lock is acquired and the audio mode switched once per approach.
        if (active != lastActive) {
            lastActive = active;
            Applog.systemOut("------active---- " + active+" "+mPlayVoiceId);
            if (active) {
                // 接近屏幕
                if(mPlayVoiceId!=-1){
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
                    // The message saved by play is replayed 1250 ms later, after the mode and
                    // speaker changes above. A later far event removes this callback before it
                    // runs.
                    mHandler.postDelayed(playVioceRunable,1250);
                }else {
                    // Drops any replay still pending from an earlier near event, so nothing starts
                    // playing after this point.
                    mHandler.removeCallbacks(playVioceRunable);
                    if(ChannelUtil.isLoadWebView){
                        mMessageEventListener.stopPlayAudio();
                    }else {
                        if (mVoicePlayer != null) {
                            mVoicePlayer.stop();
                        }
                    }
                    // The 300 ms delay runs the switch back to normal mode and the loudspeaker
                    // after the stop above.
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
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        wakeLock.acquire();

    }

    /**
     * 设置解锁屏幕
     */
    private void setScreenOn() {
        if (wakeLock != null) {
            // Reference counting is turned off before releasing, so one release frees the lock
            // even if setScreenOff acquired it more than once. The field is then nulled, and
            // setScreenOff creates a fresh lock next time.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private AnimationDrawable animationDrawable;
    /**
     * 播放语音
     */
    private void play(VoiceViewHolder voiceViewHolder, ChatMessage chatMessage, int position) {
        // These are kept so playVioceRunable can replay the same message after the proximity
        // sensor switches the output to the earpiece.
        tempChatMessage = chatMessage;
        tempPosition =position;

        // There are three cases: nothing playing starts this message, tapping the playing message
        // stops it, and tapping another message stops the old one and starts this one.
        if (mPlayVoiceId == -1) {
            try {
                // An exception from playVoice is logged and caught. The id and animation below
                // still switch to this message.
                playVoice(chatMessage,position);
            }catch (Exception e){
                LogFinalUtils.logForException(e);
                e.printStackTrace();
            }
            // 第一次播放
            mPlayVoiceId = chatMessage.get_id();

            voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
            voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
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

    private ChatMessage tempChatMessage = null;
    private int tempPosition = 0;

    private Runnable playVioceRunable  = new Runnable() {
        @Override
        public void run() {
            if(tempChatMessage!=null){
                playVoice(tempChatMessage,tempPosition);
            }
        }
    };

    @Override
    public void onFinishPlay() {
        // Resetting to -1 means later proximity events no longer trigger an earpiece replay.
        mPlayVoiceId = -1;
        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
           animationDrawable = (AnimationDrawable) mPlayVoiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.stop();
        }
        mPlayVoiceViewHolder = null;
    }

    public interface MessageEventListener {

        void playAudio(String url, VoicePlayer.OnVoicePlayState playState);
        void stopPlayAudio();
        // 转发
        void onInstantMessage(ChatMessage message);
        // 查看个人信息
        void onFriendAvatarClick(String friendUserId, String Name);
        void onFriendAvatarLongClick(String groupId, String name, boolean isGroup);
        void onMyAvatarClick();
        void onEmptyTouch();
        void onRevokeClick();
        void onMessageReaded(String  msgId);
        void onGroupMessageReaded(String roomId, String jid, ChatMessage chatMessage);

        void onMessageDelete();

        void requestFocus();

        void onMutilCheck();

        void onMessageCopy();

        void onRecommand(String file);

        void onRecommand(ChatMessage chatMessage);

        void revokedReEdit(String content);

        void onMessageLongClick(ChatMessage chatMessage);

        void onMessageClick(ChatMessage chatMessage);

        void onSendAgain(ChatMessage chatMessage);
    }

    /**
     * Static, so this map is shared by every instance of the view.
     */
    private static HashMap<Integer, Boolean> isSelected;
    static {
        isSelected = new HashMap<Integer, Boolean>();
    }

/**
 * 语音Item
 */
    class VoiceViewHolder extends ContentViewHolder {
        FrameLayout chat_firewrap_view;
        LinearLayout chat_warp_view;
        ImageView chat_voice_icon;
        TextView chat_voice_length;
        ImageView unread_img_view;
        ImageView chat_voice_anim;
        ProgressBar voice_progress;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
