/*
 * Shows a group chat's detail screen and routes each setting on it to the matching action or
 * screen. handleBundle stores the room's local Friend record, init binds the views, registers with
 * EventBus and asks the presenter for the room; updateRoomInfo then receives the loaded MucRoom,
 * fills the name, latest notice, member grid (owner first), the user's group nickname and the
 * mute/pin switches, and only then attaches the click listeners. Edits made on other screens come
 * back through onActivityResult, while EventBus subscribers keep the member count, name and notice
 * current. The Friend record keys local database writes and event matching, and the MucRoom is
 * what is handed to room-service calls and other screens.
 */
package com.galvenia.moduleimui.view.room.roominfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ClickAdapterViewItemProxy;
import com.galvenia.librarycommon.utils.ClickProxy;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.widget.GridViewForScrollView;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.libraryeventbus.event.CloseChatActivityEvent;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.libraryeventbus.event.MsgNumUpdateEvent;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ClearChatMessageEvent;
import com.galvenia.moduleimui.event.MsgNumRefreshEvent;
import com.galvenia.moduleimui.event.RoomMembersChangeEvent;
import com.galvenia.moduleimui.event.RoomNameChangeEvent;
import com.galvenia.moduleimui.event.RoomNoticeChangeEvent;
import com.galvenia.moduleimui.event.RoomNoticeMessageSendEvent;
import com.galvenia.moduleimui.event.UpdateDisturbEvent;
import com.galvenia.moduleimui.event.UpdateGroupContactsEvent;
import com.galvenia.moduleimui.view.room.roomoperation.RoomOperationStatus;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter registers this activity under this path, so other modules can open it by path without a
 * class reference.
 */
@Route(path = "/im/room/info")
public class RoomInfoActivity extends BaseTopbarActivity<RoomInfoPresenter>
    implements IRoomInfoView {

    /**
     * Extras key used three ways: handleBundle reads the room's Friend record under it, the edit
     * screen receives the MucRoom under it, and onActivityResult reads the edited text back under
     * it.
     */
    public static final String KEY_DATA = "key_data";

    public static final int MAX_VISUAL_MEMBERS = 5;

    private static final String TAG = RoomInfoActivity.class.getSimpleName();

    private GridViewForScrollView grid_view;

    /**
     * Backing list of the grid adapter, filled in place by updateRoomInfo and changed by
     * handleRoomMembersChangeEvent. After each load the owner sits at index 0.
     */
    private List<MucRoomMember> mMembers = new ArrayList<>();

    private TextView tv_room_number;

    private TextView tv_room_name;

    private TextView tv_room_notice;

    private TextView tv_room_nick_name;

    private RoomInfoGridviewAdapter mAdapter;

    /**
     * Local Friend record of the room taken from the extras. Its getUserId keys the FriendDao
     * privacy and top-chat updates and is compared against incoming name and notice events, and
     * getRoomId starts the load in init.
     */
    private Friend room;

    /**
     * Set in updateRoomInfo to whether the room's owner id equals the logged-in user's id. It
     * gates name and notice edits, the remove cell in the grid, and whether leaving deletes or
     * exits the room.
     */
    private boolean isRoomManager = false;

    private View llRoomFile;

    private View llRoomImgVideo;

    private View rl_room_files;

    private View rl_room_name;

    private View rl_room_notice;

    private View rl_room_nick_name;

    private View rl_room_msg_search;

    private SwitchButton sb_room_disturb;

    private SwitchButton sb_top_chat;

    private View rl_clear_muc_chat;

    private View ll_look_more;

    private View ll_deleteandout;

    private View view_group_members;

    private View view_grid_parent;

    @Override protected void initTopbarData() {
        setTitleText(R.string.group_info);
    }

    /**
     * Built on the first clear-history tap and reused for later taps.
     */
    private TipsDialog clearchatTipsDialog;

    /**
     * Built on the first leave tap. isRoomManager at that moment decides whether its confirm
     * button deletes or exits, because later taps reuse the built dialog.
     */
    private TipsDialog exitsTipsDialog;

    /**
     * Member whose id matches the room owner's id, found in updateRoomInfo. It is passed to every
     * member-operation screen.
     */
    private MucRoomMember groupOwner;

    private LoadingDialog loadingDialog;

    /**
     * Server-side room. It stays null until updateRoomInfo runs, and clear-history, exit, delete
     * and the edit bundles all dereference it.
     */
    private MucRoom mucRoom;

    /**
     * Request codes passed to the edit screen and matched again in onActivityResult. The key_type
     * sent with them is 1 for the group name, 2 for the user's nickname and 3 for the notice.
     */
    public static final int REQUEST_CODE_ROOM_NAME = 100;// 修改群名称

    public static final int REQUEST_CODE_ROOM_MY_NAME = 101;// 修改群昵称

    public static final int REQYEST_CODE_ROOM_NOTICE = 102;// 修改群公告

    @Override protected void setPresenter() {
        presenter = new RoomInfoPresenter(this);
    }

    @Override public void handleBundle(Bundle extras) {
        // init calls room.getRoomId() right away, so the extras must carry a Friend under KEY_DATA
        // before init runs.
        room = (Friend) extras.getSerializable(KEY_DATA);
    }

    @Override public void init() {
        KeyboardHideUtil.init(this);
        // Registration lets the @Subscribe handlers below receive events. destroy unregisters, so
        // they stop once the screen is torn down.
        EventBusUtil.register(this);
        loadingDialog = new LoadingDialog(this);

        view_group_members = findViewById(R.id.view_group_members);
        view_grid_parent = findViewById(R.id.view_grid_parent);
        grid_view = findViewById(R.id.grid_view);
        tv_room_number = findViewById(R.id.tv_room_number);
        ll_look_more = findViewById(R.id.ll_look_more);
        rl_room_name = findViewById(R.id.rl_room_name);
        tv_room_name = findViewById(R.id.tv_room_name);
        rl_room_notice = findViewById(R.id.rl_room_notice);
        tv_room_notice = findViewById(R.id.tv_room_notice);
        rl_room_files = findViewById(R.id.rl_room_files);
        llRoomFile = findViewById(R.id.ll_room_file);
        llRoomImgVideo = findViewById(R.id.ll_room_img_video);
        rl_room_msg_search = findViewById(R.id.rl_room_msg_search);
        rl_room_nick_name = findViewById(R.id.rl_room_nick_name);
        tv_room_nick_name = findViewById(R.id.tv_room_nick_name);
        sb_room_disturb = findViewById(R.id.sb_room_disturb);
        sb_top_chat = findViewById(R.id.sb_top_chat);
        rl_clear_muc_chat = findViewById(R.id.rl_clear_muc_chat);
        ll_deleteandout = findViewById(R.id.ll_deleteandout);

        // The click listeners are only attached in updateRoomInfo, so taps on the rows do nothing
        // until the room has loaded.
        presenter.getRoomInfo(room.getRoomId());
    }

    @Override public void destroy() {
        EventBusUtil.unregister(this);
        // Dismisses the dialog only while it is showing, so a dialog is not left attached to a
        // finished activity.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override public int getContentViewId() {
        return R.layout.activity_room_info;
    }

    @Override public void showLoading() {
        loadingDialog.show();
    }

    @Override public void hideLoading() {
        // hide() dismisses the window; the same dialog shows again on the next showLoading().
        loadingDialog.hide();
    }

    /**
     * Rebuilds the whole screen from a freshly loaded room and replaces every listener. Running it
     * again therefore resets the grid adapter and the switch handlers.
     */
    @Override public void updateRoomInfo(MucRoom room) {
        this.mucRoom = room;
        tv_room_name.setText(room.getName());
        List<MucRoom.Notice> notice = room.getNotice();
        // A non-empty notice list shows the entry with the greatest time. An absent or empty list
        // shows the placeholder string.
        if (notice != null && !notice.isEmpty()) {
            String text = getLastNoticeText(notice);
            tv_room_notice.setText(text);
        } else {
            tv_room_notice.setText(getResources().getString(R.string.muc_chat_notice));
        }

        // The list is refilled rather than replaced because handleRoomMembersChangeEvent and the
        // adapter built below work on this same list object.
        mMembers.clear();
        mMembers.addAll(room.getMembers());

        if (mMembers != null) {
            // Takes the first member whose id equals the room's owner id and moves it to the
            // front. For example, [A, B, Owner] becomes [Owner, A, B].
            for (int i = 0; i < mMembers.size(); i++) {
                if (mMembers.get(i).getUserId().equals(room.getUserId())) {
                    groupOwner = mMembers.get(i);
                    break;
                }
            }

            if (groupOwner != null) {
                mMembers.remove(groupOwner);
                mMembers.add(0, groupOwner);
            }
        }

        // Uses the logged-in user's own member entry. If that entry is missing or its nickname is
        // empty, it falls back to the account's global nickname.
        String roomMyNickName = "";
        String loginUserId = ModuleIMManager.imUserConfig.loginUser.getUserId();
        if (mMembers != null) {
            for (MucRoomMember member : mMembers) {
                if (loginUserId.equals(member.getUserId())) {
                    roomMyNickName = member.getNickName();
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(roomMyNickName)) {
            tv_room_nick_name.setText(ModuleIMManager.imUserConfig.loginUser.getNickName());
        } else {
            tv_room_nick_name.setText(roomMyNickName);
        }

        if (room.getUserId().equals(loginUserId)) {
            isRoomManager = true;
        } else {
            isRoomManager = false;
        }

        // Shows the member count with the 人 suffix, for example three members give "3人".
        tv_room_number.setText(mMembers.size() + "人");

        // Switch states come from the local Friend record, and privacy "notdisturb" means muted.
        // They are set before this call installs its own listeners.
        sb_room_disturb.setChecked("notdisturb".equals(this.room.getPrivacy()));
        sb_top_chat.setChecked(this.room.isTopChat());

        view_group_members.setOnClickListener(new ClickProxy(view -> {
            toRoomOperation(room);
        }));
        // Mute toggle writes privacy "notdisturb" when checked and "disturb" when unchecked, keyed
        // by the room's user id. It then posts UpdateDisturbEvent with the same flag and a
        // message-list refresh.
        sb_room_disturb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Miliao(eventID = "miliao_room_msg_mute")
            @Override public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (!isChecked) {
                    FriendDao.getInstance()
                        .updatePrivacy(RoomInfoActivity.this.room.getUserId(), "disturb");
                    UpdateDisturbEvent.post(
                        new UpdateDisturbEvent(RoomInfoActivity.this.room.getUserId(), false));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                } else {
                    FriendDao.getInstance()
                        .updatePrivacy(RoomInfoActivity.this.room.getUserId(), "notdisturb");
                    UpdateDisturbEvent.post(
                        new UpdateDisturbEvent(RoomInfoActivity.this.room.getUserId(), true));
                    MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                }
            }
        });
        // Pin toggle stores the new top-chat flag for the room and posts a message-list refresh,
        // so the conversation list can re-sort.
        sb_top_chat.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Miliao(eventID = "miliao_room_msg_contact_up")
            @Override public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                FriendDao.getInstance().updateTopChat(RoomInfoActivity.this.room.getUserId(), isChecked);
                MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
            }
        });

        // The adapter receives isRoomManager, which decides whether it offers the remove cell that
        // the click handler below expects at position 1.
        mAdapter = new RoomInfoGridviewAdapter(this, mMembers, isRoomManager);
        grid_view.setAdapter(mAdapter);
        view_grid_parent.setOnClickListener(new ClickProxy(view -> {
            toRoomOperation(room);
        }));
        grid_view.setOnItemClickListener(new ClickAdapterViewItemProxy((parent, view, position, id) -> {
            // Position 0 opens member adding and passes every current member id as EXCLUDE_IDS, so
            // existing members cannot be picked again.
            if (position == 0) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < mMembers.size(); i++) {
                    MucRoomMember mucRoomMember = mMembers.get(i);
                    list.add(mucRoomMember.getUserId());
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("ROOM_OPERATION_STATUS", RoomOperationStatus.ROOM_MEMBER_ADD);
                bundle.putStringArrayList("EXCLUDE_IDS", list);
                bundle.putSerializable("MUC_ROOM", room);
                bundle.putSerializable("GROUP_OWNER", groupOwner);
                ModuleIMUIManager.imViewTransferService.transferToRoomOperationActivity(this,
                    bundle);
            } else {
                // Position 1 opens member removal only for the owner. Any other position, or
                // position 1 for a non-owner, does nothing here.
                if (isRoomManager && position == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ROOM_OPERATION_STATUS",
                        RoomOperationStatus.ROOM_MEMBER_REMOVE);
                    bundle.putSerializable("MUC_ROOM", room);
                    bundle.putSerializable("GROUP_OWNER", groupOwner);
                    ModuleIMUIManager.imViewTransferService.transferToRoomOperationActivity(this,
                        bundle);
                }
            }
        }));

        rl_room_name.setOnClickListener(new ClickProxy(onClickListener));
        rl_room_notice.setOnClickListener(new ClickProxy(onClickListener));
        rl_room_nick_name.setOnClickListener(new ClickProxy(onClickListener));
        rl_clear_muc_chat.setOnClickListener(new ClickProxy(onClickListener));
        rl_room_files.setOnClickListener(new ClickProxy(onClickListener));
        llRoomFile.setOnClickListener(new ClickProxy(onClickListener));
        llRoomImgVideo.setOnClickListener(new ClickProxy(onClickListener));
        rl_room_msg_search.setOnClickListener(new ClickProxy(onClickListener));
        ll_deleteandout.setOnClickListener(new ClickProxy(onClickListener));
    }

    /**
     * Opens the member-operation screen in list mode, used by both the members header and the
     * grid's parent view.
     */
    private void toRoomOperation(MucRoom room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ROOM_OPERATION_STATUS", RoomOperationStatus.ROOM_MEMBER_LIST);
        bundle.putSerializable("MUC_ROOM", room);
        bundle.putSerializable("GROUP_OWNER", groupOwner);
        ModuleIMUIManager.imViewTransferService.transferToRoomOperationActivity(this, bundle);
    }

    /**
     * Picks one of three profile screens for the tapped member. The logged-in user gets their own
     * profile, but only if that routing service is set. A member stored as a local friend gets the
     * friend profile with the room id. Anyone else gets the basic info screen with user id, domain
     * and room id.
     */
    private void toUserInfo(int position) {
        MucRoomMember roomMember = mMembers.get(position);
        if (roomMember != null) {
            Friend friend = FriendDao.getInstance()
                .getFriend(roomMember.getUserId(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (roomMember.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                if (UIRouterManager.userViewTransferService != null) {
                    UIRouterManager.userViewTransferService.transferToInfoView(this);
                }
            } else if (friend != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", friend);
                bundle.putString("room_id", room.getRoomId());
                ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(this, bundle);
            } else {
                // 群成员不是好友
                Bundle bundle = new Bundle();
                bundle.putString("key_userid", roomMember.getUserId());
                bundle.putString("key_domain", ModuleIMManager.imUserConfig.loginUser.getDomain());
                bundle.putString("key_roomid", room.getRoomId());
                ModuleIMUIManager.imViewTransferService.transferToBaseinfoView(this, bundle);
            }
        }
    }

    /**
     * One listener is shared by all rows and dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_room_name) {
                clickModifyRoomName();
            } else if (id == R.id.rl_room_notice) {
                clickModifyNotice();
            } else if (id == R.id.rl_room_nick_name) {
                // Unlike the name and notice edits, changing one's own group nickname has no owner
                // check.
                String content = tv_room_nick_name.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 2);
                bundle.putString("key_content", content);
                bundle.putSerializable(KEY_DATA, mucRoom);
                ModuleIMUIManager.imViewTransferService.transferToRommInfoEditView(
                    REQUEST_CODE_ROOM_MY_NAME, RoomInfoActivity.this, bundle);
            } else if (id == R.id.rl_clear_muc_chat) {
                // Confirming first resets the room's message state in its Friend row, then drops
                // the room's message table. It then posts ClearChatMessageEvent with the room jid,
                // so a subscriber keyed by that jid can clear its view.
                if (clearchatTipsDialog == null) {
                    clearchatTipsDialog = new TipsDialog.Build(RoomInfoActivity.this)
                        .setCancelable(true)
                        .setContent(getResources().getString(R.string.dialog_content_clear_chat_logs))
                        .setDialogClickListener(new SimpleDialogClickListener() {
                            @Override public void onRightButtonClick(Dialog dialog) {
                                super.onRightButtonClick(dialog);
                                FriendDao.getInstance().resetFriendMessage(mucRoom.getJid());
                                ChatMessageDao.getInstance().deleteMuchMessageTable(mucRoom.getJid());
                                ClearChatMessageEvent.post(new ClearChatMessageEvent(mucRoom.getJid()));
                            }
                        })
                        .build();
                }
                clearchatTipsDialog.show();
            } else if (id == R.id.rl_room_files) {
                // Opens the chat file screen without KEY_TAB_TYPES. The two rows below open the
                // same screen with a single tab, documents or photos/videos.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", room);
                ModuleIMUIManager.imViewTransferService.transferToChatFileView(RoomInfoActivity.this,
                    bundle);
            } else if (id == R.id.ll_room_file) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", room);
                bundle.putStringArray("KEY_TAB_TYPES", new String[] {
                    RoomInfoActivity.this.getString(R.string.document)
                });
                ModuleIMUIManager.imViewTransferService.transferToChatFileView(RoomInfoActivity.this,
                    bundle);
            } else if (id == R.id.ll_room_img_video) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", room);
                bundle.putStringArray("KEY_TAB_TYPES", new String[] {
                    RoomInfoActivity.this.getString(R.string.photo_video)
                });
                ModuleIMUIManager.imViewTransferService.transferToChatFileView(RoomInfoActivity.this,
                    bundle);
            } else if (id == R.id.rl_room_msg_search) {
                // Opens message search for this room with an empty search text and the room's
                // domain, room flag and user id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", room);
                bundle.putString("searchdetail_ibcdomain", room.getDomain());
                bundle.putInt("searchdetail_roomflag", room.getRoomFlag());
                bundle.putString("searchdetail_searchtext", "");
                bundle.putString("searchdetail_friendid", room.getUserId());
                ModuleIMUIManager.imViewTransferService.transferToSearchMessageDetailsView(
                    RoomInfoActivity.this, bundle);
            } else if (id == R.id.ll_deleteandout) {
                // The owner is offered to delete the room, and everyone else to leave it. Both
                // confirms first show the loading dialog and then start the asynchronous call.
                if (isRoomManager) {
                    if (exitsTipsDialog == null) {
                        exitsTipsDialog = new TipsDialog.Build(RoomInfoActivity.this)
                            .setCancelable(true)
                            .setContent(getResources().getString(
                                R.string.dialog_content_sure_delete_group))
                            .setDialogClickListener(new SimpleDialogClickListener() {
                                @Override public void onRightButtonClick(Dialog dialog) {
                                    super.onRightButtonClick(dialog);
                                    showLoading();
                                    deleteRoom();
                                }
                            })
                            .build();
                    }
                    exitsTipsDialog.show();
                } else {
                    if (exitsTipsDialog == null) {
                        exitsTipsDialog = new TipsDialog.Build(RoomInfoActivity.this)
                            .setCancelable(true)
                            .setContent(getResources().getString(
                                R.string.dialog_content_sure_delete_group))
                            .setDialogClickListener(new SimpleDialogClickListener() {
                                @Override public void onRightButtonClick(Dialog dialog) {
                                    super.onRightButtonClick(dialog);
                                    showLoading();
                                    exitRoom();
                                }
                            })
                            .build();
                    }
                    exitsTipsDialog.show();
                }
            }
        }
    };

    @Miliao(eventID = "miliao_room_modify_note")
    private void clickModifyNotice() {
        // Non-owners only get a toast, and the edit screen does not open for them.
        if (!isRoomManager) {
            ToastUtils.showShortToastSafe(R.string.toast_only_group_manager_edit_notify);
            return;
        }

        String content = tv_room_notice.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", 3);
        bundle.putString("key_content", content);
        bundle.putSerializable(KEY_DATA, mucRoom);
        ModuleIMUIManager.imViewTransferService.transferToRommInfoEditView(
            REQYEST_CODE_ROOM_NOTICE, RoomInfoActivity.this, bundle);
    }

    @Miliao(eventID = "miliao_room_modify_name")
    private void clickModifyRoomName() {
        if (!isRoomManager) {
            ToastUtils.showShortToastSafe(R.string.toast_only_group_manager_edit_name);
            return;
        }

        String content = tv_room_name.getText().toString().trim();
        // The "unnamed" placeholder is turned into an empty string, so the edit field does not
        // start with placeholder text as the name.
        if (getString(R.string.group_name_unnamed).equals(content)) {
            content = "";
        }

        Bundle bundle = new Bundle();
        bundle.putInt("key_type", 1);
        bundle.putString("key_content", content);
        bundle.putSerializable(KEY_DATA, mucRoom);
        ModuleIMUIManager.imViewTransferService.transferToRommInfoEditView(REQUEST_CODE_ROOM_NAME,
            RoomInfoActivity.this, bundle);
    }

    private void exitRoom() {
        // On success, local cleanup runs and the screen closes. On failure, only the loading
        // dialog is hidden and the screen stays open.
        ModuleIMManager.roomService.exitRoom(mucRoom, new IRoomActionCallback() {
            @Override public void onActionSuccess(MucRoom room) {
                exitRoomSuccess();
                hideLoading();
            }

            @Override public void onActionFail(int reason) {
                hideLoading();
            }
        });
    }

    private void deleteRoom() {
        // Same callback handling as exitRoom, but the room is deleted instead of left.
        ModuleIMManager.roomService.deleteRoom(mucRoom, new IRoomActionCallback() {
            @Override public void onActionSuccess(MucRoom room) {
                exitRoomSuccess();
                hideLoading();
            }

            @Override public void onActionFail(int reason) {
                hideLoading();
            }
        });
    }

    /**
     * Removes the room's Friend row and message table first, then posts the contact, chat-close,
     * message-list and count events, and finally finishes this screen.
     */
    private void exitRoomSuccess() {
        Applog.systemOut(TAG + " exitRoomSuccess");
        Applog.info(TAG + " exitRoomSuccess");
        FriendDao.getInstance().deleteFriend(mucRoom.getJid());
        ChatMessageDao.getInstance().deleteMuchMessageTable(mucRoom.getJid());
        UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
        CloseChatActivityEvent.post(new CloseChatActivityEvent());
        MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        MsgNumUpdateEvent.post(new MsgNumUpdateEvent(-1, -1));
        MsgNumRefreshEvent.post(new MsgNumRefreshEvent());
        finish();
    }

    /**
     * Starts from a sentinel notice with time 0 and keeps any notice with a strictly greater time,
     * so ties keep the earlier entry. For example, times [5, 9, 9] return the first 9. If no time
     * exceeds 0, the result is the text of the sentinel, whose text was never set.
     */
    private String getLastNoticeText(List<MucRoom.Notice> notices) {
        MucRoom.Notice lastNotice = new MucRoom.Notice();
        lastNotice.setTime(0L);
        for (MucRoom.Notice notice : notices) {
            if (notice.getTime() > lastNotice.getTime()) {
                lastNotice = notice;
            }
        }
        return lastNotice.getText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRoomMembersChangeEvent(RoomMembersChangeEvent event) {
        ArrayList<MucRoomMember> datas = event.getDatas();

        // Added members are appended to the end, so the owner stays at index 0 and no duplicate
        // check is made.
        if (event.isAdd()) {
            mMembers.addAll(datas);
        } else {
            // Each removed id drops the first member with that id. The matches are collected first
            // and removed with removeAll, so mMembers is not changed while it is being iterated.
            ArrayList<MucRoomMember> removeMembers = new ArrayList<>();
            for (MucRoomMember newData : datas) {
                for (MucRoomMember mucRoomMember : mMembers) {
                    if (mucRoomMember.getUserId().equals(newData.getUserId())) {
                        removeMembers.add(mucRoomMember);
                        break;
                    }
                }
            }
            mMembers.removeAll(removeMembers);
        }

        // The count label is refreshed the same way as in updateRoomInfo. The adapter is only
        // notified if updateRoomInfo has already created it.
        tv_room_number.setText(mMembers.size() + "人");

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Applog.systemOut("------requestCode--- " + requestCode);
        // Only RESULT_OK results update the screen. The edited text arrives under KEY_DATA and is
        // shown in the row that matches the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ROOM_NAME) {
                String newData = data.getStringExtra(KEY_DATA);
                tv_room_name.setText(newData);
            } else if (requestCode == REQUEST_CODE_ROOM_MY_NAME) {
                String newData = data.getStringExtra(KEY_DATA);
                tv_room_nick_name.setText(newData);
            } else if (requestCode == REQYEST_CODE_ROOM_NOTICE) {
                String newData = data.getStringExtra(KEY_DATA);
                tv_room_notice.setText(newData);

                // 修改群公告 发送@所有人 的消息
                if (ChannelUtil.enableAtAll) {
                    String messageText = getString(R.string.at_all) + " " + newData;
                    RoomNoticeMessageSendEvent.post(
                        new RoomNoticeMessageSendEvent(room.getUserId(), room.getRoomMyNickName(),
                            messageText));
                }
            }
        }
    }

    /**
     * Applies a rename only when the event's user id matches this room. It updates the Friend
     * record, the loaded MucRoom if one exists, and the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void handleRoomNameChange(RoomNameChangeEvent event) {
        if (room.getUserId().equals(event.getUserId())) {
            room.setNickName(event.getNewName());
            if (mucRoom != null) mucRoom.setName(event.getNewName());
            tv_room_name.setText(event.getNewName());
        }
    }

    /**
     * Shows the new notice only when the event targets this room, and it leaves mucRoom's notice
     * list unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void handleRoomNoticeChange(RoomNoticeChangeEvent event) {
        if (room.getUserId().equals(event.getUserId())) {
            tv_room_notice.setText(event.getContent());
        }
    }
}
