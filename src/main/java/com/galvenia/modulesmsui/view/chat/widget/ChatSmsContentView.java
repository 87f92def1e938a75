/*
 * A ListView that draws chat messages from a list handed over in setData, using one of five row
 * layouts chosen by message type and by whether the user sent it. Burn-after-reading rows whose
 * flags mark them as read slide off screen and are then reported through SmsDeleteEvent. Tapping a
 * received burn row opens ChatFireTextPreviewActivity. A long press shows a copy/delete popup at
 * the touch point. Tapping the failed icon on a sent row resets its state and hands it to
 * SmsEventListener for resending. The caller edits the shared list and then calls
 * notifyDataSetInvalidated or updateDatas to redraw.
 */
package com.galvenia.modulesmsui.view.chat.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarychatui.widget.PopupList;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.modulesmsui.R;
import com.galvenia.modulesmsui.event.SmsDeleteEvent;
import com.galvenia.modulesmsui.view.chat.fireview.ChatFireTextPreviewActivity;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatSmsContentView extends ListView {

    private Context mContext;
    /**
     * The caller's list is kept by reference in setData, so the caller's later changes show up on
     * the next redraw.
     */
    private List<ChatMessage> smsBeanList;
    private ChatContentSmsAdapter chatContentSmsAdapter;

    /**
     * A new popup is built on each long press.
     */
    private PopupList popupList;
    /**
     * One list is reused by getPopupList and cleared on each call.
     */
    private List<String> mPopupItemList;
    /**
     * Screen coordinates of the last touch on a row, recorded by the touch listener and used to
     * place the popup.
     */
    private float mRawX;
    private float mRawY;
    /**
     * Created on the thread that builds the view; used to run the end-of-burn and delete work as
     * later posted tasks.
     */
    private Handler mHandler = new Handler();
    private SmsEventListener smsEventListener;
    /**
     * Used as the database key when the user deletes one of their own messages.
     */
    private String mFriendID;


    public ChatSmsContentView(Context context) {
        super(context);
        init(context);
    }

    public ChatSmsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Does nothing before setData. notifyDataSetInvalidated passes the list size here, which is
     * one past the last index.
     */
    public void scrollToBottom(int i) {
        if (smsBeanList == null) return;
        setSelection(i);
    }

    /**
     * Each call builds and sets a fresh adapter over the new list.
     */
    public void setData(List<ChatMessage> smsBeanList) {
        this.smsBeanList = smsBeanList;

        chatContentSmsAdapter = new ChatContentSmsAdapter();
        setAdapter(chatContentSmsAdapter);
        chatContentSmsAdapter.notifyDataSetChanged();
    }

    public void setSmsEventListener(SmsEventListener smsEventListener) {
        this.smsEventListener = smsEventListener;
    }

    /**
     * Must be called after setData, because the adapter is used here without a null check.
     */
    public void updateDatas(int position) {

        chatContentSmsAdapter.notifyDataSetChanged();
        setSelection(position);
        Applog.systemOut("-------updateDatas---- " + position);
    }

    /**
     * @param isScrollToEnd 是否滚动到尾部
     */
    public void notifyDataSetInvalidated(boolean isScrollToEnd) {
        // Before setData there is no adapter, and the call is ignored.
        if (null == chatContentSmsAdapter) return;

        chatContentSmsAdapter.notifyDataSetChanged();
        if (isScrollToEnd) {
            // With 10 messages this selects position 10, one past the last row at index 9.
            int lastposition = smsBeanList.size();
            scrollToBottom(lastposition);
        }
    }

    public void setmFriendID(String mFriendID) {
        this.mFriendID = mFriendID;
    }

    /**
     * Maps each message to a row layout and binds it, reusing recycled rows only when their stored
     * type matches the one needed.
     */
    public class ChatContentSmsAdapter extends BaseAdapter {
        private static final int VIEW_FROM_ME_TEXT = 0;
        private static final int VIEW_TO_ME_TEXT = 1;
        private static final int VIEW_SYSTEM = 2;
        private static final int VIEW_FROM_ME_FIRE_TEXT = 3;
        private static final int VIEW_TO_ME_FIRE_TEXT = 4;

        @Override
        public int getCount() {
            return smsBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ChatMessage.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the five type constants 0 to 4, because ListView keeps recycled rows per
            // type index.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 10 is a system row whatever the sender. Types 1 and 2 split by isMySend, e.g. a
            // received type 2 gives VIEW_TO_ME_FIRE_TEXT (4). A null entry or any other type falls
            // back to VIEW_FROM_ME_TEXT.
            if (smsBeanList.get(position) != null) {
                int type = smsBeanList.get(position).getType();
                if (type == 10) {//系统
                    return VIEW_SYSTEM;
                }
                if (smsBeanList.get(position).isMySend()) {
                    switch (type) {
                        case 1:
                            return VIEW_FROM_ME_TEXT;
                        case 2:
                            return VIEW_FROM_ME_FIRE_TEXT;
                    }
                } else {
                    switch (type) {
                        case 1:
                            return VIEW_TO_ME_TEXT;
                        case 2:
                            return VIEW_TO_ME_FIRE_TEXT;
                    }
                }
            }
            return VIEW_FROM_ME_TEXT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            ChatSmsContentView.TextViewHolder textViewHolder = null;
            SystemViewHolder systemViewHolder = null;
            // A recycled row is reused only if the type tag set below matches. Otherwise a new
            // layout is inflated, so a row is never bound with a holder for a different layout.
            if (null == convertView
                    || ((Integer) convertView.getTag(R.id.tag_key_list_item_type)).intValue() != viewType) {
                if (viewType == VIEW_SYSTEM) {
                    convertView = View.inflate(mContext, R.layout.chat_item_system, null);
                    systemViewHolder = new ChatSmsContentView.SystemViewHolder();
                    systemViewHolder.chat_time_tv = (TextView) convertView
                            .findViewById(R.id.chat_time_tv);
                    systemViewHolder.chat_content_tv = (TextView) convertView
                            .findViewById(R.id.chat_content_tv);
                } else {
                    switch (viewType) {
                        case VIEW_FROM_ME_TEXT:
                            textViewHolder = new ChatSmsContentView.TextViewHolder();
                            convertView = View.inflate(mContext, R.layout.chat_from_item_text,
                                    null);
                            textViewHolder.chat_warp_view = convertView
                                    .findViewById(R.id.chat_from_warp_view);
                            textViewHolder.chat_text = (TextView) convertView
                                    .findViewById(R.id.chat_from_text);
                            textViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                            textViewHolder.chat_head_iv = (CircleImageView) convertView
                                    .findViewById(R.id.chat_head_iv);
                            textViewHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                            textViewHolder.failed_img_view = (ImageView) convertView.findViewById(R.id.failed_img_view);
                            break;
                        case VIEW_TO_ME_TEXT:
                            textViewHolder = new ChatSmsContentView.TextViewHolder();
                            convertView = View.inflate(mContext, R.layout.chat_to_item_text, null);
                            textViewHolder.chat_warp_view = convertView
                                    .findViewById(R.id.chat_to_warp_view);
                            textViewHolder.chat_text = (TextView) convertView
                                    .findViewById(R.id.chat_to_text);
                            textViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                            textViewHolder.chat_head_iv = (CircleImageView) convertView
                                    .findViewById(R.id.chat_head_iv);
                            textViewHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                            break;
                        case VIEW_FROM_ME_FIRE_TEXT:
                            convertView = View.inflate(mContext, R.layout.chat_from_item_fire_text, null);
                            textViewHolder = new TextViewHolder();
                            textViewHolder.chat_warp_fire_text_view = convertView.findViewById(R.id.chat_from_warp_view);
                            textViewHolder.failed_img_view = (ImageView) convertView.findViewById(R.id.failed_img_view);
                            textViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                            textViewHolder.chat_head_iv = (CircleImageView) convertView.findViewById(R.id.chat_head_iv);
                            textViewHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                            break;
                        case VIEW_TO_ME_FIRE_TEXT:
                            convertView = View.inflate(mContext, R.layout.chat_to_item_fire_text, null);
                            textViewHolder = new TextViewHolder();
                            textViewHolder.chat_text = (TextView) convertView.findViewById(R.id.chat_to_text);
                            textViewHolder.chat_warp_fire_text_view = convertView.findViewById(R.id.chat_to_warp_view);
                            textViewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                            textViewHolder.chat_head_iv = (CircleImageView) convertView.findViewById(R.id.chat_head_iv);
                            textViewHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
                            textViewHolder.failed_img_view = (ImageView) convertView.findViewById(R.id.failed_img_view);
                            break;
                    }
                }

                // Layout scaling is applied once to each freshly inflated row, not again on reuse.
                AutoUtils.auto(convertView);
                // Both tags are set here so that the reuse branch can check the type and fetch the
                // holder.
                convertView.setTag(R.id.tag_key_list_item_type, Integer.valueOf(viewType));
                // Only one of the two holders is non-null in this branch, and that one is stored.
                if (null != systemViewHolder) {
                    convertView.setTag(R.id.tag_key_list_item_view, systemViewHolder);
                } else {
                    convertView.setTag(R.id.tag_key_list_item_view, textViewHolder);
                }

            } else {
                // reuse the holder stored on the recycled view
                if (viewType == VIEW_SYSTEM) {
                    systemViewHolder = (SystemViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
                } else {
                    textViewHolder = (ChatSmsContentView.TextViewHolder) convertView.getTag(R.id.tag_key_list_item_view);
                }
            }

            // The first row always shows its time. Later rows show it only when they are at least
            // 900 timeSend units after the previous message, e.g. 1000 then 1800 hides it (800 <
            // 900), while 1000 then 1900 shows it.
            final ChatMessage message = smsBeanList.get(position);
            boolean isTime = true;
            if (position >= 1) {
                ChatMessage preMessage = smsBeanList.get(position - 1);
                isTime = !(message.getTimeSend() - preMessage.getTimeSend() < 900);
            }
            // System rows show only a time and text, with no avatar, failed icon or click
            // handling.
            if (viewType == VIEW_SYSTEM && systemViewHolder.chat_time_tv != null && systemViewHolder.chat_content_tv != null) {
                String chat_system_time = DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend());
                systemViewHolder.chat_time_tv.setText(chat_system_time);
                systemViewHolder.chat_content_tv.setText(message.getContent());
            } else {

                if (isTime) {
                    textViewHolder.time_tv.setVisibility(View.VISIBLE);
                    String show_time_str = DateUtil.sk_time_long_to_chat_time_str(message.getTimeSend());
                    textViewHolder.time_tv.setText(show_time_str);
                } else {
                    textViewHolder.time_tv.setVisibility(View.GONE);
                }

                if (!(message.isMySend())) {// to my
                    textViewHolder.chat_head_iv.setImageResource(R.drawable.icon_head_to);
                } else {
                    textViewHolder.chat_head_iv.setImageResource(R.drawable.icon_head_from);
                }

                // Nicknames are always hidden in this list.
                textViewHolder.nick_name.setVisibility(View.GONE);

                // Only sent messages get the failed icon; message state 2 shows it, and other
                // states hide it.
                if (message.isMySend()) {
                    if (message.getMessageState() == 2) {
                        textViewHolder.failed_img_view.setVisibility(View.VISIBLE);
                    } else {
                        textViewHolder.failed_img_view.setVisibility(View.GONE);
                    }

                    if (textViewHolder.failed_img_view != null) {
                        // Tapping the failed icon resends this row's message.
                        textViewHolder.failed_img_view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendMessage(message);
                            }
                        });
                    }
                }

                View longClickView = null;
                // Plain text is set directly, and the text view takes the long press.
                switch (message.getType()) {
                    case 1:
                        textViewHolder.chat_text.setText(message.getContent());
                        longClickView = textViewHolder.chat_text;
                        break;
                    // Burn text is not written into the row here; received content is shown
                    // through the preview screen. A received row burns when needfire is 1 and
                    // myneedfire is 0. A sent row burns when needfire is not 1 and myneedfire is
                    // 1. For example, needfire 1, myneedfire 0 on a sent row does nothing.
                    case 2:
                        Applog.systemOut("------TYPE_FIRE_TEXT----- " + message.getNeedfire() + " " + message.getMyneedfire() + " " + message.isMySend());
                        if (message.getNeedfire() == 1) { //对方点击
                            if (message.getMyneedfire() == 0 && !message.isMySend()) {
                                burnExploseView(textViewHolder.chat_warp_fire_text_view, position, message.getPacketId());
                            }
                        } else {//自己点击
                            if (message.getMyneedfire() == 1 && message.isMySend()) {
                                burnExploseView(textViewHolder.chat_warp_fire_text_view, position, message.getPacketId());
                            }
                        }
                        longClickView = textViewHolder.chat_warp_fire_text_view;
                        break;
                    default:
                        break;
                }

                // Only received burn rows open the preview, passing the content, packet id, sender
                // id and direction under the activity's keys.
                if (message.getType() == 2 && !message.isMySend()) {

                    textViewHolder.chat_warp_fire_text_view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(mContext, ChatFireTextPreviewActivity.class);
                            Bundle b = new Bundle();
                            b.putString(ChatFireTextPreviewActivity.MESSAGE_CONTENT, message.getContent());
                            b.putString(ChatFireTextPreviewActivity.MESSAGE_PACKETID, message.getPacketId());
                            b.putString(ChatFireTextPreviewActivity.MESSAGE_FRIENDID, message.getFromUserId());
                            b.putBoolean(ChatFireTextPreviewActivity.MESSAGE_MYSEND, message.isMySend());
                            intent.putExtras(b);
                            mContext.startActivity(intent);
                        }
                    });
                }

                // Rows with no long-click target, such as types other than 1 and 2, get no popup.
                if (null != longClickView) {//add long click listener.
                    setLongClickInterface(message, longClickView, position);
                }
            }

            return convertView;
        }
    }

    /**
     * Slides the row's outer layout (the wrapper's grandparent, which must be a LinearLayout for
     * the cast) left by its own width over 1200 ms. For example, a 720 px row moves from 0 to
     * -720. When the animation ends, the row is snapped back to 0 at once, because the view is
     * recycled for other messages. An SmsDeleteEvent with the packet id and position is then
     * posted. If the row has not been laid out yet, its width is 0, so it does not move, but the
     * event still fires.
     */
    private void burnExploseView(final View view, final int position, final String packetId) {

        final LinearLayout parent = (LinearLayout) view.getParent().getParent();
        final ObjectAnimator oa = ObjectAnimator.ofFloat(parent, "translationX", 0, -parent.getWidth());
        oa.setDuration(1200);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator.ofFloat(parent, "translationX", -parent.getWidth(), 0).setDuration(0).start();
                        SmsDeleteEvent.post(new SmsDeleteEvent(packetId, position));

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    /**
     * Holder for system rows.
     */
    class SystemViewHolder {
        TextView chat_time_tv;
        TextView chat_content_tv;
    }

    /**
     * One holder type serves all four text layouts. Fields that a layout has no view for stay
     * null, e.g. chat_text for sent burn rows and chat_warp_fire_text_view for plain text rows.
     */
    class TextViewHolder {
        TextView chat_text;
        CircleImageView chat_head_iv;
        TextView time_tv;
        View chat_warp_view;
        View chat_warp_fire_text_view;
        TextView nick_name;
        TextView imageview_read;
        ImageView failed_img_view;
    }

    /**
     * Returning false from the touch listener lets the press continue to the long-click listener.
     * The long press then vibrates for 40 ms and opens a popup at the last recorded touch point,
     * with items from getPopupList. Delete removes the user's own message through mFriendID. For a
     * received message it instead marks the burn state with the sender id, as the preview screen
     * does. Both cases post SmsDeleteEvent so the owner can drop the row.
     */
    private void setLongClickInterface(final ChatMessage message, final View view, final int position) {

        // Get coordinate value of touched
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
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
                popupList = new PopupList(mContext);
                popupList.showPopupListWindow(view, mRawX, mRawY,
                        getPopupList(message.getType()),
                        new PopupList.PopupListListener() {
                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, String itemstring) {
                                // Items are matched by label, so these must be the same resource
                                // strings that getPopupList adds.
                                if (itemstring.equals(getResources().getString(R.string.copy))) {
                                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(message.getContent());
                                } else if (itemstring.equals(getResources().getString(R.string.delete))) {
                                    // A 0 ms delay still runs the delete as a later task on the
                                    // handler's thread, after the popup click has returned.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (message.isMySend()) {
                                                ChatMessageDao.getInstance().deleteMuchMessage(mFriendID, message);
                                            } else {
                                                ChatMessageDao.getInstance().updateSmsBurnState(message.getFromUserId(), message.getPacketId(), 1, 0);
                                            }
                                            SmsDeleteEvent.post(new SmsDeleteEvent(message.getPacketId(), position));
                                        }
                                    }, 0);
                                }
                            }

                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }
                        });
                // Consumes the long press so no normal click follows it.
                return true;
            }
        });
    }

    /**
     * Type 1 gets copy and delete, type 2 (burn text) gets delete only, and any other type gets an
     * empty list. The same list object is cleared and refilled on each call, so a caller must not
     * keep it across calls.
     */
    private List<String> getPopupList(int type) {
        if (mPopupItemList == null) {
            mPopupItemList = new ArrayList<String>();
        } else {
            mPopupItemList.clear();
        }
        switch (type) {
            case 1:
                mPopupItemList.add(getResources().getString(R.string.copy));
                mPopupItemList.add(getResources().getString(R.string.delete));
                break;
            case 2:
                mPopupItemList.add(getResources().getString(R.string.delete));
                break;
        }
        return mPopupItemList;
    }

    /**
     * Setting state 0 hides the failed icon on the redraw without scrolling, and the listener then
     * resends. The listener must have been set before a failed icon is tapped.
     */
    private void resendMessage(ChatMessage message) {
        message.setMessageState(0);
        notifyDataSetInvalidated(false);
        smsEventListener.onSendAgain(message);
    }

    /**
     * Implemented by the screen that owns this list to send a failed message again.
     */
    public interface SmsEventListener {

        public void onSendAgain(ChatMessage message);
    }

}
