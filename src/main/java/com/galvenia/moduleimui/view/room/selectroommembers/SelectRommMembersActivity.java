/*
 * A picker screen over a group room's members that works in one of three modes chosen by the
 * bundle's type: pick one member to mention and return it as the result, remove the ticked members
 * from the room, or start a multi-party call with the ticked members. init relies on type, roomid
 * and exist_ids, which handleBundle sets. The presenter loads the members into a list that it
 * shares with the adapter, and updateAdapter copies that list into the rows on screen. Removals
 * run as parallel requests that share a countdown. The call path asks for audio permission and
 * then calls the network service.
 */
package com.galvenia.moduleimui.view.room.selectroommembers;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.RoomCallInfo;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.room.IRoomActionCallback;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.RoomMembersChangeEvent;
import com.galvenia.moduleimui.widget.SearchEditView;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;

@Route(path = "/im/room/members/select")
public class SelectRommMembersActivity extends BaseTopbarActivity<SelectRoomMembersPresenter> implements ISelectRoomMembersView {

    public static final String KEY_RESULT = "result";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";
    /**
     * Ids of members already in the call. They are left out of the list and count toward the limit
     * of eight call members.
     */
    public static final String KEY_IDS = "exist_ids";
    public static final int TYPE_MESSAGE_AT = 101;
    public static final int TYPE_DELETE_MEMBERS = 102;
    public static final int TYPE_CREATE_MULTICALL = 103;

    private SearchEditView v_search;
    private ListView listview;
    private SelectRoomMembersAdapter adapter;
    private TextView v_ok;
    LoadingDialog loadingDialog;

    /**
     * If the bundle has no KEY_TYPE, getInt returns 0. That matches no mode, so roomid stays null.
     */
    int type;
    private String roomid;
    private String roomJid;
    private MucRoom mucRoom;
    /**
     * Rebuilt on every OK tap. onMemberDeleteDone maps finished user ids back to the beans in this
     * list.
     */
    ArrayList<MucRoomMember> selectedDatas;
    /**
     * Only set in multi-call mode and null otherwise. createRoomCall treats null as a new call
     * rather than an invite.
     */
    ArrayList<String> exist_ids;
    private ArrayList<MucRoomMember> deletedDatas;
    /**
     * Number of removal requests still waiting for an outcome. The last callback to arrive does
     * the closing work.
     */
    private int pendingDeletes;

    @Override
    protected void setPresenter() {
        presenter = new SelectRoomMembersPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt(KEY_TYPE);
        if (type == TYPE_MESSAGE_AT) {
            roomid = bundle.getString(KEY_DATA);
        } else if (type == TYPE_DELETE_MEMBERS) {
            // Delete mode carries the whole room, because deleteMember hands the room object to
            // the room service.
            mucRoom = (MucRoom) bundle.getSerializable(KEY_DATA);
            roomid = mucRoom.getId();
        } else if(type == TYPE_CREATE_MULTICALL){
            roomid = bundle.getString(KEY_DATA);
            exist_ids = bundle.getStringArrayList(KEY_IDS);
            Applog.systemOut("------exist_ids--- " + exist_ids);
            // The room's jid comes from the local friend table and is sent along when the call is
            // created.
            Friend roomFriend=  FriendDao.getInstance().getMucFriendByid(roomid);
            roomJid = roomFriend.getUserId();
        }
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.title_select_room_members);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_roommembers;
    }

    @Override
    public void init() {
        loadingDialog = new LoadingDialog(this);
        v_ok = findViewById(R.id.v_ok);
        v_search = findViewById(R.id.v_search);
        listview = (ListView) findViewById(R.id.listview);
        // The adapter gets the presenter's own list as its full list, but shows a separate copy.
        // Rows therefore appear only after updateAdapter runs.
        adapter = new SelectRoomMembersAdapter(this, presenter.getDatas(), false, type);
        listview.setAdapter(adapter);
        // exist_ids is null outside multi-call mode, so the presenter then leaves out only the
        // logged-in user.
        presenter.getRoomMembers(roomid, exist_ids);

        v_search.setOnSearchListener(new SearchEditView.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view, String string) {
                // Filtering runs against the adapter's full list, so each new query starts from
                // every member, not from the previous result.
                adapter.getFilter().filter(string);
            }
        });
        // In mention mode a single tap returns the member at once, so there is nothing to confirm.
        if (type == TYPE_MESSAGE_AT) {
            v_ok.setVisibility(View.GONE);
        } else {
            v_ok.setVisibility(View.VISIBLE);
        }
        v_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDatas = new ArrayList<>();

                // Reads the presenter's full list rather than the filtered rows, so ticked members
                // hidden by a search are still included.
                for (BaseSortModel<MucRoomMember> mBaseSortModel : presenter.getDatas()) {
                    MucRoomMember bean = mBaseSortModel.getBean();
                    if (bean.isSelected()) {
                        selectedDatas.add(bean);
                    }
                }

                if (type == TYPE_DELETE_MEMBERS) {
                    // With nothing ticked, an event with an empty list is still posted before the
                    // screen closes.
                    if (selectedDatas.isEmpty()) {
                        RoomMembersChangeEvent.post(new RoomMembersChangeEvent(false, selectedDatas));
                        finish();
                        return;
                    }
                    deletedDatas = new ArrayList<>();
                    // The count is set before any request starts. Each callback is posted to the
                    // UI thread, which is busy with this click, so every callback counts down from
                    // the full total.
                    pendingDeletes = selectedDatas.size();
                    loadingDialog.show();
                    for (MucRoomMember bean : selectedDatas) {
                        // Each removal runs on its own. The event and finish happen once every
                        // outcome is known, and the event lists only the members removed.
                        deleteMember(bean.getUserId());
                    }
                } else if(type == TYPE_CREATE_MULTICALL){
                    StringBuilder ids = new StringBuilder();
                    int selectedCount = selectedDatas.size();
                    int existCount = 0;
                    if(exist_ids != null) existCount = exist_ids.size();
                    // For example, 3 members already in the call plus 6 ticked gives 9, which is
                    // over 8. A toast is shown and nothing is sent.
                    if(selectedCount + existCount >8){
                        ToastUtils.showShortToastSafe(R.string.multi_call_selected_max);
                        return;
                    }
                    if(selectedDatas.size()>0){
                        // Joins the ids with commas and no trailing comma: three members A, B and
                        // C become "A,B,C".
                        for (int i = 0;i<selectedCount;i++) {
                            ids.append(selectedDatas.get(i).getUserId());
                            if(i!=selectedCount-1){
                                ids.append(",");
                            }
                        }

                        Applog.systemOut("-------ids----- " + ids);
                        // The call is created only once RECORD_AUDIO is granted. If it is denied,
                        // a dialog explains the denied permission.
                        PermissionsUtils.checkPermission(
                                new RxPermissions(SelectRommMembersActivity.this),
                                granted -> {
                                    loadingDialog.show();
                                    createRoomCall(ids.toString());
                                },
                                null,
                                denied -> PermissionsUtils.showDialog(SelectRommMembersActivity.this, denied),
                                Manifest.permission.RECORD_AUDIO);
                    } else {
                        // Confirming with nothing ticked leaves the screen as a back press would.
                        onBackPressed();
                    }
                }
            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the adapter's filtered rows, so the position maps
                // to the right member while a search is active.
                MucRoomMember mucRoomMember = (MucRoomMember) ((BaseSortModel) parent.getItemAtPosition(position)).getBean();
                Applog.systemOut("onItemClick: size()" + parent.getCount() + " position " + position);
                if (type == TYPE_MESSAGE_AT) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The picked member goes back to the caller under KEY_RESULT, as a Parcelable.
                    bundle.putParcelable(KEY_RESULT, mucRoomMember);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (type == TYPE_DELETE_MEMBERS) {
                    // Flips the flag on the shared bean itself. The OK handler later reads these
                    // flags back from the presenter's list.
                    mucRoomMember.setSelected(!mucRoomMember.isSelected());
                    adapter.notifyDataSetChanged();
                } else if (type == TYPE_CREATE_MULTICALL) {
                    mucRoomMember.setSelected(!mucRoomMember.isSelected());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void updateAdapter() {
        // The presenter calls this from a network callback, so the adapter is touched only on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the full list into the shown rows, which also drops any search filter in
                // effect.
                adapter.updateDats();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void done() {
        finish();
    }

    final void deleteMember(String userId) {
        // Both outcomes are moved onto the UI thread, so pendingDeletes and the lists are only
        // changed from one thread.
        ModuleIMManager.roomService.deleteRoomMember(userId, mucRoom, new IRoomActionCallback() {
            @Override
            public void onActionFail(int errorCode) {
                Applog.systemOut("-------onActionFail---- " + userId);
                runOnUiThread(() -> onMemberDeleteDone(userId, false));
            }

            @Override
            public void onActionSuccess(MucRoom data) {
                Applog.systemOut("-------onActionSuccess----" + userId);
                runOnUiThread(() -> onMemberDeleteDone(userId, true));
            }
        });
    }

    /**
     * For example, with 3 members ticked, 2 removed and 1 failed, the count goes 3→2→1→0. On the
     * last callback a network-error toast is shown because 2 < 3, an event listing the 2 removed
     * members is posted, and the screen closes.
     */
    private void onMemberDeleteDone(String userId, boolean deleted) {
        if (deleted) {
            // Only a user id comes back from the callback, so the matching bean is looked up in
            // the selection.
            for (MucRoomMember bean : selectedDatas) {
                if (userId.equals(bean.getUserId())) {
                    deletedDatas.add(bean);
                    break;
                }
            }
        }
        if (--pendingDeletes > 0) {
            return;
        }
        loadingDialog.hide();
        if (deletedDatas.size() < selectedDatas.size()) {
            ToastUtils.showShortToastSafe(R.string.network_error);
        }
        // No event is posted when every removal failed, but the screen still closes.
        if (!deletedDatas.isEmpty()) {
            RoomMembersChangeEvent.post(new RoomMembersChangeEvent(false, deletedDatas));
        }
        finish();
    }

    final void createRoomCall(String ids) {
        // Sends the room id, the room jid and the comma-joined member ids in one request.
        LibraryNetworkManager.networkService.createOrInviteRoomCall(roomid, roomJid,ids, new DefaultBaseNetworkCallback<RoomCallInfo>() {
            @Override
            public void onResonseSuccess(RoomCallInfo roomCallInfo) {
                loadingDialog.hide();
                if(FunctionServiceManager.sipFuctionService != null){
                    // Only a screen opened without existing ids, meaning a new call, dials the
                    // meeting through the SIP service. An invite to a running call only returns.
                    if(exist_ids == null){
                        FunctionServiceManager.sipFuctionService.multiCallNumber(roomCallInfo.getMeeting_no(), ModuleIMManager.imUserConfig.loginUser.getDomain(),roomCallInfo.getMeeting_password());
                    }
                }
                Intent intent = new Intent();
                // The caller receives the ticked members under KEY_DATA.
                intent.putExtra(KEY_DATA,selectedDatas);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onResponseError(int errorCode) {
                // On failure only the dialog goes away. The screen stays open, so the user can
                // confirm again.
                ToastUtils.showShortToastSafe(R.string.network_error);
                loadingDialog.hide();
            }

            @Override
            public void onNetworkError(Exception e) {
                super.onNetworkError(e);
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
