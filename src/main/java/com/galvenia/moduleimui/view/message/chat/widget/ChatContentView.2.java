package com.galvenia.moduleimui.view.message.chat.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.AudioUtil;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.NetworkUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.downloadfile.DownloadFileExecutor;
import com.galvenia.moduleim.downloadfile.DownloadFileListener;
import com.galvenia.moduleim.downloadfile.DownloadFileRunnable;
import com.galvenia.moduleim.utils.BeanConverterUtils;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.FileIconUtil;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 自定义聊天内容 RecyclerView
public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange, SensorEventListener {

    private static final String TAG = ChatContentView.class.getSimpleName();

    private Context mContext;
    private List<ChatMessage> mChatMessages;
    private MessageEventListener mMessageEventListener;
    /**
     * Static, so it is shared by every instance. The download paths use it as the per-user folder.
     */
    public static String mLoginUserId;

    /*语音播放*/
    private AnimationDrawable animationDrawable;
    public VoicePlayer mVoicePlayer;
    private VoiceViewHolder mPlayVoiceViewHolder;
    /**
     * -1 means no voice message is playing.
     */
    private long mPlayVoiceId = -1L;

    /*adapter*/
    private ChatContentAdapter mChatContentAdapter;
    /*接收人*/
    private String mToUserId;
    /*群组*/
    private String mRoomId;

    private Context context = null;

    private boolean is_group = false;

    /**
     * This context is kept apart from mContext. It serves the Wi-Fi check and the progress string
     * in the download listener, while is_group decides which DAO update a finished download uses.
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
        // Playback failure puts the voice id back to -1, meaning nothing is playing, and stops the
        // animation on the holder that was playing.
        mPlayVoiceId = -1;
        if (mPlayVoiceViewHolder != null) {
            mPlayVoiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
            mPlayVoiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
            // The animation view's drawable must be an AnimationDrawable for this cast to succeed.
            animationDrawable = (AnimationDrawable) mPlayVoiceViewHolder.chat_voice_anim.getDrawable();
            animationDrawable.stop();
        }
        // The holder is cleared even when it was already null, so a second error skips the view
        // block.
        mPlayVoiceViewHolder = null;
    }

    private void playVoice(final ChatMessage message, final int position) {
        // Audio focus is taken here and given up in onFinishPlay on both playback paths.
        AudioUtil.muteAudioFocus(mContext, true); // true为获取焦点，false为释放
        // This flag chooses between playback through the listener and the local VoicePlayer. The
        // finish handling is the same in both branches, so a change to one must be repeated in the
        // other.
        if (ChannelUtil.isLoadWebView) {
            mMessageEventListener.playAudio(message.getContent(), new VoicePlayer.OnVoicePlayState() {
                @Override
                public void onFinishPlay() {
                    AudioUtil.muteAudioFocus(mContext, false); // true为获取焦点，false为释放
                    // When playback ends, only a received message that is older than the newest
                    // one in the list looks ahead. The scan runs from the index captured when
                    // playback started, picks the first later received unread voice (type 3), sets
                    // its fire flag to 1, refreshes, and stops. A sent message or the newest
                    // message does nothing further.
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
        } else {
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
        // The list is refreshed with state 0 before the message is handed back for sending, so the
        // row changes before the send starts.
        notifyDataSetInvalidated(false);
        /**************************重新发送**********************/
        mMessageEventListener.onSendAgain(message);
    }

    /**
     * One onClick(View) meets both ClickableSpan and OnClickListener and forwards it to the
     * wrapped listener.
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
            // Spans are drawn in the link colour without an underline.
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

        // The pattern is an optional literal "(86)" then an 11-digit mobile number. The prefixes
        // are 13x, 150-153, 155-159, 180-182 and 185-189, followed by 8 more digits. For example
        // "(86)13812345678" matches all 15 characters.
        String mobile_regex = "(\\(86\\))?(13[0-9]|15[0-35-9]|18[0125-9])\\d{8}";
        Pattern pattern = Pattern.compile(mobile_regex);
        Matcher matcher = pattern.matcher(message);
        SpannableString mSpan = new SpannableString(message);
        // Only the first match becomes clickable, because find() is called once. Later numbers in
        // the same text stay plain.
        if (matcher.find()) {
            mSpan.setSpan(new Clickable(mListener), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpan;
    }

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
            chat_time_tv = itemView.findViewById(R.id.chat_time_tv);
            tv_system_msg_title = itemView.findViewById(R.id.tv_system_msg_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            chat_time_tv = itemView.findViewById(R.id.chat_time_tv);
            chat_content_tv = itemView.findViewById(R.id.chat_content_tv);
        }
    }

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

            time_tv = itemView.findViewById(R.id.time_tv);
            chat_head_iv = itemView.findViewById(R.id.chat_head_iv);
            nick_name = itemView.findViewById(R.id.nick_name);
            chat_check = itemView.findViewById(R.id.chat_check);
        }
    }

    class CallViewHolder extends ContentViewHolder {
        TextView chat_text; // 音视频通话
        View ll_content; // content，用于设置长按事件

        public CallViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /*文字 VH*/
    class TextViewHolder extends ContentViewHolder {
        View chat_warp_view; // 聊天框 view
        FrameLayout chat_warp_fire_text_view; // 阅后即焚框 view
        TextView chat_text; // 文本 view
        View viewQuoteMessage; // 引用消息 view
        TextView tvQuoteContent; // 引用消息文本 view

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ImageViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view; // 聊天框 view
        BubbleImageView chat_image; // 图片 view
        ProgressCircle progressCircle; // right progress

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class VoiceViewHolder extends ContentViewHolder {
        LinearLayout chat_warp_view; // 聊天框 view
        ImageView chat_voice_icon; // 语音图标
        ProgressBar voice_progress;
        ImageView chat_voice_anim; // 语音图片动画
        TextView chat_voice_length; // 语音时长
        FrameLayout chat_firewrap_view;
        ImageView unread_img_view; // 未读状态

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class DefaultDownloadFileListenner implements DownloadFileListener {

        private ChatMessage message;
        private ProgressCircle progressCircle;
        private TextView textView;

        /**
         * The hint view is either a ProgressCircle or a TextView. Any other view leaves both
         * fields null, so the callbacks then update only the message fields.
         */
        public DefaultDownloadFileListenner(ChatMessage message, View progressView) {
            this.message = message;
            if (progressView instanceof ProgressCircle) {
                this.progressCircle = (ProgressCircle) progressView;
            } else if (progressView instanceof TextView) {
                this.textView = (TextView) progressView;
            }
        }

        @Override
        public void onSuccess(MMessage message, String localPath) {
            Applog.print(TAG + " DefaultDownloadFileListenner-------onSuccess---- " + localPath);
            this.message.setFilePath(localPath);
            this.message.setIsDownload(1);
            this.message.setIsOnDownloading(0);
            // Group and single chats are stored through different DAO calls. Both are keyed by
            // mToUserId and the message _id, and only the single update also passes the ibcdomain.
            if (is_group) {
                ChatMessageDao.getInstance().updateMuchMessageDownloadState(mToUserId, this.message.get_id(), this.message.getIsDownload(), localPath);
            } else {
                ChatMessageDao.getInstance().updateSingleMessageDownloadState(mToUserId, this.message.get_id(), this.message.getIsDownload(), localPath, this.message.getIbcdomain());
            }

            // Each view is touched only while its tag equals the downloading message's id. onStart
            // sets the tag from the packet id, so a holder rebound to another message keeps its
            // own state.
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

            // A full refresh follows a success so every holder rebinds from the updated message
            // fields.
            mChatContentAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStart(MMessage message) {
            // Starting a download clears the downloaded flag and both progress counters before any
            // progress arrives.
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

        @Override
        public void onFail(MMessage message) {
            Applog.print(TAG + " DefaultDownloadFileListenner-------onFail---- " + message);
            // A failure clears both flags, so the message reads as neither downloaded nor
            // downloading. The progress circle is left as it was.
            this.message.setIsDownload(0);
            this.message.setIsOnDownloading(0);

            if (textView != null && textView.getTag() != null && textView.getTag() instanceof String) {
                String tag = (String) textView.getTag();
                if (message.getMessageId().equals(tag)) {
                    textView.setText(R.string.load_fail);
                }
            }
        }

        @Override
        public void onProgress(MMessage message, long current, long max) {
            this.message.setCurrentProgress(current);
            this.message.setMaxProgress(max);
            if (progressCircle != null && progressCircle.getTag() != null && progressCircle.getTag() instanceof String) {
                String tag = (String) progressCircle.getTag();
                if (message.getMessageId().equals(tag)) {
                    // Both progress values are cast to int for the circle.
                    progressCircle.setProgress((int) current, (int) max);
                }
            }

            if (textView != null && textView.getTag() != null && textView.getTag() instanceof String) {
                String tag = (String) textView.getTag();
                if (message.getMessageId().equals(tag)) {
                    // The percentage uses integer division on longs, so 512 of 2048 bytes shows
                    // 25% and any fraction rounds down.
                    textView.setText(context.getResources().getString(R.string.load_progress) + (int) (current * 100 / max) + "%");
                }
            }
        }
    }

    private boolean isAutoDownlodPic = false; // 自动下载图片
    private boolean isAutoDownloadVideo = false; // 自动下载视频
    private boolean isAutoDownloadFile = false; // 自动下载文件

    // 下载 room 图片
    private void downloadRoomPic(ChatMessage message, View hintView, boolean isAuto) {
        boolean isDownloadImmediately = true;

        // Only an automatic request with the auto flag on and no Wi-Fi is skipped. A manual
        // request (isAuto false) always downloads.
        if (isAuto && isAutoDownlodPic && !NetworkUtil.isWifi(context)) {
            isDownloadImmediately = false;
        }

        if (isDownloadImmediately) {
            // Room files go under app dir / login user / room id / Pictures, and the room id is
            // passed to the runnable. The single-chat versions use the sender's id as the folder
            // and pass null instead.
            String filePath = AppDirUtils.getAppFilePath(mContext) + File.separator + mLoginUserId
                    + File.separator + mRoomId + File.separator + Environment.DIRECTORY_PICTURES;
            DownloadFileExecutor.execute(new DownloadFileRunnable(BeanConverterUtils.converTo(message, true),
                    mRoomId, filePath, new DefaultDownloadFileListenner(message, hintView)));
        }
    }

    // 下载 single 图片
    private void downloadSinglePic(ChatMessage message, View hintView, boolean isAuto) {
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
        // The file work runs on a pool thread, which is why the toasts go through the Safe
        // variants.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = chatMessage.getFilePath();
                // When the local copy is missing, the user gets a toast and nothing is written.
                if (!new File(filePath).exists()) {
                    ToastUtils.showShortToastSafe(R.string.unloaded);
                    return;
                }
                String fileName;
                // The saved name is the current time plus the original extension. For example
                // ".../a.pdf" becomes "<time>.pdf", and a path with no suffix gets the time alone.
                if (TextUtils.isEmpty(FileIconUtil.getFileSuffix(filePath))) {
                    fileName = "" + DateUtil.getRealTime();
                } else {
                    fileName = DateUtil.getRealTime() + filePath.substring(filePath.lastIndexOf("."));
                }
                String savePath = AppDirUtils.getAppDownloadFilesPath(mContext) + File.separator + fileName;
                File file = new File(savePath);
                // Creates the download folder on first use so the decrypted copy has somewhere to
                // be written.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Writes a decrypted copy to savePath. The stored file at filePath is left as it
                // is.
                SecurityFileUtil.getDecrtptSystemFile(filePath, savePath);
                ToastUtils.showLongToastSafe(getResources().getString(R.string.toast_save_success)
                        + ":" + getResources().getString(R.string.mine) + "/"
                        + getResources().getString(R.string.download_record) + "/" + fileName);
            }
        });
    }

    // 宽高之比达到 3 倍即为长图
    private boolean isLongImg(float width, float height) {
        // A zero side returns false before any division happens. With the ratio taken larger over
        // smaller, 300x1000 gives 3.33 and counts as long, while 300x800 gives 2.67 and does not.
        if (width != 0 && height != 0) {
            return width >= height ? width / height >= 3 : height / width >= 3;
        }
        return false;
    }

    /* VH 文件 */
    class FileViewHolder extends ContentViewHolder {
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
        FrameLayout chat_warp_view; // 视频 warp
        BubbleImageView chat_thumb; // 视频缩略图
        ProgressCircle video_progressCircle; // 右上角进度 view
        ImageView chat_to_fire_thumb; // 阅后即焚图标
        ImageView unread_img_view; // 未读标识 view

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These values are the RecyclerView view types and must stay distinct, because holders are
         * recycled by type. The numbering has gaps.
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
            // A null message list counts as empty.
            return mChatMessages == null ? 0 : mChatMessages.size();
        }

        public Object getItem(int position) {
            // This returns the position itself, not the ChatMessage at that position.
            return position;
        }

        private float mRawX;
        private float mRawY;
    }

}
