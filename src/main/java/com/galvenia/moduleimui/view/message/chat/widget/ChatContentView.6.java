package com.galvenia.moduleimui.view.message.chat.widget;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.PopupList;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ArrayUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.MessageDeleteEndEvent;
import com.galvenia.moduleimui.event.MessageDeleteEvent;
import com.galvenia.moduleimui.event.MessageHadRevokedSenderEvent;
import com.galvenia.moduleimui.utils.StringUtils;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;

import java.io.File;

/**
 * A RecyclerView that shows chat messages, reacts to voice player state changes and listens to
 * sensor events.
 */
public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange, SensorEventListener {

    private String mToUserId;
    private Context mContext;
    private PopupList popupList;
    private Context context = null;
    private Friend friend;

    private MessageEventListener mMessageEventListener;
    private boolean is_group = false;
    /**
     * The handler is created on the thread that builds the view and posts work to that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    private boolean showPop = true;


    /**
     * Callbacks this view raises to its host through mMessageEventListener. Several calls check
     * the listener for null first.
     */
    public interface MessageEventListener {

        void onMessageClick(ChatMessage chatMessage);

        void onMessageLongClick(ChatMessage chatMessage);//点击长按事件

        void onMessageCopy();

        void onEmptyTouch();

        void onFriendAvatarClick(String friendUserId, String fromId);//点击他人头像

        void onFriendAvatarLongClick(String friendUserId, String fromId, boolean isRoom);//点击他人头像长按

        void onMyAvatarClick();//点击自己头像

        void playAudio(String packetId, VoicePlayer.OnVoicePlayState onVoicePlayState);

        void stopPlayAudio();

        void requestFocus();

        void onInstantMessage(ChatMessage chatMessage);//即时消息

        void onSendAgain(ChatMessage chatMessage);

        void onMutilCheck();//多选按钮

        void onMessageReaded(String packetId);

        void onGroupMessageReaded(String ibcDomain, String groupId, ChatMessage tempMessage);

        void onRecommand(String packetId);

        void onRecommand(ChatMessage message);

        void onRevokeClick();//消息撤回

        void revokedReEdit(String sendEditText);//撤回消息的重新编辑

        void onMessageDelete();//消息删除


    }

    /**
     * The base row holder binds the time, avatar, nickname and check box views. tv_status_msg,
     * progress and failed_img_view are not bound here.
     */
    abstract class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView time_tv;
        ImageView chat_head_iv;
        TextView nick_name;
        ImageView chat_check;
        TextView tv_status_msg;
        ProgressBar progress;
        ImageView failed_img_view;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            time_tv = itemView.findViewById(R.id.time_tv);
            chat_head_iv = (ImageView) itemView.findViewById(R.id.chat_head_iv);
            nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            chat_check = itemView.findViewById(R.id.chat_check);

        }
    }

    class ImageViewHolder extends ContentViewHolder {
        BubbleImageView chat_image;
        FrameLayout chat_warp_view;
        ProgressCircle progressCircle;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class VideoViewHolder extends ContentViewHolder {
        BubbleImageView chat_thumb;
        FrameLayout chat_warp_view;
        ImageView chat_to_fire_thumb;
        ProgressCircle video_progressCircle;

        ImageView unread_img_view;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FileViewHolder extends ContentViewHolder {
        ImageView chat_warp_file;
        TextView chat_file_name;
        TextView chat_file_download;
        TextView tvFileSize;
        View relativeLayout;
        ProgressBar file_progress;
        ImageView unread_img_view;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 对list入口进行统一封装的Adapter
     */
    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The last raw touch position is kept on the adapter and shared by all rows, so it always
         * holds the most recent touch on any row.
         */
        private float mRawX;
        private float mRawY;

        /**
         * Wires a row's touch and long-click handling. The message, position and holder captured
         * here are used later by the menu actions.
         */
        private void setLongClickInterface(final ChatMessage message, View view, final int position, final ContentViewHolder contentViewHolder) {
            // The touch listener records where the finger is so the popup opens at the press
            // point. It returns false so the touch keeps going and can still become a long click.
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
                    // When showPop is false, a long press shows no menu and no vibration.
                    if (!showPop) {
                        return false;
                    }
                    Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // A 40 ms vibration gives feedback that the menu is opening.
                    vib.vibrate(40);
                    // A new PopupList is made on every long press, and the field keeps only the
                    // latest one.
                    popupList = new PopupList(mContext);
                    popupList.showPopupListWindow(v, mRawX, mRawY, getPopupList(message), new PopupList.PopupListListener() {
                        @Override
                        public void onPopupListClick(View contextView, int index, String content) {
                            //复制号码
                            if (content.equals(getResources().getString(R.string.copynum))) {
                                CharSequence text = ArrayUtils.checkNum(message.getContent());
                                // Newlines become CRLF before span conversion, so the copied text
                                // keeps its line breaks.
                                text = HtmlUtils.transform200SpanString(text.toString().replaceAll("\n", "\r\n"), true);
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            } else if (content.equals(getResources().getString(R.string.callnum))) {
                                String msg = ArrayUtils.checkNum(message.getContent());
                                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + msg.trim()));
                                mContext.startActivity(phoneIntent);
                            } else if (content.equals(getResources().getString(R.string.copy))) {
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
                                // Edit state is switched on before the full redraw so every row is
                                // bound with its check box. The listener is told afterwards.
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
                                // A zero delay posts the delete events to run after this click
                                // handler returns. The delete event is always posted before the
                                // delete-end event, and both carry the adapter position and packet
                                // id captured when the long press was bound.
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
                                long sendTime = message.getTimeSend();
                                long currentTime = DateUtil.sk_time_current_time();
                                long consume_time = currentTime - sendTime;
                                // The elapsed time is compared with 120, the two-minute limit
                                // named by the toast, so timeSend and the current time must be in
                                // seconds. Sent at 1000 and now 1121 gives 121, which is refused;
                                // exactly 120 is still revoked.
                                if (consume_time > 120) {
                                    ToastUtils.showLongToastSafe(getResources().getString(R.string.two_minutes_limit));
                                } else {
                                    // The last argument is true for a one-to-one chat and false
                                    // for a group.
                                    ModuleIMManager.specialMessageService.sendMessageRevoke(mToUserId, message.getPacketId(),
                                            !is_group);
                                    // Only view type 1 keeps the revoked content, for re-editing.
                                    // Every other type sends null.
                                    String revokedText =
                                            getItemViewType(position) == 1 ? message.getContent() :
                                                    null;
                                    MessageHadRevokedSenderEvent.post(new MessageHadRevokedSenderEvent(message.getPacketId(),
                                            message.getIbcdomain(), mToUserId, is_group, revokedText));
                                }
                                // Both callbacks run whether or not the revoke was sent, including
                                // after the time-limit toast.
                                if (mMessageEventListener != null) {
                                    mMessageEventListener.onRevokeClick();
                                    mMessageEventListener.requestFocus();
                                }
                            } else if (content.equals(getResources().getString(R.string.decrypt))
                                    || content.equals(getResources().getString(R.string.look_over))) { //解密\  解密后 查看 文件
                                boolean isGroup = is_group;
                                int type = message.getType();
                                if (type == 6 || type == 3 || type == 2 || type == 9) {
                                    String filePath = message.getFilePath();
                                    File temp = new File(filePath);
                                    String fileName = temp.getName();
                                    // An isDecrypted value of 1 means the content still needs
                                    // decrypting. A successful decrypt sets it to 0 in memory and
                                    // in the database, so a second tap only shows the "no need to
                                    // decrypt" toast.
                                    if (message.getIsDecrypted() == 1) {
                                        if (isGroup) {
                                            // Group messages are decrypted with the room id as the
                                            // identity, while one-to-one messages use the
                                            // logged-in user's telephone.
                                            String roomName = mToUserId;
                                            String cms = message.getContent();
                                            cms = EngineUtils.getInstance().decryptCms(roomName, cms);
                                            // An empty result counts as a failed decrypt, and the
                                            // stored content is left as it was.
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
                                    // A download starts only when the file is not already
                                    // downloading, is missing on disk and was sent by someone
                                    // else. It runs after the decrypt step whether or not that
                                    // step succeeded.
                                    if (message.getIsOnDownloading() == 0 && !isExists && !message.isMySend()) {
                                        switch (type) {
                                            case 9:
                                                // Each cast relies on the row holder matching the
                                                // message type: 9 is a file row, 2 an image row and
                                                // 6 a video row. Type 3 has no case, so it never
                                                // starts a download here.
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
                                    if (message.getIsDecrypted() == 1) {
                                        if (isGroup) {
                                            String roomName = mToUserId;
                                            String cms = message.getContent();
                                            cms = EngineUtils.getInstance().decryptCms(roomName, cms);
                                            if (!TextUtils.isEmpty(cms)) {
                                                message.setContent(cms);
                                                message.setIsDecrypted(0);
                                                // The list is redrawn before the database write so
                                                // the row shows the plaintext straight away.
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
                                        // This refreshes the conversation's last-message preview
                                        // with the decrypted content. It runs even when decryption
                                        // failed.
                                        FriendDao.getInstance().updateLastChatMessage(mToUserId, message, isGroup, false, false);
                                    } else {
                                        ToastUtils.showLongToast(context.getResources().getString(R.string.normal_file_not_need_decry));
                                    }
                                }
                            }
                        }

                        @Override
                        public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                            // The popup is allowed for every row.
                            return true;
                        }
                    });
                    return false;
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
