package com.galvenia.moduleimui.view.message.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ClickProxy;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.DoubleClickHelper;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.GifHelper;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.librarycommonui.webview.WebViewActivity;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.glide.Picture;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.SystemMessageBean;
import com.galvenia.moduleim.uploadfile.ThumburlManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.utils.FileIconUtil;
import com.galvenia.moduleimui.utils.FilePreviewUtil;
import com.galvenia.moduleimui.utils.StringUtils;
import com.galvenia.moduleimui.view.message.chat.ChatActivity;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireImagePreviewActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireTextPreviewActivity;
import com.galvenia.moduleimui.view.message.chat.fireview.ChatFireVoicePreviewActivity;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;
import com.galvenia.moduleimui.view.message.chat.util.VoiceUiUtil;
import com.galvenia.moduleimui.view.message.chat.video.VideoPlayActivity;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView that draws one conversation, single or group. It keeps the playing voice row and
 * edit-mode state that the adapter reads during each bind.
 */
public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange, SensorEventListener {
    private static final String TAG;

    private List<ChatMessage> mChatMessages;
    private Context context = null;
    private String mToUserId;
    private boolean is_group = false;
    private String mRoomId;
    private String reallyRoomId;
    private MessageEventListener mMessageEventListener;
    /**
     * This map is static, so it is shared by every instance of this view.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * The logged-in user id is static and public. It is compared against sender ids when binding
     * rows.
     */
    public static String mLoginUserId;
    /**
     * This holds the id of the voice message now playing, or -1 when none is.
     */
    private long mPlayVoiceId = -1l;
    private ChatContentView.VoiceViewHolder mPlayVoiceViewHolder;
    /**
     * When true, rows show selection checkboxes, except view types 17 to 30.
     */
    public boolean isEditState = false;
    private Friend friend;
    private Context mContext;

    class CardViewHolder extends ContentViewHolder {
        ProgressBar card_progress;
        TextView chat_person_name;
        TextView chat_person_phone;
        ImageView chat_warp_head;
        View relativeLayout;
        ImageView unread_img_view;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FileViewHolder extends ContentViewHolder {
        TextView chat_file_download;
        TextView chat_file_name;
        ImageView chat_warp_file;
        ProgressBar file_progress;
        View relativeLayout;
        TextView tvFileSize;
        ImageView unread_img_view;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class VideoViewHolder extends ContentViewHolder {
        BubbleImageView chat_thumb;
        ImageView chat_to_fire_thumb;
        FrameLayout chat_warp_view;
        ImageView unread_img_view;
        ProgressCircle video_progressCircle;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class VoiceViewHolder extends ContentViewHolder {
        FrameLayout chat_firewrap_view;
        ImageView chat_voice_anim;
        ImageView chat_voice_icon;
        TextView chat_voice_length;
        LinearLayout chat_warp_view;
        ImageView unread_img_view;
        ProgressBar voice_progress;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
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

    class CallViewHolder extends ContentViewHolder {
        TextView chat_text;
        View ll_content;

        public CallViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class TextViewHolder extends ContentViewHolder {
        TextView chat_text;
        FrameLayout chat_warp_fire_text_view;
        View chat_warp_view;
        TextView tvQuoteContent;
        View viewQuoteMessage;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Base holder for every content row, holding the time label, avatar, sender name and selection
     * check. The constructor finds only these four views.
     */
    abstract class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView failed_img_view;
        ProgressBar progress;
        TextView tv_status_msg;
        TextView time_tv;
        ImageView chat_head_iv;
        TextView nick_name;
        ImageView chat_check;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            chat_head_iv = (ImageView) itemView.findViewById(R.id.chat_head_iv);
            nick_name = (TextView) itemView.findViewById(R.id.nick_name);
            chat_check = (ImageView) itemView.findViewById(R.id.chat_check);
        }
    }

    /**
     * Holder for view type 10 rows, a title and HTML body with an optional link.
     */
    class SystemMsgViewHolder extends RecyclerView.ViewHolder {
        View ll_msg;
        View ll_details;
        TextView chat_time_tv;
        TextView tv_system_msg_title;
        TextView tv_content;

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
     * Holder for view type 0 rows, a time and a one-line notice.
     */
    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            chat_time_tv = (TextView) itemView.findViewById(R.id.chat_time_tv);
            chat_content_tv = (TextView) itemView.findViewById(R.id.chat_content_tv);
        }
    }

    /**
     * Adapter that binds messages to rows. Each bind may send read receipts, update the database
     * and start downloads, so binding is not side-effect free.
     */
    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each bind reloads the sender's friend record from the database, scoped by the
            // message's checked domain. It is null when no record exists.
            ChatMessage message = mChatMessages.get(position);
            String mFriendId = message.getFromUserId();
            String domain = DomainUtil.checkDomain(message.getIbcdomain());
            Friend friend = FriendDao.getInstance().getFriend(mFriendId, domain);

            if (!is_group) {
                // Receipts are sent only for messages from others, and only for types 1, 2, 3, 6,
                // 8 and 9. Other types are never marked read here.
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

            // The view type, not the message type, picks the holder class. Message type is
            // switched on separately further down.
            final int viewType = getItemViewType(position);
            String builder = null;

            // View type 0 rows are plain system lines. They return before any ContentViewHolder
            // cast, because their holder is not one.
            if (viewType == 0) {
                SystemViewHolder systemViewHolder = (SystemViewHolder) holder;
                systemViewHolder.chat_time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(
                        message.getTimeSend()));
                boolean revokedReEdit = false;
                //自己撤回的消息5分钟内可重新编辑
                if (!TextUtils.isEmpty(message.getRevokedContent()) && !TextUtils.isEmpty(message.getFromUserId()) && message.getFromUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId()) && context.getResources().getString(R.string.msg_revoked).equals(message.getContent())) {
                    long currentTime = DateUtil.getRealTime();
                    long timeSend = message.getTimeSend() * 1000L;
                    // timeSend is stored in seconds and scaled to milliseconds to compare with the
                    // real time. The window is 5 * 60 * 1000 = 300000 ms. A message sent 240 s ago
                    // gives 240000, which is still editable. One sent 301 s ago gives 301000,
                    // which is not.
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

                    systemViewHolder.chat_content_tv.setText(message.getContent());
                    systemViewHolder.chat_content_tv.append(" ");
                    systemViewHolder.chat_content_tv.append(spannableString);
                    // A ClickableSpan receives taps only when the TextView has a
                    // LinkMovementMethod. Without it the appended re-edit link would be inert.
                    systemViewHolder.chat_content_tv.setMovementMethod(LinkMovementMethod.getInstance());
                    systemViewHolder.chat_content_tv.setLongClickable(false);
                } else {
                    systemViewHolder.chat_content_tv.setText(message.getContent());
                }
                return;
            }
            // View type 10 rows carry a JSON system message. They also return early, so none of
            // the avatar, status or click logic below applies to them.
            if (viewType == 10) {
                SystemMsgViewHolder systemMsgViewHolder = (SystemMsgViewHolder) holder;
                SystemMessageBean pushMessage = JSON.parseObject(message.getContent(), SystemMessageBean.class);
                // fastjson gives null for empty content. An empty bean keeps the getters below
                // from dereferencing null, and the row just shows blank fields.
                if (pushMessage == null) pushMessage = new SystemMessageBean();
                systemMsgViewHolder.chat_time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend()));
                systemMsgViewHolder.tv_system_msg_title.setText(pushMessage.getTitle());
                // Html.fromHtml is always given a non-null string. An empty or missing body
                // renders as nothing.
                systemMsgViewHolder.tv_content.setText(Html.fromHtml(TextUtils.isEmpty(pushMessage.getBody()) ? "" : pushMessage.getBody()));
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
                // The details row shows only when the message has a URL. That is the same
                // condition under which the row opens a web page on tap.
                systemMsgViewHolder.ll_details.setVisibility(hasUrl ? VISIBLE : GONE);
                return;
            }

            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

            //图片、视频消息开启图片适配
            if (viewType == 8 || viewType == 2 || viewType == 12 || viewType == 6) {
                fitStartImg(contentViewHolder, position, viewType);
            }

            // 与上一条消息的时间间隔达到设定值时才显示时间
            boolean hasTime = false;
            if (position >= 1) {
                int front_timeSend = mChatMessages.get(position - 1).getTimeSend();
                int timeSend = message.getTimeSend();//second
                // showtimegap is multiplied by 60 and compared against second timestamps. With a
                // gap of 5 the threshold is 300 s, so a message 299 s after the previous one hides
                // its time, and one 300 s after shows it.
                hasTime = timeSend - front_timeSend >= (60 * ChannelUtil.showtimegap);
            } else {
                // The first row has no predecessor and always shows its time.
                hasTime = true;
            }
            if (hasTime) {
                contentViewHolder.time_tv.setVisibility(View.VISIBLE);
                contentViewHolder.time_tv.setText(DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend()));
            } else {
                contentViewHolder.time_tv.setVisibility(View.GONE);
            }

            // These view types are the rows drawn on the own side: they get the user's own avatar,
            // send-state indicators and the retry button. All other content types take the friend
            // branch below.
            if ((viewType >= 1 && viewType <= 6) || viewType == 13 || viewType == 15 || viewType == 31
                    || (viewType >= 17 && viewType <= 22)) {
                //来自自己的消息，显示自己的头像
                if (mLoginUserId.equals("10005")) {
                    contentViewHolder.chat_head_iv.setImageResource(R.drawable.icon_message_system);
                } else {
                    String domainAvat = DomainUtil.checkDomain(NetworkUserSpUtil.getInstanse().getIBCDomain());
                    // The placeholder and error image are built from the short form of the user's
                    // own nickname. They are shown until, or instead of, the loaded icon.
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
                // The status line is hidden first. Each message-state branch below re-shows it
                // only when it has something to say, so a recycled row never keeps a stale status.
                contentViewHolder.tv_status_msg.setVisibility(GONE);

                //注册群消息已读回执点击监听
                if (ChannelUtil.isGroupReceipt) {
                    if (is_group) {
                        // View types 17 to 22 sit inside the range the edit-mode block treats as
                        // burn-after-reading. Those own rows get no group receipt tap and no
                        // receipt text.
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

                switch (message.getMessageState()) {
                    case 0:
                        //消息正在发送中
                        if (message.getType() == 1 || message.getType() == 12) {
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
                        if (!is_group) {
                            // Single chat: isSend 3 shows the read label if that setting is on.
                            // Otherwise it falls back to the unread label when "sent" status
                            // display is on.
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
                            if (ChannelUtil.isGroupReceipt) {//群已读回执
                                if (viewType < 17 || viewType > 22) {
                                    contentViewHolder.tv_status_msg.setVisibility(VISIBLE);
                                    List<ReceiptMessage> statusReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 26);
                                    List<ReceiptMessage> statusUnReadList = ReceiptMessageDao.getInstance().getReceiptMessages(mToUserId, message.getPacketId(), 27);
                                    // In a group, the rows fetched with code 27 are treated as
                                    // members who have not read and those with 26 as readers. Any
                                    // unread member means a partial state. For example, 3 readers
                                    // and 2 non-readers show "3人已读", and 0 readers shows the plain
                                    // unread string.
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
                contentViewHolder.failed_img_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is attached for every own message, but it checks the state
                        // at tap time. A message that succeeded after binding is not resent.
                        if (message.getMessageState() == 2) {
                            resendMessage(message);
                        }
                    }
                });

            } else {
                //来自别人的消息
                String friendId = mFriendId;
                // A sender id of "10005" gets the bundled system icon instead of a loaded avatar.
                if (friendId.equals("10005")) {
                    contentViewHolder.chat_head_iv.setImageResource(R.drawable.icon_message_system);
                } else {
                    String friendDomain = DomainUtil.checkDomain(message.getIbcdomain());
                    // With no friend record the short name is built from null. The placeholder
                    // then depends only on what getShortName makes of null.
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
                        // A long press on a friend's avatar gives a 40 ms vibration as feedback
                        // before the listener is called.
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(40);
                        String friendName = message.getFromUserName();
                        // The name carried on the message wins. The friend's display name is used
                        // only when the message has none.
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
                contentViewHolder.nick_name.setVisibility(View.GONE);
            } else if (!is_group) {
                contentViewHolder.nick_name.setVisibility(View.GONE);
            } else {
                // The default is the name carried on the message. A friend record overrides it,
                // except for hidden contacts whose display name is still just their phone number.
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
            // The listener toggles both the message flag and the view state. Outside edit mode the
            // checkbox is GONE, so it cannot be tapped.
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

            View normalView = null;

            switch (message.getType()) {
                case 1: {//消息为文本消息
                    String quoteMessage = message.getQuoteMessage();
                    // Gson gives null for a null or empty string. In that case the quote block is
                    // hidden and nothing below runs.
                    ChatMessage quotedMessage = new Gson().fromJson(quoteMessage, ChatMessage.class);
                    Applog.systemOut(TAG + " position:" + position + " quoteMessage:" + quotedMessage);
                    Applog.infoTest(TAG + " position:" + position + " quoteMessage:" + quotedMessage);
                    TextViewHolder textViewHolder = (TextViewHolder) contentViewHolder;
                    textViewHolder.viewQuoteMessage.setVisibility(quotedMessage == null ? GONE : VISIBLE);
                    if (quotedMessage != null) {
                        StringBuilder quoteBuilder = new StringBuilder();
                        Friend friendM = FriendDao.getInstance().getFriend(quotedMessage.getFromUserId(), quotedMessage.getIbcdomain());
                        // A quote of the user's own message uses the stored nickname. Otherwise
                        // the friend's display name is used, then the quoted message's sender
                        // name. If none is found, builder stays null.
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
                            // Names longer than 5 characters keep their first 4 and get "...". A
                            // 7-character name becomes 4 characters plus "...". A name of exactly
                            // 5 characters is kept whole.
                            builder = builder.substring(0, 4) + "...";
                        }
                        quoteBuilder.append(builder).append("：");
                        String packetId = quotedMessage.getPacketId();
                        Applog.systemOut(TAG + " position:" + position + " packetId:" + packetId);
                        Applog.info(TAG + " position:" + position + " packetId:" + packetId);

                        //本地数据库中被引用的消息
                        ChatMessage localQuotedMessage;
                        // The quoted original is looked up in the local database by packet id. In
                        // a group it is scoped to the room; in single chat it is scoped to the
                        // peer and the message domain.
                        if (is_group) {
                            localQuotedMessage = ChatMessageDao.getInstance().getMuchMessage(mToUserId, packetId);
                        } else {
                            localQuotedMessage = ChatMessageDao.getInstance().getSingleMessage(mToUserId, message.getIbcdomain(), packetId);
                        }

                        // Only quoted types 1, 2, 6 and 9 add a body text and a tap action. Any
                        // other quoted type shows just the sender prefix.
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
                            quoteBuilder.append("[文件]");
                            // A quoted file shows its name, taken from the last path segment of
                            // the quoted message's own file path.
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
                    // A received text with isDecrypted == 1 shows the long-click re-decrypt hint
                    // instead of its content.
                    if (message.getIsDecrypted() == 1 && !message.isMySend()) {
                        textViewHolder.chat_text.setText(context.getResources().getString(R.string.long_click_redecry));
                    } else {
                        //特殊字符转义处理
                        builder = StringUtils.replaceSpecialChar(message.getContent());
                        builder = builder.replaceAll("\n", "\r\n");
                        CharSequence text = HtmlUtils.transform200SpanString(builder, true);
                        textViewHolder.chat_text.setText(text);
                    }
                    normalView = textViewHolder.chat_warp_view;
                    setLongClickInterface(message, textViewHolder.chat_text, position, contentViewHolder);
                    break;
                }
                case 2: {//消息为图片消息
                    ImageViewHolder imageViewHolder = (ImageViewHolder) contentViewHolder;
                    normalView = imageViewHolder.chat_warp_view;

                    String localPicPath = message.getFilePath();
                    // The image counts as on disk only when the path is non-empty and the file
                    // exists. Every other case goes to the thumbnail and download path.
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
                                // A max of 0 means the size is not known yet. The circle is shown,
                                // but its progress is left as it was.
                                if (size != 0) {
                                    imageViewHolder.progressCircle.setProgress((int) total, (int) size);
                                }
                            }
                        }
                    }

                    if (imageFromDisk) {
                        Applog.systemOut("TYPE_IMAGE imageFromDisk " + imageFromDisk);
                        Applog.info("TYPE_IMAGE imageFromDisk " + imageFromDisk);
                        imageViewHolder.chat_image.setBubbleEnabled(!GifHelper.isGifFile(localPicPath));
                        Glide.with(mContext).from(Picture.class).load(new Picture(localPicPath, "")).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.defaultpic).into(imageViewHolder.chat_image);
                    } else {
                        //本地图片不存在时显示缩略图
                        String path = message.getThumburlFilePath();
                        final ThumburlManager thumburlManager = ThumburlManager.getInstanse();
                        // The thumbnail cache file is keyed by the room id in a group and the
                        // sender id in single chat, plus the original file's base name. Downloads
                        // of the same image reuse one file.
                        final File thumburlFile = thumburlManager.getThumburlCacheFile(mContext, mLoginUserId, is_group ? mRoomId : message.getFromUserId(), new File(message.getFilePath()).getName());
                        // When no thumbnail path is stored, the expected cache path is tried
                        // instead. An earlier download is then found even if the message was never
                        // updated.
                        if (TextUtils.isEmpty(path)) path = thumburlFile.getAbsolutePath();
                        boolean thumburlExists = !TextUtils.isEmpty(path) && new File(path).exists();
                        Applog.systemOut("TYPE_IMAGE thumburlExists " + thumburlExists + "getThumburlFilePath  " + path + " getThumburl:" + message.getThumburl());
                        Applog.info("TYPE_IMAGE thumburlExists " + thumburlExists + "getThumburlFilePath  " + path + " getThumburl:" + message.getThumburl());
                        if (thumburlExists) {
                            Applog.systemOut("TYPE_IMAGE thumburlExists " + thumburlExists);
                            Applog.info("TYPE_IMAGE thumburlExists " + thumburlExists);
                            // A found path is stored on the in-memory message, so later binds hit
                            // the first check directly.
                            message.setThumburlFilePath(path);
                            imageViewHolder.chat_image.setBubbleEnabled(!GifHelper.isGifFile(path));
                            Glide.with(mContext).from(Picture.class).load(new Picture(path, "")).error(R.drawable.image_download_fail_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
                        } else {
                            // While the thumbnail is fetched, the default picture fills the
                            // bubble. The callback replaces it.
                            if (!thumburlExists && !TextUtils.isEmpty(message.getThumburl())) {
                                Applog.systemOut("TYPE_IMAGE getThumburl " + message.getThumburl());
                                Applog.info("TYPE_IMAGE getThumburl " + message.getThumburl());
                                Glide.with(mContext).load(R.drawable.defaultpic).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewHolder.chat_image);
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
                    // Full images download automatically only when they are not on disk, not yet
                    // marked downloaded, not already downloading, and either received or an own
                    // message synced from another device.
                    if (!imageFromDisk && message.getIsDownload() != 1 && (!message.isMySend() || (message.isMySend() && message.isSyncMessage()))) {
                        if (message.getIsOnDownloading() != 1) {

                            Applog.systemOut("TYPE_IMAGE getIsDownload " + message.getIsDownload());
                            Applog.info("TYPE_IMAGE getIsDownload " + message.getIsDownload());

                            // GIF files are passed false in the third argument of the download
                            // call.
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
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceViewHolder.chat_warp_view.getLayoutParams();
                    // The bubble width is derived from the clip length, so longer clips draw wider
                    // bubbles. requestLayout applies the changed width.
                    params.width = VoiceUiUtil.getVoiceViewWidth(message.getTimeLen());
                    voiceViewHolder.chat_warp_view.requestLayout();
                    voiceViewHolder.chat_voice_length.setText(message.getTimeLen() + "s");
                    // mPlayVoiceId of -1 means nothing is playing. The row of the playing clip
                    // shows the animation, and its current holder is remembered because holders
                    // are recycled while scrolling.
                    if (mPlayVoiceId != -1l && mPlayVoiceId == message.get_id()) {
                        voiceViewHolder.chat_voice_anim.setVisibility(View.VISIBLE);
                        voiceViewHolder.chat_voice_icon.setVisibility(View.GONE);
                        mPlayVoiceViewHolder = voiceViewHolder;
                    } else {
                        voiceViewHolder.chat_voice_anim.setVisibility(View.GONE);
                        voiceViewHolder.chat_voice_icon.setVisibility(View.VISIBLE);
                    }

                    // Only received voice messages show the unread dot, and only until isRead is
                    // set.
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
                    // Download indicators apply to received videos and to own videos synced from
                    // elsewhere. Own locally sent videos skip this block.
                    if (!message.isMySend() || message.isSyncMessage()) {

                        if (videoViewHolder.video_progressCircle != null) {
                            videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                        }

                        boolean videoExists = !TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists();
                        // The unread dot appears only once the video file exists locally. A
                        // message still downloading shows no dot.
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

                            // The sender id is compared case-insensitively. When it matches the
                            // logged-in user, the progress circle stays hidden even during a
                            // download.
                            if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                                if (videoViewHolder.video_progressCircle != null) {
                                    videoViewHolder.video_progressCircle.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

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
                    // The default picture is drawn first. The branches below replace it when a
                    // thumbnail exists, downloads, or is carried inline. If none applies, it
                    // stays.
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
                    // This uses the same auto-download rule as images: missing file, not marked
                    // downloaded, received or synced, and not already downloading. The circle is
                    // shown before the download starts.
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
                                    // A hidden contact, not in local contacts and whose display
                                    // name is still the phone number, is shown as an unknown user
                                    // with a concealed phone.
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
                            Friend friendCard = FriendDao.getInstance().getFriend(message.getObjectId(), mString[1]);
                            String friendDomain = DomainUtil.checkDomain(mString[1]);
                            Drawable userHeadPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friendCard != null ? friendCard.getShowName() : builder));
                            ModuleUserIconManager.userIconService.loadUserIcon(mContext, message.getObjectId(), friendDomain, false, userHeadPhoto, userHeadPhoto, cardViewHolder.chat_warp_head);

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
                    // Own messages that were not synced show send state: 2 failed, 0 sending, 1
                    // sent. Received or synced files show download state instead.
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
                        // The unread dot appears only once the file is on disk. Until then the row
                        // shows download progress or the not-downloaded label.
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
                                        // This is an integer percentage of bytes. With 512 of 2048
                                        // done, 512 * 100 / 2048 = 25, shown as "25%". The
                                        // multiply happens in long before the divide, so small
                                        // fractions do not round to 0 early. The size != 0 check
                                        // keeps the division from running on an unknown total.
                                        fileViewHolder.chat_file_download.setText(context.getResources().getString(R.string.load_progress) + (int) ((total * 100) / size) + "%");
                                    }
                                }
                            } else {
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.GONE);
                                    fileViewHolder.chat_file_download.setText(R.string.unloaded);
                                }
                            }

                            // Files whose sender matches the logged-in user, case-insensitively,
                            // never show the progress bar here.
                            if (message.getFromUserId().compareToIgnoreCase(mLoginUserId) == 0) {
                                if (fileViewHolder.file_progress != null) {
                                    fileViewHolder.file_progress.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    //设置文件类型图片和文件名
                    String pah = message.getFilePath();
                    if (pah != null) {
                        fileViewHolder.chat_warp_file.setImageResource(FileIconUtil.getFileIconResId(pah));
                        // The displayed name is the part after the last "/". "/a/b/report.pdf"
                        // gives "report.pdf". A path without "/" is used whole, since lastIndexOf
                        // returns -1 and -1 + 1 is 0.
                        builder = pah.substring(pah.lastIndexOf("/") + 1);
                    }

                    File file = new File(pah);
                    fileViewHolder.tvFileSize.setText(FileUtils.getFileSize(file));
                    fileViewHolder.chat_file_name.setText(builder);
                    Applog.systemOut("--------getoFilePath----- " + message.getoFilePath());
                    // When an original file path is present, its last segment replaces the name
                    // taken from the local path.
                    if (!TextUtils.isEmpty(message.getoFilePath())) {
                        int index = message.getoFilePath().lastIndexOf("/");
                        String fileName = message.getoFilePath().substring(index + 1);
                        fileViewHolder.chat_file_name.setText(fileName);
                    }

                    // This is the same auto-download rule as images and videos, keyed on the local
                    // file's existence.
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
                        // Burn handling depends on two flags. With needfire 1 and myneedfire 0,
                        // received or synced messages are passed true. With needfire not 1 and
                        // myneedfire 1, own messages are passed false. All other combinations
                        // leave the view alone.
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

                    if (!imageFromFireDisk) {
                        // A burn-after-reading image with needfire 1 is never downloaded
                        // automatically.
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
                    // Despite its name, fileFromFireDisk is true when the video is absent: the
                    // path is empty or no file exists.
                    boolean fileFromFireDisk = TextUtils.isEmpty(filePath2) || new File(filePath2).exists() == false;
                    if (fileFromFireDisk) {
                        // A burn-after-reading video is fetched only when needfire is not 1 and no
                        // download is running. The circle shows first.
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
                    CallViewHolder callViewHolder = (ChatContentView.CallViewHolder) contentViewHolder;
                    if (contentViewHolder.tv_status_msg != null) {
                        // INVISIBLE keeps the status slot's space, so call rows stay aligned with
                        // other own rows.
                        contentViewHolder.tv_status_msg.setVisibility(View.INVISIBLE);
                    }
                    callViewHolder.chat_text.setText(message.getContent());
                    normalView = callViewHolder.ll_content;
                    callViewHolder.ll_content.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This uses the view's own friend field, not the local friend looked
                            // up for this message at the top of the bind. The call target is
                            // therefore the conversation partner, whoever sent the row.
                            FunctionServiceManager.sipFuctionService.callNumber(new RxPermissions((FragmentActivity) context), ChatContentView.this.friend.getToTelephone(), ChatContentView.this.friend.getDomain());
                        }
                    });
                    break;
                }
                default:
                    normalView = null;
                    break;
            }

            // Only rows whose type set normalView get the long-press menu. Unknown types get none.
            if (normalView != null) {
                setLongClickInterface(message, normalView, position, contentViewHolder);
            }

            //按条目类型设置点击事件
            if (viewType == 1 || viewType == 7) {
                TextViewHolder textViewHolder = (TextViewHolder) contentViewHolder;
            } else if (viewType == 3 || viewType == 9) {
                VoiceViewHolder voiceViewHolder = (ChatContentView.VoiceViewHolder) contentViewHolder;
                //fire标记为1时自动播放一次
                if (message.getFire() == 1) {
                    // The fire flag is cleared before play starts. When this row is bound again it
                    // will not auto-play a second time. The read state is also written to the
                    // database, so a reload does not mark the message unread again.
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
                voiceViewHolder.chat_warp_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first tap on a received, unread clip marks it read in memory and in
                        // the database and hides the dot. Every tap plays.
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
                ImageViewHolder imageViewHolder = (ChatContentView.ImageViewHolder) contentViewHolder;
                imageViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every tap writes read state to the database, whatever the sender. The
                        // in-memory isRead flag is not changed here.
                        if (is_group) {
                            ChatMessageDao.getInstance().updateMuchMessageReadState(mToUserId, message.get_id(), true);
                        } else {
                            String domain = DomainUtil.checkDomain(message.getIbcdomain());
                            ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId, message.get_id(), true, domain);
                        }
                        String filePath = message.getFilePath();
                        // downLoad is true when the file is missing or the path is empty.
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
                ImageViewHolder imageViewHolder = (ChatContentView.ImageViewHolder) contentViewHolder;
                imageViewHolder.chat_warp_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String domain = DomainUtil.checkDomain(message.getIbcdomain());
                        ChatMessageDao.getInstance().updateSingleMessageReadState(mToUserId,
                                message.get_id(), true, domain);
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
                        // The file is checked on disk at tap time. It is opened in the preview
                        // when present, otherwise downloaded unless a download is already running.
                        boolean downLoad = !new File(filePath).exists();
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
                            // A card counts as the user's own only when both the user id and the
                            // domain match the login. The same id under another domain opens the
                            // friend or base info view.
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
                TextViewHolder textViewHolder = (ChatContentView.TextViewHolder) contentViewHolder;
                // The escaped text is computed once at bind time, and the preview receives that
                // string.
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

    }

}
