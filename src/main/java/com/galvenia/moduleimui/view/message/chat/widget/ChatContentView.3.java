package com.galvenia.moduleimui.view.message.chat.widget;

import android.hardware.SensorEventListener;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.galvenia.librarychatui.widget.BubbleImageView;
import com.galvenia.librarychatui.widget.ProgressCircle;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.audio.VoicePlayer;
import com.zhy.autolayout.utils.AutoUtils;
import java.util.List;

public class ChatContentView extends RecyclerView implements VoicePlayer.OnMediaStateChange, SensorEventListener {

    /**
     * The adapter reads this list directly by adapter position, so its indices have to line up
     * with the positions RecyclerView asks for. A null element is allowed and renders as a system
     * row.
     */
    private List<ChatMessage> mChatMessages;
    /**
     * Every case in onCreateViewHolder uses this inflater, so it must be set before the adapter
     * creates its first holder.
     */
    private LayoutInflater mInflater;

    /**
     * This is an inner (non-static) class so it can read the outer view's message list and
     * inflater.
     */
    public class ChatContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Maps a message's type and direction (sent or received) to an item view type.
        @Override
        public int getItemViewType(int position) {
            // A null slot is shown as a system row instead of throwing on getType().
            if (mChatMessages.get(position) == null) {
                return 0;
            }
            int type = mChatMessages.get(position).getType();
            // Type 10 maps to the system row whatever the direction, so it is checked before
            // isMySend().
            if (type == 10) {
                return 0;
            } else {
                ChatMessage msg = mChatMessages.get(position);
                // Direction picks the layout family. Sent messages get chat_from_* view types and
                // received ones get chat_to_* view types. The same message type must never map to
                // the same view type in both branches.
                if (mChatMessages.get(position).isMySend()) {
                    // These two types are checked before the switch, but they map the same way as
                    // any other case. Sent 6 gives 6, and sent 1001 gives 31.
                    if (type == 6) {
                        return 6;
                    }
                    if (type == 1001) {
                        return 31;
                    }
                    // Each sent type has a received counterpart a fixed distance away. For
                    // example, sent 8 gives 15 (chat_from_item_card) and received 8 gives 16
                    // (chat_to_item_card). Any type not listed here falls through to the system
                    // row at the end.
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
                    // Received 6 gives 12 and received 1001 gives 32. Both differ from the sent
                    // values so each direction gets its own layout.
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
            // Unknown types fall through to 0 in either direction and render as a system row. A
            // new message type needs a case here and a matching case in onCreateViewHolder.
            return 0;
        }


        /**
         * Every value getItemViewType can return (0-3, 6-10, 12-19, 22, 25-27, 30-32) has its own
         * case here. Each case inflates one layout and fills only the holder fields that layout
         * contains. Fields a layout lacks are not assigned here, so binding code has to branch on
         * the view type before using them.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            View v;
            switch (type) {
                case 0:
                    // Inflating with attachToRoot false gives the view the parent's layout params
                    // but leaves adding it to the parent to RecyclerView.
                    v = mInflater.inflate(R.layout.chat_item_system, viewGroup, false);
                    // AutoUtils.auto scales the freshly inflated view for the screen. It runs
                    // before the holder looks up child views, and every case does the same.
                    AutoUtils.auto(v);
                    return new SystemViewHolder(v);
                case 1:
                    v = mInflater.inflate(R.layout.chat_from_item_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder = new TextViewHolder(v);
                    // Sent layouts carry progress, failed_img_view and tv_status_msg for send
                    // state. The received text case at 7 assigns none of these.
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
                case 7:
                    v = mInflater.inflate(R.layout.chat_to_item_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder1 = new TextViewHolder(v);
                    // Only the chat view and the quote views are looked up for received text.
                    // progress, failed_img_view and tv_status_msg are not assigned here.
                    textViewHolder1.chat_warp_view = v.findViewById(R.id.chat_to_warp_view);
                    textViewHolder1.viewQuoteMessage = v.findViewById(R.id.view_quote_message);
                    textViewHolder1.tvQuoteContent = v.findViewById(R.id.tv_quote_content);
                    textViewHolder1.chat_text = (TextView) v.findViewById(R.id.chat_to_text);
                    return textViewHolder1;
                case 8:
                    v = mInflater.inflate(R.layout.chat_to_item_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder1 = new ImageViewHolder(v);
                    imageViewHolder1.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_to_warp_view);
                    imageViewHolder1.chat_image = (BubbleImageView) v.findViewById(R.id.chat_to_image);
                    // Received images use progressCircle instead of the sent layout's ProgressBar,
                    // and they have no tv_status_msg.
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
                    // Received voice uses voice_progress and unread_img_view. The sent-side
                    // progress, failed_img_view and tv_status_msg are not assigned.
                    voiceViewHolder1.voice_progress = v.findViewById(R.id.voice_progress);
                    voiceViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return voiceViewHolder1;
                case 10:
                    // Received type 1 from the sender checked in getItemViewType lands here. Its
                    // holder binds its own views in its constructor.
                    v = mInflater.inflate(R.layout.chat_to_system_msg_text, viewGroup, false);
                    AutoUtils.auto(v);
                    return new SystemMsgViewHolder(v);
                case 12:
                    v = mInflater.inflate(R.layout.chat_to_item_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder1 = new VideoViewHolder(v);
                    videoViewHolder1.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_to_warp_view);
                    videoViewHolder1.chat_thumb = (BubbleImageView) v.findViewById(R.id.chat_to_thumb);
                    // Received video has unread_img_view and video_progressCircle. The chat_thumb
                    // lookup is shared with the sent layout at 6, but under the chat_to_thumb id.
                    videoViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    videoViewHolder1.video_progressCircle = (ProgressCircle) v.findViewById(R.id.img_progress);
                    return videoViewHolder1;
                case 13:
                    v = mInflater.inflate(R.layout.chat_from_item_file, viewGroup, false);
                    AutoUtils.auto(v);
                    FileViewHolder fileViewHolder = new FileViewHolder(v);
                    // Sent file holders get progress, failed_img_view and tv_status_msg. The
                    // received case at 14 gets file_progress and unread_img_view instead.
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
                    // file_progress and unread_img_view are assigned only for received files, so
                    // they are not assigned for view type 13.
                    fileViewHolder1.file_progress = v.findViewById(R.id.file_progress);
                    fileViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return fileViewHolder1;
                case 15:
                    v = mInflater.inflate(R.layout.chat_from_item_card, viewGroup, false);
                    AutoUtils.auto(v);
                    CardViewHolder cardViewHolder = new CardViewHolder(v);
                    cardViewHolder.chat_warp_head = (ImageView) v.findViewById(R.id.chat_from_head);
                    cardViewHolder.chat_person_name = (TextView) v.findViewById(R.id.person_name);
                    cardViewHolder.chat_person_phone = (TextView) v.findViewById(R.id.person_phone);
                    // relativeLayout is a plain View for both card layouts. Only the sent one gets
                    // the send-state views.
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
                    // card_progress and unread_img_view exist only on the received card layout.
                    cardViewHolder1.card_progress = v.findViewById(R.id.card_progress);
                    cardViewHolder1.unread_img_view = v.findViewById(R.id.unread_img_view);
                    return cardViewHolder1;
                case 17:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder2 = new TextViewHolder(v);
                    // Fire text layouts fill chat_warp_fire_text_view instead of chat_warp_view.
                    // chat_text, viewQuoteMessage and tvQuoteContent are not assigned for view
                    // types 17 and 25.
                    textViewHolder2.chat_warp_fire_text_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    textViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    textViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    textViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return textViewHolder2;
                case 18:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_image, viewGroup, false);
                    AutoUtils.auto(v);
                    ImageViewHolder imageViewHolder2 = new ImageViewHolder(v);
                    // The fire image layouts fill chat_warp_view but not chat_image, unlike view
                    // types 2 and 8.
                    imageViewHolder2.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    imageViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    imageViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    imageViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return imageViewHolder2;
                case 19:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_voice, viewGroup, false);
                    AutoUtils.auto(v);
                    VoiceViewHolder voiceViewHolder2 = new VoiceViewHolder(v);
                    // Fire voice layouts fill chat_firewrap_view, a FrameLayout, instead of the
                    // LinearLayout chat_warp_view. The icon, anim and length views are not
                    // assigned.
                    voiceViewHolder2.chat_firewrap_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    voiceViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    voiceViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    voiceViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return voiceViewHolder2;
                case 22:
                    v = mInflater.inflate(R.layout.chat_from_item_fire_video, viewGroup, false);
                    AutoUtils.auto(v);
                    VideoViewHolder videoViewHolder2 = new VideoViewHolder(v);
                    // Fire video layouts fill chat_warp_view but not chat_thumb.
                    videoViewHolder2.chat_warp_view = (FrameLayout) v.findViewById(R.id.chat_from_warp_view);
                    videoViewHolder2.progress = (ProgressBar) v.findViewById(R.id.progress);
                    videoViewHolder2.failed_img_view = (ImageView) v.findViewById(R.id.failed_img_view);
                    videoViewHolder2.tv_status_msg = v.findViewById(R.id.tv_status_msg);
                    return videoViewHolder2;
                case 25:
                    v = mInflater.inflate(R.layout.chat_to_item_fire_text, viewGroup, false);
                    AutoUtils.auto(v);
                    TextViewHolder textViewHolder3 = new TextViewHolder(v);
                    // Received fire text assigns only the wrapper view and no status or progress
                    // views.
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
                    // Call holders take chat_text and ll_content from either layout. Only the sent
                    // one (31) also gets the send-state views.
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
                // No view type from getItemViewType reaches this case. If one ever does, it gets a
                // system row, and this path skips AutoUtils.auto.
                default:
                    return new SystemViewHolder(mInflater.inflate(R.layout.chat_item_system, viewGroup,
                            false));
            }
        }

    }

    /**
     * This holder covers both normal and fire voice layouts, sent and received, so only a subset
     * of its fields is assigned for any one view type.
     */
    class VoiceViewHolder extends ContentViewHolder {
        FrameLayout chat_firewrap_view;
        LinearLayout chat_warp_view;
        ImageView chat_voice_icon;
        ImageView chat_voice_anim;
        TextView chat_voice_length;
        ImageView unread_img_view;
        ProgressBar voice_progress;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * relativeLayout is typed as View because both file layouts are looked up through the same
     * field.
     */
    class FileViewHolder extends ContentViewHolder {
        TextView chat_file_name;
        TextView tvFileSize;
        ImageView chat_warp_file;
        View relativeLayout;
        TextView chat_file_download;
        ProgressBar file_progress;
        ImageView unread_img_view;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class CardViewHolder extends ContentViewHolder {
        TextView chat_person_name;
        TextView chat_person_phone;
        ImageView chat_warp_head;
        View relativeLayout;
        ProgressBar card_progress;
        ImageView unread_img_view;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for view types 6, 12, 22 and 30. chat_thumb is assigned only for 6 and 12.
     */
    class VideoViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view;
        ImageView unread_img_view;
        BubbleImageView chat_thumb;
        ImageView chat_to_fire_thumb;
        ProgressCircle video_progressCircle;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for view types 2, 8, 18 and 26. Sent layouts fill the send-state fields and received
     * ones fill progressCircle.
     */
    class ImageViewHolder extends ContentViewHolder {
        FrameLayout chat_warp_view;
        BubbleImageView chat_image;
        ProgressCircle progressCircle;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Used for view types 1, 7, 17 and 25. Normal text fills chat_warp_view and chat_text, and
     * fire text fills chat_warp_fire_text_view.
     */
    class TextViewHolder extends ContentViewHolder {
        View chat_warp_view;
        View viewQuoteMessage;
        TextView tvQuoteContent;
        TextView chat_text;
        FrameLayout chat_warp_fire_text_view;

        public TextViewHolder(@NonNull View itemView) {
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

    /**
     * Unlike the content holders, this one finds its own views in the constructor. That means
     * holders built by the default case are still fully looked up.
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
     * Looks up its own views in the constructor, like SystemViewHolder. It is only created for
     * view type 10.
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
            tv_content = (TextView) itemView
                    .findViewById(R.id.tv_content);
        }
    }

}
