/*
 * Shows the details screen of a one-to-one chat with the Friend passed in its bundle. A grid holds
 * that friend plus an add cell, and further rows cover message search, files, media, mute, pin and
 * clearing history. Tapping the friend cell opens the friend's profile, and tapping the add cell
 * opens group creation seeded with this friend. The mute and pin switches write straight to
 * FriendDao and post event-bus updates, and clearing history deletes stored messages after a
 * confirmation dialog. The activity registers on the event bus in init, unregisters in destroy,
 * and closes itself when a SingleChatChangeGroupFinishEvent arrives.
 */
package com.galvenia.moduleimui.view.singleinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ClearChatMessageEvent;
import com.galvenia.moduleimui.event.SingleChatChangeGroupFinishEvent;
import com.galvenia.moduleimui.event.UpdateDisturbEvent;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/im/single/info")
public class SingleInfoActivity extends BaseActivity {
    public static final String TAG = SingleInfoActivity.class.getSimpleName();
    public static final String FRIEND = "FRIEND";
    /**
     * One trailing add cell after the friend in the gallery grid.
     */
    private static final int ADAPTER_FOOTER_COUNT = 1;

    private Activity context;
    private Friend friend;
    /**
     * Stays null when the bundle holds no Friend, which makes the adapter report no cells at all.
     */
    private List<UserGalleryBean> datas;
    private ChatDetailsUserGalleryAdapter adapter;
    private TipsDialog clearChatTipsDialog;

    @Override
    public int getContentViewId() {
        return R.layout.activity_single_info;
    }

    /**
     * initView builds the adapter from datas, so this has to run first for the friend to appear;
     * the list built here holds exactly one bean.
     */
    @Override
    public void handleBundle(Bundle bundle) {
        friend = (Friend) bundle.getSerializable(FRIEND);
        if (friend != null)
            datas = new ArrayList<>(Arrays.asList(new UserGalleryBean(friend.getUserId(), friend.getShowName())));
    }

    @Override
    public void init() {
        // Registering first means the finish event can be delivered until destroy unregisters this
        // activity.
        initMaven();
        initView();
    }

    private void initMaven() {
        context = this;
        EventBusUtil.register(this);
    }

    private void initView() {
        StatusBarUtil.setStatusBar(this);
        TextView tvTitle = findViewById(R.id.topbar_title_tv);
        RecyclerView rcvUserGallery = findViewById(R.id.rcv_user_gallery);
        View rlSingleMsgSearch = findViewById(R.id.rl_single_msg_search);  //查找聊天记录
        View llRoomFile = findViewById(R.id.ll_room_file);  //聊天文件
        View llRoomImgVideo = findViewById(R.id.ll_room_img_video);  //图片及视频
        SwitchButton sbSingleDisturb = findViewById(R.id.sb_single_disturb); //免打扰
        SwitchButton sbTopChat = findViewById(R.id.sb_top_chat); //置顶聊天
        View rlClearMucChat = findViewById(R.id.rl_clear_muc_chat);//清空聊天记录
        tvTitle.setText(getString(R.string.imui_chat_details));

        // Five columns; with one friend and one footer only the first two cells are filled.
        rcvUserGallery.setLayoutManager(new GridLayoutManager(context, 5));
        rcvUserGallery.setNestedScrollingEnabled(false);
        rcvUserGallery.setAdapter(adapter = new ChatDetailsUserGalleryAdapter(datas));
        adapter.setFooterCount(ADAPTER_FOOTER_COUNT);
        adapter.setItemClickListener(itemClickListener);

        // Initial states are set before the change listeners are attached below, so restoring them
        // writes nothing to the database and posts no events.
        if (friend != null) {
            sbSingleDisturb.setChecked("notdisturb".equals(friend.getPrivacy()));
            sbTopChat.setChecked(friend.isTopChat());
        }

        findViewById(R.id.ll_topbar_return).setOnClickListener(view -> finish());

        sbSingleDisturb.setOnCheckedChangeListener(onCheckedChangeListener);
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener);
        rlSingleMsgSearch.setOnClickListener(onClickListener);
        llRoomFile.setOnClickListener(onClickListener);
        llRoomImgVideo.setOnClickListener(onClickListener);
        rlClearMucChat.setOnClickListener(onClickListener);
    }

    /**
     * datas holds only the friend, so position 0 opens that friend's profile and position 1, the
     * footer, starts group creation.
     */
    private ChatDetailsUserGalleryAdapter.ItemClickListener itemClickListener = (pos, data) -> {
        if (pos < datas.size()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", friend);
            ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(context, bundle);
        } else {
            clickCreateRoom();
        }
    };

    /**
     * Both switches share this listener and are told apart by view id.
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChangeListener = (button, isChecked) -> {
        if (button.getId() == R.id.sb_single_disturb) {
            chatMsgDisturb(isChecked);
        } else if (button.getId() == R.id.sb_top_chat) {
            topChat(isChecked);
        }
    };

    private View.OnClickListener onClickListener = (view) -> {
        if (view.getId() == R.id.rl_single_msg_search) {
            clickSingleSearchContent();
        } else if (view.getId() == R.id.ll_room_file) {
            clickRoomFile();
        } else if (view.getId() == R.id.ll_room_img_video) {
            clickImgOrViedeo();
        } else if (view.getId() == R.id.rl_clear_muc_chat) {
            showClearChatDialog();
        }
    };

    /**
     * Reads friend without a null check; this holds because the footer cell exists only when
     * datas, and so friend, was set.
     */
    @Miliao(eventID = "miliao_detail_click_create_room")
    private void clickCreateRoom() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putStringArrayList("add_ids", new ArrayList<>(Arrays.asList(friend.getUserId())));
        bundle.putStringArrayList("exist_ids", new ArrayList<>(Arrays.asList(friend.getUserId())));
        //跳转创建群界面，当前好友默认勾选且不可删除
        ModuleIMUIManager.imViewTransferService.transferToCreateRoomView(context, bundle);
    }

    /**
     * Writes the same privacy strings that initView compares against, then posts an
     * UpdateDisturbEvent with the new flag and a general MessageMsgUiUpdateEvent; the two branches
     * differ only in the string and the flag.
     */
    @Miliao(eventID = "miliao_detail_msg_mute")
    private void chatMsgDisturb(boolean isChecked) {
        if (isChecked) {
            FriendDao.getInstance().updatePrivacy(friend.getUserId(), "notdisturb");
            UpdateDisturbEvent.post(new UpdateDisturbEvent(friend.getUserId(), true));
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        } else {
            FriendDao.getInstance().updatePrivacy(friend.getUserId(), "disturb");
            UpdateDisturbEvent.post(new UpdateDisturbEvent(friend.getUserId(), false));
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        }
    }

    /**
     * Persists the pin flag and posts the same general update event as the mute switch.
     */
    @Miliao(eventID = "miliao_detail_contact_up")
    private void topChat(boolean isChecked) {
        FriendDao.getInstance().updateTopChat(friend.getUserId(), isChecked);
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
    }

    /**
     * Opens the shared chat file view with a single tab titled by the photo and video string;
     * clickRoomFile differs only in the tab title.
     */
    private void clickImgOrViedeo() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", friend);
        bundle.putStringArray("KEY_TAB_TYPES", new String[]{getString(R.string.photo_video)});
        ModuleIMUIManager.imViewTransferService.transferToChatFileView(context, bundle);
    }

    @Miliao(eventID = "miliao_detail_msg_file")
    private void clickRoomFile() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", friend);
        bundle.putStringArray("KEY_TAB_TYPES", new String[]{getString(R.string.document)});
        ModuleIMUIManager.imViewTransferService.transferToChatFileView(context, bundle);
    }

    /**
     * Opens message search limited to this friend's id, domain and room flag, starting with an
     * empty query.
     */
    @Miliao(eventID = "miliao_detail_msg_history")
    private void clickSingleSearchContent() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", friend);
        bundle.putString("searchdetail_ibcdomain", friend.getDomain());
        bundle.putInt("searchdetail_roomflag", friend.getRoomFlag());
        bundle.putString("searchdetail_searchtext", "");
        bundle.putString("searchdetail_friendid", friend.getUserId());
        ModuleIMUIManager.imViewTransferService.transferToSearchMessageDetailsView(context, bundle);
    }

    /**
     * The dialog is built on first use and reused on later clicks; confirming resets the friend's
     * message state, deletes the one-to-one message table for this id and domain, and posts a
     * ClearChatMessageEvent carrying the id.
     */
    @Miliao(eventID = "miliao_detail_empty_msg")
    private void showClearChatDialog() {
        if (clearChatTipsDialog == null) {
            clearChatTipsDialog = new TipsDialog.Build(context)
                    .setCancelable(true)
                    .setContent(getResources().getString(R.string.dialog_content_clear_chat_logs))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            FriendDao.getInstance().resetFriendMessage(friend.getUserId());
                            ChatMessageDao.getInstance().deleteSingleMessageTable(friend.getUserId(), friend.getDomain());
                            ClearChatMessageEvent.post(new ClearChatMessageEvent(friend.getUserId()));
                        }
                    })
                    .build();
        }
        clearChatTipsDialog.show();
    }

    /**
     * Delivered on the main thread, so finish is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleChatActivityFinishEvent(SingleChatChangeGroupFinishEvent event) {
        finish();
    }

    /**
     * Pairs with the registration in initMaven so the bus drops its reference to this activity.
     */
    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
    }
}
