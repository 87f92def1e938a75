/*
 * Contact picker that lets the user tick friends from a letter-sorted list and then either creates
 * a new room, invites them into an existing room, or hands them to the group helper view.
 * handleBundle fills the type, extra ids, already-present ids and target room that init and the
 * confirm button later read. The presenter owns the list data, and the adapter is built on that
 * list together with horizontaldatas, the running selection. Each tick or untick updates
 * horizontaldatas, the avatar strip in the search view and the count on the confirm button
 * together. Network callbacks reach the UI only through runOnUiThread helpers.
 */
package com.galvenia.moduleimui.view.room.createroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.service.RoomInfoServiceImp;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.RoomMembersChangeEvent;
import com.galvenia.moduleimui.event.SingleChatChangeGroupFinishEvent;
import com.galvenia.moduleimui.event.UpdateGroupContactsEvent;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.IconSearchView;
import com.galvenia.moduleimui.widget.sortlist.SideBar;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Route(path = "/im/room/create")
public class CreateRoomActivity extends BaseTopbarActivity<CreateRoomPresenter> implements ICreateRoomView {

    public static final String TAG = "CreateRoomActivity";

    /**
     * Any type other than TYPE_DEFAULT_ROOM sends the confirm button to the group helper branch
     * instead of room creation or invite.
     */
    public static final int TYPE_DEFAULT_ROOM = 0;
    public static final int TYPE_DEFAULT_GROUP_HELPER = 1;
    /**
     * Bundle keys read in handleBundle.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_ADD_IDS = "add_ids";
    public static final String KEY_EXIST_IDS = "exist_ids";
    public static final String KEY_DATA = "key_data";

    /**
     * The only request code onActivityResult acts on; its result replaces the whole selection.
     */
    public static final int REQUEST_SELECT_COMPANY = 101;

    private CreateRoomAdapter adapter;
    private ListView listview;
    private SideBar sidebar;
    private TextView v_ok;
    private IconSearchView search_view;
    /**
     * Friends currently ticked, in the order they were ticked. It is passed to the adapter, and
     * its size drives the confirm label and whether confirm does anything.
     */
    private ArrayList<Friend> horizontaldatas = new ArrayList<Friend>();

    private LoadingDialog loadingDialog;

    private int type;

    /**
     * Extra user ids added to a new room ahead of the ticked friends; never used by invite.
     */
    private ArrayList<String> addIds;

    /**
     * Ids already present, handed to both adapter and presenter. onActivityResult creates it if
     * absent and appends to it.
     */
    private ArrayList<String> existIds;

    /**
     * When non-null in the default type, confirm invites into this room instead of creating one.
     */
    private MucRoom room;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_select_contact);
    }

    @Override
    protected void setPresenter() {
        presenter = new CreateRoomPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // Falls back to TYPE_DEFAULT_ROOM when the caller sets no type; the list and room lookups
        // below yield null when their keys are missing.
        type = bundle.getInt(KEY_TYPE, TYPE_DEFAULT_ROOM);
        addIds = bundle.getStringArrayList(KEY_ADD_IDS);
        existIds = bundle.getStringArrayList(KEY_EXIST_IDS);
        room = (MucRoom) bundle.getSerializable(KEY_DATA);
        Applog.systemOut("--------room----- " + room);
    }

    @Override
    public void init() {
        // UI
        KeyboardHideUtil.init(this);
        loadingDialog = new LoadingDialog(this);
        v_ok = (TextView) findViewById(R.id.v_ok);
        search_view = (IconSearchView) findViewById(R.id.search_view);
        listview = (ListView) findViewById(R.id.listview);
        sidebar = (SideBar) findViewById(R.id.sidebar);

        // existIds must be handed to the presenter before loadDataFromDB so the load runs with
        // them.
        adapter = new CreateRoomAdapter(this, presenter.getDatas(), horizontaldatas,existIds);
        listview.setAdapter(adapter);
        presenter.setExistIds(existIds);
        presenter.loadDataFromDB();

        // listeners
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard and drops focus only when a finger drag starts, not during
                // flings.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentView = getCurrentFocus();
                    if (currentView != null) {
                        KeyboardHideUtil.hideKeyboard(currentView.getContext(), currentView.getWindowToken());
                        currentView.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Guard needed because the branches below call get on the data list.
                if (presenter.getDatas().size() > 0) {
                    String index = "";
                    // list position 0 is the header, so the data index is position - 1
                    if (0 == firstVisibleItem || 1 == firstVisibleItem) {
                        index = presenter.getDatas().get(0).getFirstLetter();
                    } else {
                        index = presenter.getDatas().get(firstVisibleItem - 1).getFirstLetter();
                    }
                    sidebar.setCurrent(index);
                }

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Applog.systemOut("-------onItemClick-- " + position);
                // Position 0 is the list header and carries no Friend.
                if (position < 1) {
                    return;
                }
                // 修改已选中列表及IconSearchView的显示状态
                Friend friend = adapter.getDatas().get(position - 1).getBean();
                // The flag lives on the Friend itself, so the redraw below shows the new tick
                // state.
                friend.setChecked(!friend.isChecked());
                adapter.notifyDataSetChanged();
                if (friend.isChecked()) {
                    horizontaldatas.add(friend);
                    CircleImageView iconView = new CircleImageView(CreateRoomActivity.this);
                    iconView.setLayoutParams(new ViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(80), AutoUtils.getPercentHeightSize(80)));
                    String domain = DomainUtil.checkDomain(friend.getDomain());
                    Drawable defaultImageDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                    ModuleUserIconManager.userIconService.loadUserIcon(CreateRoomActivity.this, friend.getUserId(),domain, false, defaultImageDrawable, defaultImageDrawable, iconView);
                    // Icons are keyed by user id so removeIconView and the icon-removed callback
                    // can find them again.
                    search_view.addIconView(iconView, friend.getUserId());
                } else {
                    horizontaldatas.remove(friend);
                    search_view.removeIconView(friend.getUserId());
                }

                // up confirm button display
                if (horizontaldatas.isEmpty()) {
                    v_ok.setText(R.string.confirm);
                } else {
                    v_ok.setText(getResources().getString(R.string.confirm) + "(" + horizontaldatas.size() + ")");
                }
                // Clearing the search text after each toggle also re-runs the filter through the
                // text watcher with an empty query.
                search_view.resetSearchText();
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    // Adds one to skip the header row, matching the minus-one offset used on
                    // click.
                    listview.setSelection(position + 1);
                }
            }
        });

        v_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until at least one friend is ticked.
                if (horizontaldatas.size() == 0) {
                    return;
                }
                if (type == TYPE_DEFAULT_ROOM) {
                    if (room == null) {
                        createRoom();
                    } else {
                        invite();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // The selection goes under the "datas" key, and this screen closes after the
                    // hand-off.
                    bundle.putSerializable("datas", horizontaldatas);
                    ModuleIMUIManager.imViewTransferService.transferToGroupHelperView(CreateRoomActivity.this, bundle);
                    finish();
                }

            }
        });

        search_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace is trimmed so a query of only spaces filters as empty.
                adapter.getFilter().filter(s.toString().trim());
            }
        });

        search_view.setOnIconRemoveListener(new IconSearchView.OnIconRemoveListener() {
            @Override
            public void onIconRemoved(String userId) {
                // Finds the friend matching the removed icon and drops it from the selection. The
                // break right after remove is required, because continuing a for-each over a list
                // just modified throws ConcurrentModificationException.
                Friend currentFriend = null;
                if (horizontaldatas != null && horizontaldatas.size() > 0) {
                    for (Friend friend : horizontaldatas) {
                        if (friend.getUserId().equals(userId)) {
                            currentFriend = friend;
                            horizontaldatas.remove(currentFriend);
                            break;
                        }
                    }
                }
                currentFriend.setChecked(false);
                adapter.notifyDataSetChanged();
                // up confirm button display
                if (horizontaldatas.isEmpty()) {
                    v_ok.setText(R.string.confirm);
                } else {
                    v_ok.setText(getResources().getString(R.string.confirm) + "(" + horizontaldatas.size() + ")");
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Dismisses only a showing dialog so leaving the screen during a request does not leave it
        // attached.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.actiivty_create_room;
    }

    @Override
    public void updateAdapter() {
        // The presenter may call this from any thread, so the adapter refresh is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateDats();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void createRoom() {

        Applog.print(TAG + " createRoom: horizontaldatas:" + horizontaldatas);

        showLoading();

        // Member order is addIds first, then ticked friends in tick order, then the fixed id
        // below.
        ArrayList<String> ids = new ArrayList<>();
        if (addIds != null) {
            ids.addAll(addIds);
        }
        for (Friend friend : horizontaldatas) {
            ids.add(friend.getUserId());
        }
        // This id is appended on every creation, whatever was selected.
        ids.add("10005");
        Applog.print(TAG + " createRoom: ids:" + ids);

        // The name comes from getRoomName and the description from a fixed string resource.
        ModuleIMManager.roomService.createRoom(getRoomName(horizontaldatas), getString(R.string.welcome_new_room_discribe),
                ids, new IRoomActionCallback() {
                    @Override
                    public void onActionFail(int errorCode) {
                        hideLoading();
                        ToastUtils.showShortToastSafe(R.string.toast_create_group_fail);
                    }

                    @Override
                    public void onActionSuccess(MucRoom room) {
                        hideLoading();
                        // 创建群聊界面并跳转
                        Friend friend = new Friend();
                        friend.setUserId(room.getJid());
                        friend.setNickName(room.getName());
                        friend.setDescription(room.getDesc());
                        friend.setRoomFlag(1);
                        friend.setRoomId(room.getId());
                        friend.setRoomCreateUserId(ModuleIMManager.imUserConfig.loginUser.getUserId());
                        friend.setTimeSend(DateUtil.sk_time_current_time());
                        friend.setStatus(2);
                        friend.setRoomMyNickName(ModuleIMManager.imUserConfig.loginUser.getNickName());
                        FriendDao.getInstance().createOrUpdateFriend(friend);
                        // Member details are fetched separately; on success they go to
                        // roomListener with a fresh 32-character hex id (a UUID without dashes).
                        // Errors are only logged, and the navigation below does not wait for this
                        // request.
                        RoomInfoServiceImp.getInstance().getRoomInfos(room.getId(), true, false, new IBaseNetworkCallback<List<RoomMember>>() {
                            @Override
                            public void onResonseSuccess(List<RoomMember> memberList) {
                                if (ModuleIMManager.roomListener != null) {
                                    ModuleIMManager.roomListener.roomInviteMsg(memberList, UUID.randomUUID().toString().replaceAll("-", ""),
                                            DateUtil.sk_time_current_time(), room);
                                }
                            }

                            @Override
                            public void onResponseError(int code) {
                                Applog.systemOut("CreateRoomActivity getRoomInfos onResponseError:" + code);
                                Applog.info("CreateRoomActivity getRoomInfos onResponseError:" + code);
                            }

                            @Override
                            public void onNetworkError(Exception error) {
                                error.printStackTrace();
                                Applog.systemOut("CreateRoomActivity getRoomInfos onNetworkError:" + error.getMessage());
                                Applog.info("CreateRoomActivity getRoomInfos onNetworkError:" + error.getMessage());
                            }
                        });
                        // Posts the events, opens the new room's chat by jid, then closes this
                        // picker.
                        EventBusUtil.post(new SingleChatChangeGroupFinishEvent());
                        ModuleIMUIManager.imViewTransferService.transferToChatView(CreateRoomActivity.this, friend.getUserId(), null,null);
                        UpdateGroupContactsEvent.post(new UpdateGroupContactsEvent());
                        finish();
                    }
                });
    }

    /**
     * Joins the current user's nickname and the friends' display names with "、". For example
     * "Ann", ["Bob", "Cy"] gives "Ann、Bob、Cy". After each name is appended, the length is checked.
     * Once it passes 20 characters, the last character is deleted and the loop stops, so a
     * trailing separator is dropped, or the last letter of a final name. A null list gives an
     * empty string; an empty list gives the nickname followed by one separator.
     */
    public String getRoomName(List<Friend> datas) {
        StringBuilder name = new StringBuilder();
        if (datas == null) {
            return name.toString();
        }
        name.append(ModuleIMManager.imUserConfig.loginUser.getNickName());
        name.append("、");
        for (int i = 0; i < datas.size(); i++) {
            name.append(datas.get(i).getShowName());
            if (i != datas.size() - 1) {
                name.append("、");
            }
            if (name.length() > 20) {
                name.deleteCharAt(name.length() - 1);
                break;
            }
        }
        return name.toString();
    }

    /**
     * Invites only the ticked friends. On failure the dialog closes without a toast.
     */
    private void invite() {
        Applog.systemOut("-------invite-----");
        showLoading();
        ArrayList<String> ids = new ArrayList<>();
        for (Friend friend : horizontaldatas) {
            ids.add(friend.getUserId());
        }
        ModuleIMManager.roomService.inviteJoinRoom(ids, room, new IRoomActionCallback() {
            @Override
            public void onActionFail(int errorCode) {
                hideLoading();
            }

            @Override
            public void onActionSuccess(MucRoom room) {
                hideLoading();
                // Member entries are built from the local selection rather than the callback's
                // room, then broadcast as an addition before closing.
                ArrayList<MucRoomMember> membersList = new ArrayList<>();
                for (Friend friend : horizontaldatas) {
                    MucRoomMember roomMember = new MucRoomMember();
                    roomMember.setUserId(friend.getUserId());
                    roomMember.setNickName(friend.getShowName());
                    membersList.add(roomMember);
                }
                RoomMembersChangeEvent.post(new RoomMembersChangeEvent(true, membersList));
                finish();
            }
        });
    }

    /**
     * Both helpers post to the UI thread because room and network callbacks may arrive on other
     * threads. hideLoading calls hide, while destroy uses dismiss.
     */
    private void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理来自其他Activity的回调
        switch (requestCode) {
            // 公司选择页面
            case REQUEST_SELECT_COMPANY:
                // 根据ResultCode判断操作的执行情况
                if (Activity.RESULT_OK == resultCode) {
                    // The returned list replaces the current selection and all its icons outright
                    // rather than merging with them.
                    ArrayList<Friend> list = (ArrayList<Friend>) data.getSerializableExtra("data");

                    Applog.systemOut("------data--- " + list);

                    horizontaldatas.clear();
                    horizontaldatas.addAll(list);
                    search_view.removeAllIconView();

                    for (Friend friend : horizontaldatas) {

                        // Each returned friend's id is also added to existIds, skipping
                        // duplicates, so the reload below runs with those ids.
                        if (existIds == null) {
                            existIds = new ArrayList();
                        }
                        if (!existIds.contains(friend.getUserId())) {
                            existIds.add(friend.getUserId());
                        }

                        CircleImageView iconView = new CircleImageView(CreateRoomActivity.this);
                        iconView.setLayoutParams(new ViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(80), AutoUtils.getPercentHeightSize(80)));
                        Drawable defaultImageDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(friend.getShowName()));
                        String domain = DomainUtil.checkDomain(friend.getDomain());
                        ModuleUserIconManager.userIconService.loadUserIcon(CreateRoomActivity.this, friend.getUserId(), domain, false, defaultImageDrawable, defaultImageDrawable, iconView);
                        search_view.addIconView(iconView, friend.getUserId());
                    }
                    // The presenter must receive the updated ids before reloading, and the adapter
                    // is refreshed afterwards.
                    presenter.setExistIds(existIds);
                    presenter.loadDataFromDB();
                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }
}
