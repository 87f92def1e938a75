/*
 * Screen that shows a chat room's member list, or lets the user pick people to add to the room or
 * remove from it, depending on the status read from the bundle. handleBundle reads the arguments,
 * and init then wires the views and sets up the screen for that status. initData loads the list on
 * the io thread through RoomOperationModel and gives it to the adapter on the main thread. Picked
 * users build up in horizontalDatas, which is mirrored as avatar chips in the search view and as a
 * count on the confirm button. On confirm, one invite call sends all picked users, or one delete
 * call is made per user; then a RoomMembersChangeEvent is posted and the page closes.
 */
package com.galvenia.moduleimui.view.room.roomoperation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.KeyboardHideUtil;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.RoomMembersChangeEvent;
import com.galvenia.moduleimui.utils.DomainUtil;
import com.galvenia.moduleimui.widget.IconSearchView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.SideBar;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.navi.NaviLifecycle;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 群操作页面
 */
@Route(path = "/im/room/operation")
public class RoomOperationActivity extends BaseActivity {

    /**
     * Request code used to open the company picker, matched again in onActivityResult.
     */
    public static final int REQUEST_SELECT_COMPANY = 0x65;

    /**
     * Bundle keys read in handleBundle; the room id falls back to the room in MUC_ROOM, so a
     * caller must pass at least one of ROOM_ID or MUC_ROOM.
     */
    public static final String ROOM_OPERATION_STATUS = "ROOM_OPERATION_STATUS";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String MUC_ROOM = "MUC_ROOM";
    public static final String GROUP_OWNER = "GROUP_OWNER";
    public static final String EXCLUDE_IDS = "EXCLUDE_IDS";
    private static final String TAG = RoomOperationActivity.class.getSimpleName();

    private View inc_room_owner;
    private ImageView iv_head;
    private TextView tv_name;
    private View inc_room_operation_organization;
    private View ll_topbar_return;
    private TextView topbar_title_tv;
    private TextView v_ok;
    private IconSearchView search_view;
    private RecyclerView rcView;
    private SideBar sidebar;

    private RoomOperationModel roomOperationModel;
    private RoomOperationAdapter adapter;
    /**
     * Current selection in the order the users were picked; it feeds the chips, the button count
     * and the invite and remove lists.
     */
    private List<RoomSimpleUser> horizontalDatas = new ArrayList<>();
    /**
     * handleBundle overwrites this default, and statusView, loadData and confirm all branch on it,
     * so a value matching none of the three modes sets up nothing and loads nothing.
     */
    private RoomOperationStatus status = RoomOperationStatus.ROOM_MEMBER_LIST;
    private MucRoom room;
    private String roomId;
    private MucRoomMember groupOwner;
    /**
     * User ids handed to the model; the list grows in onActivityResult and shrinks in add mode
     * when a chip is removed.
     */
    private ArrayList<String> excludeIds;
    private Activity context;
    private LoadingDialog loadingDialog;
    /**
     * Number of deleteRoomMember calls still unanswered; roomMemberRemove sets it and
     * onMemberRemovalResult counts it down.
     */
    private int pendingRemovals;
    /**
     * Members to report as removed; entries whose delete call failed are taken out before the
     * event is posted.
     */
    private ArrayList<MucRoomMember> removalMembers = new ArrayList<>();


    @Override
    public int getContentViewId() {
        return R.layout.activity_room_operation;
    }

    /**
     * Gives initData a provider so its subscription ends at the activity's DESTROY event.
     */
    public LifecycleProvider<ActivityEvent> getNaviLifecycle() {
        return NaviLifecycle.createActivityLifecycleProvider(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        status = (RoomOperationStatus) bundle.getSerializable(ROOM_OPERATION_STATUS);
        room = (MucRoom) bundle.getSerializable(MUC_ROOM);
        groupOwner = (MucRoomMember) bundle.getSerializable(GROUP_OWNER);

        String _roomId = (String) bundle.getSerializable(ROOM_ID);
        // An empty or missing ROOM_ID falls back to the id of the MUC_ROOM room.
        roomId = TextUtils.isEmpty(_roomId) ? room.getId() : _roomId;

        excludeIds = bundle.getStringArrayList(EXCLUDE_IDS);
    }

    @Override
    public void init() {
        // The order matters: initView sets listeners on the views that findView looks up, it
        // creates the adapter before statusView calls setSelectEnabled, and it builds the model
        // from the excludeIds that handleBundle has already read.
        initStart();
        findView();
        initView();
        statusView();
        roomOwnerView();
        initData();

    }

    private void initStart() {
        // Kept so that listeners and callbacks can create views and call transfer services with
        // this activity.
        this.context = this;
    }

    private void findView() {
        ll_topbar_return = findViewById(R.id.ll_topbar_return);
        topbar_title_tv = findViewById(R.id.topbar_title_tv);
        v_ok = findViewById(R.id.v_ok);
        search_view = findViewById(R.id.search_view);
        inc_room_operation_organization = findViewById(R.id.inc_room_operation_organization);
        inc_room_owner = findViewById(R.id.inc_room_owner);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        rcView = findViewById(R.id.rc_view);
        sidebar = findViewById(R.id.sidebar);
    }

    private void initView() {
        StatusBarUtil.setStatusBar(this);
        loadingDialog = new LoadingDialog(this);
        // The model starts with the excluded ids from the bundle; setExistIds later gives it the
        // updated list.
        roomOperationModel = new RoomOperationModel(excludeIds);
        rcView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomOperationAdapter();
        rcView.setAdapter(adapter);
        adapter.setOnItemSelectedListener(onItemSelectedListener);
        adapter.setItemClickListener(itemClickListener);
        ll_topbar_return.setOnClickListener(onClickListener);
        v_ok.setOnClickListener(onClickListener);
        inc_room_operation_organization.setOnClickListener(organizationOnClickListener);
        search_view.addTextChangedListener(textWatcher);
        search_view.setOnIconRemoveListener(onIconRemoveListener);
        sidebar.setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener);
        rcView.addOnScrollListener(onScrollListener);
    }

    /**
     * List mode hides the confirm button and the organization entry and turns off selection. Add
     * and remove modes turn selection on and keep the plain button label in the view tag, so the
     * count suffix can be rebuilt later.
     */
    private void statusView() {
        if (status == RoomOperationStatus.ROOM_MEMBER_LIST) {
            topbar_title_tv.setText(getString(R.string.room_member_list));
            v_ok.setVisibility(View.GONE);
            inc_room_operation_organization.setVisibility(View.GONE);
            adapter.setSelectEnabled(false);
        } else if (status == RoomOperationStatus.ROOM_MEMBER_ADD) {
            topbar_title_tv.setText(getString(R.string.room_member_list_add));
            // selectItem and onIconRemoved read this tag back to rebuild the label.
            v_ok.setTag(getString(R.string.room_member_add));
            v_ok.setText(getString(R.string.room_member_add));
            inc_room_operation_organization.setVisibility(View.VISIBLE);
            adapter.setSelectEnabled(true);
        } else if (status == RoomOperationStatus.ROOM_MEMBER_REMOVE) {
            topbar_title_tv.setText(getString(R.string.room_member_list_remove));
            v_ok.setTag(getString(R.string.room_member_remove));
            v_ok.setText(getString(R.string.room_member_remove));
            inc_room_operation_organization.setVisibility(View.GONE);
            adapter.setSelectEnabled(true);
        }
    }

    /**
     * The owner row appears only when GROUP_OWNER was passed. The avatar falls back to a drawable
     * built from the short form of the nickname.
     */
    private void roomOwnerView() {
        Applog.systemOut(TAG + " groupOwner:" + groupOwner);
        Applog.info(TAG + " groupOwner:" + groupOwner);
        if (groupOwner == null) {
            inc_room_owner.setVisibility(View.GONE);
            return;
        }
        inc_room_owner.setVisibility(View.VISIBLE);
        String userName = groupOwner.getNickName();
        Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(userName));
        String domain = ModuleIMManager.imUserConfig.loginUser.getDomain();
        // The domain comes from the logged-in user and is normalized by DomainUtil before the icon
        // lookup.
        domain = DomainUtil.checkDomain(domain);
        ModuleUserIconManager.userIconService.loadUserIcon(iv_head.getContext(), groupOwner.getUserId(), domain, false, defaultDrawable, defaultDrawable, iv_head);
        tv_name.setText(userName);
        inc_room_owner.setOnClickListener(roomOwnerListener);
    }

    @SuppressLint("CheckResult")
    private void initData() {
        // The subscribe body runs on the io thread. showLoading goes through runOnUiThread because
        // it is called from that thread here.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            showLoading();
            loadData(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getNaviLifecycle().bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(o -> {
                    Applog.systemOut(TAG + " initData onNext:" + o );
                    Applog.info(TAG + " initData onNext:" + o );
                    hideLoading();
                    // Each emitted value replaces the adapter data, so whatever the model emits
                    // must be a list of sort models of RoomSimpleUser.
                    adapter.setData((List<BaseSortModel<RoomSimpleUser>>) o);
                }, throwable -> {
                    throwable.printStackTrace();
                    hideLoading();
                    Applog.systemOut(TAG + " initData throwable:" + throwable.getMessage() );
                    Applog.info(TAG + " initData throwable:" + throwable.getMessage() );
                });
    }

    /**
     * List and remove modes both ask the model for the room members, and the model emits into the
     * given emitter. Add mode builds its list at once from local company users: it sorts them with
     * loadData, converts them with dataConverter1 and emits the result.
     */
    private void loadData(ObservableEmitter<Object> emitter) {
        if (status == RoomOperationStatus.ROOM_MEMBER_LIST) {

            roomOperationModel.getRoomInfos(roomId, emitter);

        } else if (status == RoomOperationStatus.ROOM_MEMBER_ADD) {

            List<Friend> companyUsersData = roomOperationModel.loadCompanyUsersData();
            List<BaseSortModel<Friend>> baseSortModels = roomOperationModel.loadData(companyUsersData);
            emitter.onNext(roomOperationModel.dataConverter1(baseSortModels));

        } else if (status == RoomOperationStatus.ROOM_MEMBER_REMOVE) {

            roomOperationModel.getRoomInfos(roomId, emitter);

        }
    }

    /**
     * Both dialog helpers post through runOnUiThread, so they can be called from the io thread in
     * initData or from room service callbacks.
     */
    private void showLoading() {
        runOnUiThread(() -> loadingDialog.show());
    }

    private void hideLoading() {
        runOnUiThread(() -> loadingDialog.hide());
    }

    /**
     * 群主点击
     */
    private View.OnClickListener roomOwnerListener = v -> {
        // The owner entry is built with the server config domain rather than the logged-in user's
        // domain.
        detailsItem(new RoomSimpleUser(groupOwner.getUserId(), ModuleIMManager.imServerConfig.domain));
    };

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = v -> {
        // 返回
        if (v.getId() == R.id.ll_topbar_return) {
            finish();
            // 完成
        } else if (v.getId() == R.id.v_ok) {
            confirm();
        }
    };

    /**
     * 选择部门员工事件
     */
    private View.OnClickListener organizationOnClickListener = v -> {

        // The current selection is converted to Friend objects and sent as "data", with excludeIds
        // as "data1". The result returns to onActivityResult under REQUEST_SELECT_COMPANY.
        List<Friend> companyUsersData = roomOperationModel.dataConverter4(horizontalDatas);
        Bundle bundle = new Bundle();
        int type = 2;
        bundle.putInt("type", type);
        bundle.putSerializable("data", (ArrayList<Friend>) companyUsersData);
        bundle.putSerializable("data1", excludeIds);

        // 启动部门员工选择界面
        ModuleIMUIManager.imViewTransferService.transferToCompanyListView(REQUEST_SELECT_COMPANY, context, bundle);

    };

    /**
     * 列表项点击选择事件
     */
    private RoomOperationAdapter.ItemSelectedListener onItemSelectedListener = position -> {
        selectItem(position);
    };

    /**
     * 列表项点击，查看详情
     */
    private RoomOperationAdapter.ItemClickListener itemClickListener = position -> {
        // Detail clicks and selection toggles both resolve the clicked position through
        // adapter.getItem.
        RoomSimpleUser roomSimpleUser = adapter.getItem(position).getBean();
        detailsItem(roomSimpleUser);
    };

    /**
     * The logged-in user's own id opens the user's own info view, but only when that service is
     * registered. For anyone else, an empty domain falls back to the logged-in user's domain. A
     * locally stored friend opens the friend view with the room id; any other user opens the base
     * info view with id, domain and room id.
     */
    private void detailsItem(RoomSimpleUser roomSimpleUser) {
        String domain = roomSimpleUser.domain;
        String userId = roomSimpleUser.userId;

        if (roomSimpleUser.userId.equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
            if (UIRouterManager.userViewTransferService != null) {
                UIRouterManager.userViewTransferService.transferToInfoView(context);
            }
        } else {
            if (TextUtils.isEmpty(domain)) {
                domain = ModuleIMManager.imUserConfig.loginUser.getDomain();
            }

            Friend friend = FriendDao.getInstance().getFriend(userId, domain);
            if (friend != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", friend);
                bundle.putString("room_id", roomId);
                ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(context, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("key_userid", userId);
                bundle.putString("key_domain", domain);
                bundle.putString("key_roomid", roomId);
                ModuleIMUIManager.imViewTransferService.transferToBaseinfoView(context, bundle);
            }

        }
    }

    /**
     * 搜索框字符串变化事件
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            //根据搜索框中的内容来过滤数据
            adapter.getFilter().filter(editable.toString().trim());
        }
    };

    /**
     * 字母索引事件
     */
    private SideBar.OnTouchingLetterChangedListener OnTouchingLetterChangedListener = s -> {
        //该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            rcView.scrollToPosition(position);
        }
    };

    /**
     * 清除icon事件
     */
    private IconSearchView.OnIconRemoveListener onIconRemoveListener = new IconSearchView.OnIconRemoveListener() {
        @Override
        public void onIconRemoved(String userId) {
            // The user is looked up in the selection by id and removed, then unchecked, so that
            // the list redraws the row without its check after notifyDataSetChanged.
            RoomSimpleUser roomSimpleUser = null;
            if (horizontalDatas != null && horizontalDatas.size() > 0) {
                for (RoomSimpleUser ru : horizontalDatas) {
                    if (ru.userId.equals(userId)) {
                        roomSimpleUser = ru;
                        break;
                    }
                }
                horizontalDatas.remove(roomSimpleUser);
            }
            roomSimpleUser.isChecked = false;
            // remove returns true only when the id was present, so in add mode the model gets the
            // shorter list only when it actually changed.
            if (status == RoomOperationStatus.ROOM_MEMBER_ADD && excludeIds != null && excludeIds.remove(userId)) {
                roomOperationModel.setExistIds(excludeIds);
            }
            adapter.notifyDataSetChanged();
            if (horizontalDatas.isEmpty()) {
                v_ok.setText((String) v_ok.getTag());
            } else {
                // The label shows the remaining count. For example, three chips left gives the
                // button text followed by "(3)".
                v_ok.setText(v_ok.getTag() + "(" + horizontalDatas.size() + ")");
            }
        }
    };

    /**
     * Toggles the row's check. Checking appends the user to the selection and adds an avatar chip
     * keyed by user id; unchecking removes both. The button label is then rebuilt from the tag and
     * the search text is reset after every toggle.
     */
    private void selectItem(int position) {
        RoomSimpleUser roomSimpleUser = adapter.getItem(position).getBean();
        roomSimpleUser.isChecked = !roomSimpleUser.isChecked;
        adapter.notifyDataSetChanged();
        if (roomSimpleUser.isChecked) {
            horizontalDatas.add(roomSimpleUser);
            CircleImageView circleImageView = new CircleImageView(context);
            // The chip size comes from AutoUtils percent sizing of 80 units, the same as the chips
            // built in onActivityResult.
            circleImageView.setLayoutParams(new ViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(80), AutoUtils.getPercentHeightSize(80)));
            String domain = roomSimpleUser.domain;
            domain = DomainUtil.checkDomain(domain);
            Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(roomSimpleUser.name));
            ModuleUserIconManager.userIconService.loadUserIcon(context, roomSimpleUser.userId, domain, false, defaultDrawable, defaultDrawable, circleImageView);
            search_view.addIconView(circleImageView, roomSimpleUser.userId);
        } else {
            horizontalDatas.remove(roomSimpleUser);
            search_view.removeIconView(roomSimpleUser.userId);
        }
        if (horizontalDatas.isEmpty()) {
            v_ok.setText((String) v_ok.getTag());
        } else {
            v_ok.setText(v_ok.getTag() + "(" + horizontalDatas.size() + ")");
        }

        search_view.resetSearchText();
    }

    private void confirm() {
        // List mode has no confirm action; its button is hidden in statusView.
        if (status == RoomOperationStatus.ROOM_MEMBER_LIST) {

        } else if (status == RoomOperationStatus.ROOM_MEMBER_ADD) {
            invite();
        } else if (status == RoomOperationStatus.ROOM_MEMBER_REMOVE) {
            roomMemberRemove();
        }
    }

    /**
     * 邀请加入群
     */
    private void invite() {
        // One call invites all picked ids. On success the selection is turned into members
        // carrying id and nickname, posted with the true flag, and the page closes. On failure
        // only the dialog is hidden, and the selection and page stay as they were.
        showLoading();
        ArrayList<String> userIds = new ArrayList<>();
        for (RoomSimpleUser roomSimpleUser : horizontalDatas) {
            userIds.add(roomSimpleUser.userId);
        }
        ModuleIMManager.roomService.inviteJoinRoom(userIds, room, new IRoomActionCallback() {
            @Override
            public void onActionSuccess(MucRoom mucRoom) {
                hideLoading();
                ArrayList<MucRoomMember> mucRoomMembers = new ArrayList<>();
                for (RoomSimpleUser roomSimpleUser : horizontalDatas) {
                    MucRoomMember mucRoomMember = new MucRoomMember();
                    mucRoomMember.setUserId(roomSimpleUser.userId);
                    mucRoomMember.setNickName(roomSimpleUser.name);
                    mucRoomMembers.add(mucRoomMember);
                }
                RoomMembersChangeEvent.post(new RoomMembersChangeEvent(true, mucRoomMembers));
                finish();
            }

            @Override
            public void onActionFail(int errorCode) {
                hideLoading();
            }
        });
    }

    private void roomMemberRemove() {
        // Each member is removed with its own server call. The change event is posted and the
        // page is closed once every call has answered, listing only the members that were removed.
        ArrayList<MucRoomMember> mucRoomMembers = new ArrayList<>();
        for (RoomSimpleUser roomSimpleUser : horizontalDatas) {
            MucRoomMember mucRoomMember = new MucRoomMember();
            mucRoomMember.setUserId(roomSimpleUser.userId);
            mucRoomMember.setNickName(roomSimpleUser.name);
            mucRoomMembers.add(mucRoomMember);
        }
        // With nothing selected, an event with the false flag and an empty list is posted and the
        // page closes without any server call.
        if (mucRoomMembers.isEmpty()) {
            RoomMembersChangeEvent.post(new RoomMembersChangeEvent(false, mucRoomMembers));
            finish();
            return;
        }
        // Both fields are set before the first delete call goes out, so every answer counts
        // against the full total.
        removalMembers = mucRoomMembers;
        pendingRemovals = mucRoomMembers.size();
        showLoading();
        for (RoomSimpleUser roomSimpleUser : horizontalDatas) {
            deleteMember(roomSimpleUser.userId);
        }
    }

    /**
     * Callbacks reach this method only through runOnUiThread, so the counter and list change on
     * the UI thread alone. On failure every entry with that id is dropped, and the loop walks
     * backward so that removals do not skip indexes.
     */
    private void onMemberRemovalResult(String userId, boolean success) {
        if (!success) {
            for (int i = removalMembers.size() - 1; i >= 0; i--) {
                if (userId.equals(removalMembers.get(i).getUserId())) {
                    removalMembers.remove(i);
                }
            }
        }
        // Example: three users are picked and one call fails. pendingRemovals goes 3, 2, 1, 0; at
        // zero removalMembers holds two members, and the event lists those two.
        if (--pendingRemovals > 0) {
            return;
        }
        hideLoading();
        // When every call failed, the dialog is hidden, no event is posted and the page stays
        // open.
        if (removalMembers.isEmpty()) {
            return;
        }
        RoomMembersChangeEvent.post(new RoomMembersChangeEvent(false, removalMembers));
        finish();
    }

    private void deleteMember(String userId) {
        Applog.systemOut(TAG + " deleteMember  userId:" + userId );
        Applog.info(TAG + " deleteMember  userId:" + userId );
        // Both callback branches move to the UI thread before touching the shared counter.
        ModuleIMManager.roomService.deleteRoomMember(userId, room, new IRoomActionCallback() {
            @Override
            public void onActionSuccess(MucRoom room) {
                Applog.systemOut(TAG + " deleteRoomMember  onActionSuccess: userId:" + userId );
                Applog.info(TAG + " deleteRoomMember  onActionSuccess: userId:" + userId );
                runOnUiThread(() -> onMemberRemovalResult(userId, true));
            }

            @Override
            public void onActionFail(int errorCode) {
                Applog.systemOut(TAG + " deleteRoomMember  onActionFail: userId:" + userId );
                Applog.info(TAG + " deleteRoomMember  onActionFail: userId:" + userId );
                runOnUiThread(() -> onMemberRemovalResult(userId, false));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_COMPANY && resultCode == RESULT_OK) {
            // The picker returns its Friend list under "data". It is converted and replaces the
            // whole selection, and the chips are rebuilt from scratch.
            final ArrayList<Friend> friendList = (ArrayList<Friend>) data.getSerializableExtra("data");
            Applog.systemOut(TAG + "------data--- " + friendList);

            List<RoomSimpleUser> members = roomOperationModel.dataConverter3(friendList);
            horizontalDatas.clear();
            horizontalDatas.addAll(members);
            search_view.removeAllIconView();
            for (RoomSimpleUser roomSimpleUser : horizontalDatas) {
                // excludeIds is created on first use and each picked id is added once. The model
                // then gets the list, and the data is reloaded through initData.
                if (excludeIds == null) {
                    excludeIds = new ArrayList<>();
                }
                if (!excludeIds.contains(roomSimpleUser.getUserId())) {
                    excludeIds.add(roomSimpleUser.getUserId());
                }
                String domain = roomSimpleUser.domain;
                domain = DomainUtil.checkDomain(domain);
                CircleImageView circleImageView = new CircleImageView(context);
                circleImageView.setLayoutParams(new ViewGroup.LayoutParams(AutoUtils.getPercentWidthSize(80), AutoUtils.getPercentHeightSize(80)));
                Drawable defaultDrawable = UserUtil.getUserHeadPhoto(UserUtil.getShortName(roomSimpleUser.name));
                ModuleUserIconManager.userIconService.loadUserIcon(context, roomSimpleUser.userId, domain, false, defaultDrawable, defaultDrawable, circleImageView);
                search_view.addIconView(circleImageView, roomSimpleUser.userId);
            }
            roomOperationModel.setExistIds(excludeIds);
            initData();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void destroy() {
        // 隐藏加载动画
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // 隐藏键盘
        KeyboardHideUtil.closeActivitySoftInput(context);
    }


    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When the user starts dragging the list, the keyboard is hidden and the focused view
            // loses focus.
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {// 隐藏软键盘
                View view = getCurrentFocus();
                if (view != null) {
                    KeyboardHideUtil.hideKeyboard(view.getContext(), view.getWindowToken());
                    view.clearFocus();
                }
            }
        }
    };

}
