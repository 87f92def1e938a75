/*
 * Lists the recent conversations in a RecyclerView whose adapter reads presenter.getDatas() on
 * every count and bind, so updateAdapter only has to notify and toggle the empty view. The
 * presenter is built in onViewCreated before the base class runs. init wires the views, registers
 * on the event bus and draws once. Message, draft and clear-chat events call presenter.loadData,
 * and a sticky connection event sets the title. Each row picks its name and icon by kind: group,
 * the system sender, the user's own account, or another contact whose icon is loaded by user id.
 */
package com.galvenia.moduleimui.view.message;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommonui.fragment.BasePresenterFragment;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.ChangeMessageFragmentTitleEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ClearChatMessageEvent;
import com.galvenia.moduleimui.event.FriendDraftUpdateEvent;
import com.galvenia.moduleimui.view.message.chat.util.HtmlUtils;
import com.galvenia.moduleusericon.ModuleUserIconManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The messages tab: the recent conversations (MessagePresenter) with the newest first, each with
 * its avatar, name, last message or draft, time and unread count. A row opens its chat; the search
 * bar opens the message search. The list reloads when messages or drafts change, and the title
 * tells when the IM connection is down.
 */
@Route(path = "/im/message/frgament")
public class MessageFragment extends BasePresenterFragment<MessagePresenter> implements IMessageView {

    /** The system messages' sender. */
    private static final String SYSTEM_USER_ID = "10005";

    /**
     * Written only by the sticky connection event, which can arrive as soon as init registers on
     * the bus.
     */
    private TextView tvTitle;
    private View emptyView;
    /**
     * Null until init runs; updateAdapter checks for that.
     */
    private MessageAdapter adapter;

    @Override
    protected void setPresenter() {
        // the presenter's first load is started in init, once the view can show it
    }

    @Override
    public void handleArguments() {
    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned here, since setPresenter is left empty. It must exist before init, because
        // updateAdapter and the adapter both read it.
        presenter = new MessagePresenter(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        tvTitle = rootView.findViewById(R.id.tv_message_title);
        emptyView = rootView.findViewById(R.id.tv_message_empty);
        RecyclerView rvMessages = rootView.findViewById(R.id.rv_messages);
        rvMessages.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageAdapter();
        rvMessages.setAdapter(adapter);
        rootView.findViewById(R.id.ll_message_search).setOnClickListener(v ->
                ModuleIMUIManager.imViewTransferService.transferToSearchMessageView(getActivity(), new Bundle()));
        // Comes after tvTitle is found, because a sticky subscriber gets the last posted
        // connection event straight away at registration.
        EventBusUtil.register(this);
        // The first draw uses whatever the presenter already holds, and shows the empty view if
        // that is nothing.
        updateAdapter();
    }

    @Override
    public void updateAdapter() {
        // Calls that arrive before init has run are dropped, since adapter and emptyView are both
        // still null then.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty text shows exactly when the presenter's list has no entries.
        emptyView.setVisibility(presenter.getDatas().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageMsgUiUpdateEvent(MessageMsgUiUpdateEvent event) {
        // Each of these three events only asks the presenter to reload; the redraw follows when
        // the presenter calls updateAdapter.
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFriendDraftUpdateEvent(FriendDraftUpdateEvent event) {
        presenter.loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClearChatMessageEvent(ClearChatMessageEvent event) {
        presenter.loadData();
    }

    /**
     * As a sticky subscriber it also gets the last state posted before this fragment registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleChangeMessageFragmentTitleEvent(ChangeMessageFragmentTitleEvent event) {
        // true shows the normal title, and false shows the connecting title.
        tvTitle.setText(event.isConnected() ? R.string.message_title : R.string.message_title_connecting);
    }

    /**
     * Returns false while no login user is configured. A friend whose user id is null would throw
     * here.
     */
    private static boolean isMe(Friend friend) {
        return ModuleIMManager.imUserConfig != null && ModuleIMManager.imUserConfig.loginUser != null
                && friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId());
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            // position indexes the presenter's list directly, so the list must not change between
            // the notify and the bind.
            Friend friend = presenter.getDatas().get(position);
            // Any nonzero room flag counts as a group, and the group case is checked first, ahead
            // of the system sender and own account cases.
            boolean isGroup = friend.getRoomFlag() != 0;
            String name;
            if (isGroup) {
                name = friend.getShowName();
                holder.ivHead.setImageResource(R.drawable.icon_message_group);
            } else if (SYSTEM_USER_ID.equals(friend.getUserId())) {
                name = getString(R.string.system_message);
                holder.ivHead.setImageResource(R.drawable.icon_message_system);
            } else if (isMe(friend)) {
                name = getString(R.string.file_transfer);
                holder.ivHead.setImageResource(R.drawable.icon_file_transfer);
            } else {
                name = friend.getShowName();
                // The letter avatar made from the short name is passed to the icon service as both
                // of its drawable arguments.
                Drawable head = UserUtil.getUserHeadPhoto(UserUtil.getShortName(name));
                ModuleUserIconManager.userIconService.loadUserIcon(holder.itemView.getContext(), friend.getUserId(),
                        friend.getDomain(), false, head, head, holder.ivHead);
            }
            holder.tvName.setText(name);
            // A non-empty draft takes priority: the draft label is prefixed and the last message
            // is not shown.
            if (!TextUtils.isEmpty(friend.getDraft())) {
                holder.tvContent.setText(TextUtils.concat(getString(R.string.message_draft),
                        HtmlUtils.transform200SpanString(friend.getDraft(), true)));
            } else {
                holder.tvContent.setText(HtmlUtils.transform200SpanString(friend.getContent(), true));
            }
            // A send time of 0 or less leaves the time blank.
            holder.tvTime.setText(friend.getTimeSend() > 0 ? DateUtil.sk_time_long_to_chat_time_str(friend.getTimeSend()) : "");
            int unread = friend.getUnReadNum();
            holder.tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // For example, 150 unread shows "99+" and 5 shows "5". The text is set even when the
            // badge is hidden at 0.
            holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.ivDisturb.setVisibility("notdisturb".equals(friend.getPrivacy()) ? View.VISIBLE : View.GONE);
            // Group chats are opened with a null domain, and single chats with the friend's
            // domain.
            holder.itemView.setOnClickListener(v -> ModuleIMUIManager.imViewTransferService.transferToChatView(getActivity(),
                    friend.getUserId(), isGroup ? null : friend.getDomain(), null));
        }

        @Override
        public int getItemCount() {
            return presenter.getDatas().size();
        }
    }

    /**
     * Looks up the row's views once, so binding only sets values.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final TextView tvName;
        final TextView tvContent;
        final TextView tvTime;
        final TextView tvUnread;
        final ImageView ivDisturb;

        MessageHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.iv_head);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvUnread = itemView.findViewById(R.id.tv_unread);
            ivDisturb = itemView.findViewById(R.id.iv_disturb);
        }
    }
}
