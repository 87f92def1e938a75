/*
 * Shows an organisation's group tree in an expandable list, one group level at a time, so the user
 * can browse it, pick one contact, or build a multi-selection. Group data is read from the local
 * DAOs, cached per group id in mGroupInfoMap, and handed to the adapter on the UI thread. Adapter
 * clicks arrive as EventBus events that are handled on the main thread. Selections collect in
 * horizontaldatas and are returned through setResult. One second after start, a check compares the
 * service creation time with a stored timestamp; when the data is stale it reloads everything
 * through CompanyDataLoader, clears the cache and shows the root again.
 */
package com.galvenia.moduleimui.view.contact.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ShareThread;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.dao.CompanyGroupDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.CardUIUpdateEvent;
import com.galvenia.moduleimui.event.ClickCompanyGroupEvent;
import com.galvenia.moduleimui.event.ClickCompanyTitleEvent;
import com.galvenia.moduleimui.event.ClickCompanyUserEvent;
import com.galvenia.moduleimui.event.CompanySelectEvent;
import com.galvenia.moduleimui.event.LoadMoreEvent;
import com.galvenia.moduleimui.event.NewFriendNumEvent;
import com.galvenia.moduleimui.event.UpdateFriendInfoEvent;
import com.galvenia.moduleimui.sp.IMUserSpUtil;
import com.galvenia.moduleimui.widget.SearchEditView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/im/company/list")
public class CompanyListActivity extends BaseTopbarActivity<CompanyListPresenter> implements ICompanyListView {

    /**
     * Extra key for the incoming selection list in multi mode, and also the key under which
     * results are returned.
     */
    public static final String KEY_DATA = "data";
    /**
     * Extra key for the list of user ids that are already present; those members are marked as
     * existing and are never toggled.
     */
    public static final String KEY_DATA1 = "data1";
    private static final String TAG = CompanyListActivity.class.getSimpleName();
    /**
     * Extra key for the screen mode; handleBundle falls back to TYPE_NORMAL when it is absent.
     */
    public static final String KEY_TYPE = "type";
    /**
     * Group to open first; when it is empty the screen starts at the root.
     */
    public static final String KEY_GROUP_ID = "KEY_GROUP_ID";

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SELECT_MULTI = 2;
    public static final int TYPE_SELECT_SINGLE_FRIEND = 3;

    /**
     * Request codes for the search screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_SINGLE = 201;
    private static final int REQUEST_CODE_SELECT_MULTI = 202;

    private View headView;
    private ExpandableListView listview;
    private CompanyExListAdapter adapter;
    /**
     * Cache of built GroupInfo objects, keyed by group id. It is filled both from ShareThread
     * tasks and from main-thread event handlers.
     */
    private ConcurrentHashMap<String, GroupInfo> mGroupInfoMap = new ConcurrentHashMap<>();

    private PullRefreshLayout pullRefreshLayout;
    private TextView tv_ok;
    /**
     * Current multi-selection, compared by user id. It is only assigned when the mode is
     * TYPE_SELECT_MULTI.
     */
    private ArrayList<Friend> horizontaldatas;
    private ArrayList<String> mExistIds;
    private LoadingDialog loadingDialog;

    private int type;
    /**
     * Kept so that destroy can cancel the delayed staleness check if it has not run yet.
     */
    private Runnable mCompanyCheckRunnable;
    private static final String PREFIX = "CompanyListActivity";
    /**
     * Page size used both for the first page of members and for each load-more page.
     */
    public static final int MAX_ROWS = 30;
    private String groupId;

    @Override
    public void handleBundle(Bundle bundle) {
        type = bundle.getInt(KEY_TYPE, TYPE_NORMAL);
        if (type == TYPE_SELECT_MULTI) {
            horizontaldatas = (ArrayList<Friend>) bundle.getSerializable(KEY_DATA);
            mExistIds = (ArrayList<String>) bundle.getSerializable(KEY_DATA1);
        }
        groupId = bundle.getString(KEY_GROUP_ID);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.company_contacts);
        setRetText("关闭");
    }

    /**
     * parentGroupList is ordered root first and ends with the current group, so size - 2 is the
     * parent. For example, [root, dept, team] has size 3, so index 1 reloads dept; at the root the
     * size is 1, the index is -1, and the screen closes.
     */
    @Override
    protected void backClick() {
        if (adapter != null && adapter.getGroupInfo() != null) {
            List<CompanyGroup> parentGroupList = adapter.getGroupInfo().getParentGroupList();
            if (parentGroupList != null && parentGroupList.size() > 0) {
                int index = parentGroupList.size() - 2;
                if (index >= 0) {
                    loadGroupInfoFromDB(parentGroupList.get(index).getId());
                } else {
                    retTextViewClick();
                }
            }
        }
    }

    /**
     * The top-bar text button skips the hierarchy navigation and always runs the base back
     * behaviour.
     */
    @Override
    protected void retTextViewClick() {
        super.backClick();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_companylist;
    }

    @Override
    public void init() {
        EventBusUtil.register(this);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefreshlayout);
        listview = (ExpandableListView) findViewById(R.id.listview);
        tv_ok = (TextView) findViewById(R.id.tv_ok);

        // The confirm button only makes sense when several contacts can be collected.
        if (type == TYPE_SELECT_MULTI) {
            tv_ok.setVisibility(View.VISIBLE);
        } else {
            tv_ok.setVisibility(View.GONE);
        }

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //传回数据
                Intent intent = new Intent();
                // Returns the whole accumulated selection, including friends chosen in other
                // groups.
                intent.putExtra(KEY_DATA, horizontaldatas);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        loadingDialog = new LoadingDialog(this);
        // Removes the default expand arrows.
        listview.setGroupIndicator(null);

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh forces a full reload off the UI thread.
                ShareThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        startPreLoadData();
                    }
                });
            }
        });

        ShareThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // "0" is used as the parent id of top-level groups, so it selects the root view.
                if (TextUtils.isEmpty(groupId)) {
                    loadGroupInfoFromDB("0");
                } else {
                    //load group
                    loadGroupInfoFromDB(groupId);
                }
            }
        });

        // Staleness check. For example, if the stored last company time is 100 and the service
        // created_at is 150, 150 is stored and the loaded flag is cleared, so startPreLoadData
        // runs. If created_at is 100 or less, it only reloads when the flag is already false.
        ShareThread.getHandler().postDelayed(mCompanyCheckRunnable = new Runnable() {
            @Override
            public void run() {
                int companyTimeTmp = IMUserSpUtil.getInstanse().getLastCompany();
                ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
                if (serviceInfo.getCreated_at() > companyTimeTmp) {
                    IMUserSpUtil.getInstanse().setLastCompany(serviceInfo.getCreated_at());
                    IMUserSpUtil.getInstanse().setCompanyDataLoaded(false);
                }

                if (!IMUserSpUtil.getInstanse().getCompanyDataLoaded()) {
                    startPreLoadData();
                }
            }
        }, 1000);

    }

    /**
     * On success it marks the data as loaded, posts the card and new-friend update events, and
     * empties the cache so no old GroupInfo is reused before reloading the root. The loading UI is
     * hidden whether the load succeeds or fails.
     */
    private void startPreLoadData() {
        showLoading();
        CompanyDataLoader.loadGroupInfo("0", new CompanyDataLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess, String msg) {
                if (isSuccess) {
                    IMUserSpUtil.getInstanse().setCompanyDataLoaded(true);
                    CardUIUpdateEvent.post(new CardUIUpdateEvent());
                    NewFriendNumEvent.post(new NewFriendNumEvent());
                    if (mGroupInfoMap != null) {
                        mGroupInfoMap.clear();
                    }
                    loadGroupInfoFromDB("0");
                } else {
                    ToastUtils.showShortToastSafe(R.string.toast_load_fail);
                }
                hideLoading();
            }
        });
    }

    @Override
    public void destroy() {
        // Unregisters from EventBus and removes the pending check, so neither touches the activity
        // after it is destroyed.
        EventBusUtil.unregister(this);
        if (mCompanyCheckRunnable != null) {
            ShareThread.getHandler().removeCallbacks(mCompanyCheckRunnable);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void setPresenter() {
        presenter = new CompanyListPresenter(this);
    }

    /**
     * Callers include ShareThread tasks and loader callbacks, so UI changes are posted to the UI
     * thread.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }


    /**
     * On a cache hit it only resets the adapter data. On a miss it builds the first page of the
     * group, caches it, and then either creates the adapter and search header (first call) or
     * resets the data. If the group id is not in the database it returns without changing the
     * screen.
     */
    private void loadGroupInfoFromDB(String parentId) {
        if (mGroupInfoMap.get(parentId) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupInfo groupInfo = mGroupInfoMap.get(parentId);
                    adapter.resetDS(groupInfo);
                }
            });
            return;
        }

        // Paging is on, so a large group shows only its first MAX_ROWS members until load-more is
        // triggered.
        final GroupInfo groupInfo = getGroupInfo(parentId, true);

        if (groupInfo == null) {
            return;
        }
        mGroupInfoMap.put(groupInfo.getGroupID(), groupInfo);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new CompanyExListAdapter(CompanyListActivity.this, groupInfo, type);
                    // The header is created together with the adapter, so it is added exactly once
                    // and before setAdapter.
                    headView = LayoutInflater.from(CompanyListActivity.this).inflate(R.layout.item_search_head, null, false);
                    SearchEditView searchEditView = (SearchEditView) headView.findViewById(R.id.v_search);
                    searchEditView.setDisable(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Each mode opens search with its own action code. Multi mode passes
                            // the current selection and the existing ids, and the result comes
                            // back through onActivityResult.
                            if (type == TYPE_NORMAL) {
                                bundle.putInt("key_action", 106);
                                ModuleIMUIManager.imViewTransferService.transferToSearchAllView(0, CompanyListActivity.this, bundle);
                            } else if (type == TYPE_SELECT_MULTI) {
                                bundle.putInt("key_action", 107);
                                bundle.putSerializable("key_data", horizontaldatas);
                                bundle.putSerializable("key_data1", mExistIds);
                                ModuleIMUIManager.imViewTransferService.transferToSearchAllView(REQUEST_CODE_SELECT_MULTI, CompanyListActivity.this, bundle);
                            } else if (type == TYPE_SELECT_SINGLE_FRIEND) {
                                bundle.putInt("key_action", 108);
                                ModuleIMUIManager.imViewTransferService.transferToSearchAllView(REQUEST_CODE_SELECT_SINGLE, CompanyListActivity.this, bundle);
                            }
                        }
                    });
                    listview.addHeaderView(headView);
                    listview.setAdapter(adapter);
                } else {
                    adapter.resetDS(groupInfo);
                }
                pullRefreshLayout.setRefreshing(false);
                // Expands the first section so the group's content is visible without a tap.
                listview.expandGroup(0);
            }
        });
    }

    /**
     * Applies the group's isChecked flag to its direct child groups and its loaded members. Deeper
     * levels are handled by the recursion in selectGroup.
     */
    private void setGroupSelect(GroupInfo groupInfo) {
        List<CompanyGroup> childGroups = groupInfo.getGroupList();
        List<Friend> friends = groupInfo.getFriendList();

        for (CompanyGroup companyGroup : childGroups) {
            companyGroup.setSelected(groupInfo.isChecked);
        }

        setFriendSelect(groupInfo, friends);
    }

    /**
     * A member is skipped if it is marked existing, if its status is not 2, 5 or 6, or if it is
     * the logged-in user. Every other member takes the group's checked state and is added to or
     * removed from the selection, without creating duplicates.
     */
    private void setFriendSelect(GroupInfo groupInfo, List<Friend> friends) {
        for (Friend friend : friends) {
            if (friend.isExist()) { //已经存在的不做选择
                continue;
            }
            boolean statusControl = friend.getStatus() == 2 ||
                    friend.getStatus() == 5 ||
                    friend.getStatus() == 6;
            if (!statusControl) {
                continue;
            }
            if (friend.getUserId().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) { //不能选自己
                continue;
            }
            friend.setChecked(groupInfo.isChecked);
            if (groupInfo.isChecked) { //如果是选中状态改成选中状态，如果是未选中，则改成未选中状态，集合删除friend
                if (!inArrays(friend)) {
                    horizontaldatas.add(friend);
                }
            } else {
                removeFriend(friend);
            }
        }
    }

    /**
     * Matches by user id, because Friend objects are rebuilt on every load. The break right after
     * remove is required: continuing the for-each after a removal would throw
     * ConcurrentModificationException.
     */
    private void removeFriend(Friend friend) {
        for (Friend friend1 : horizontaldatas) {
            if (friend1.getUserId().equals(friend.getUserId())) {
                horizontaldatas.remove(friend1);
                break;
            }
        }
    }

    /**
     * Compares by user id rather than object identity, for the same reason as removeFriend.
     */
    private boolean inArrays(Friend friend) {
        for (Friend friend1 : horizontaldatas) {
            if (friend1.getUserId().equals(friend.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For "0" it looks up the groups whose parent is "0" and uses the first one as the root.
     * Otherwise it looks up the group by its own id. Returns null when the query yields nothing.
     */
    @Nullable
    private GroupInfo getGroupInfo(String parentId, boolean pageFlager) {

        List<CompanyGroup> companyGroups = null;
        if ("0".equals(parentId)) {
            companyGroups = CompanyGroupDao.getInstance().getCompanyGroupByParentID(parentId);
        } else {
            companyGroups = CompanyGroupDao.getInstance().getCompanyGroupByID(parentId);
        }

        if (companyGroups != null && companyGroups.size() > 0) {
            CompanyGroup companyGroup = companyGroups.get(0);
            return getGroupInfo(companyGroup, pageFlager);
        }
        return null;
    }

    /**
     * Counts child groups plus members. For example, 3 child groups and 40 members give a total of
     * 43. With paging on, 40 > MAX_ROWS, so only 30 members are fetched from the stored offset;
     * with paging off all 40 are read.
     */
    private GroupInfo getGroupInfo(CompanyGroup group, boolean pageFlager) {
        Applog.systemOut("getGroupInfo:" + group.getId());

        GroupInfo groupInfo = new GroupInfo();

        ArrayList<CompanyGroup> childGroups = (ArrayList<CompanyGroup>) CompanyGroupDao.getInstance().getCompanyGroup(group.getId());
        long totalCompanyUser = CompanyUserDao.getInstance().getTotalCompanyUsers(group.getId());
        groupInfo.setTatalFriend(totalCompanyUser);

        if (childGroups != null) {
            groupInfo.setTotal(childGroups.size() + totalCompanyUser);
        } else {
            groupInfo.setTotal(totalCompanyUser);
        }

        ArrayList<CompanyUser> companyUsers;
        if (pageFlager && totalCompanyUser > MAX_ROWS) {
            companyUsers = (ArrayList<CompanyUser>) CompanyUserDao.getInstance().getPageCompanyUsers(group.getId(), groupInfo.getOffset(), MAX_ROWS);
        } else {
            companyUsers = (ArrayList<CompanyUser>) CompanyUserDao.getInstance().getCompanyUser(group.getId());
        }

        if (childGroups != null) {
            groupInfo.addCompanyUser(companyUsers);
        }
        if (companyUsers != null) {
            // Removes the logged-in user once and lowers the count with subOne. The break also
            // avoids a ConcurrentModificationException after the removal.
            for (CompanyUser companyUser : companyUsers) {
                if (companyUser.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                    companyUsers.remove(companyUser); //去掉自己
                    groupInfo.subOne();
                    break;
                }
            }

        }
        if (companyUsers != null) {
            // The fetched count is taken after the login user is removed. handleLoadMore later
            // calls setOffset with each new page's size.
            groupInfo.setOffset(companyUsers.size());
        }

        groupInfo.setChecked(group.isSelected());
        groupInfo.setGroupName(group.getName());
        groupInfo.setParentID(group.getParent_group_id());
        groupInfo.setGroupID(group.getId());
        groupInfo.setGroupList(childGroups);

        // This ancestor chain drives backClick and title navigation.
        List parentList = parentGroup(group);

        groupInfo.setParentGroupList(parentList);
        groupInfo.setFriendList(companyUsersListToFriendList(companyUsers));

        return groupInfo;
    }

    /**
     * Walks up through parent ids until a parent of "0" or a missing row, then reverses the
     * result. For example, team → dept → root gives [team, dept, root], which becomes [root, dept,
     * team].
     */
    private List parentGroup(CompanyGroup group) {
        List list = new ArrayList();
        list.add(group);
        String parentId = group.getParent_group_id();
        while (!"0".equals(parentId)) {
            List<CompanyGroup> companyGroups = CompanyGroupDao.getInstance().getCompanyGroupByID(parentId);
            if (companyGroups != null && companyGroups.size() > 0) {
                list.add(companyGroups.get(0));
                group = companyGroups.get(0);
                parentId = group.getParent_group_id();
            } else {
                break;
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Builds a Friend for each member and prefers the local Friend record. With no local record,
     * the status is 1 when friend_status is 0 and 6 otherwise. With a local record and
     * friend_status 1, the Friend is rebuilt with status 6 but keeps the local remark name.
     */
    private List companyUsersListToFriendList(List<CompanyUser> companyUsers) {
        ArrayList<Friend> friends = new ArrayList<>();

        for (CompanyUser companyUser : companyUsers) {
            Friend friend = FriendDao.getInstance().getFriend(companyUser.getTigase_id(),
                    ModuleIMManager.imUserConfig.loginUser.getDomain());   //查询本地
            Applog.systemOut(TAG + " friend:" + friend);
            Applog.info("------companyUserToFriend companyUser :" + companyUser.getUser() + "  status:" + companyUser.getFriend_status() + "------");
            if (friend != null) {
                Applog.info("------companyUserToFriend friend :" + friend.getToTelephone() + "  status:" + friend.getStatus() + "------");
            }

            if (friend == null) {  //本地数据无此人
                if (companyUser.getFriend_status() == 0) {
                    friend = companyUser.toFriend(1);
                } else {
                    friend = companyUser.toFriend(6);
                }
            } else {
                if (companyUser.getFriend_status() == 1) {
                    String remark = friend.getRemarkName();
                    friend = companyUser.toFriend(6);
                    friend.setRemarkName(remark);
                }
            }

            // Marks members already present so that setFriendSelect leaves them alone.
            if (mExistIds != null && !mExistIds.isEmpty()) {
                for (String id : mExistIds) {
                    if (companyUser.getTigase_id().equals(id)) {
                        friend.setExist(true);
                        break;
                    }
                }
            }

            // Restores checkmarks from the current selection, because every load creates fresh
            // Friend objects.
            if (horizontaldatas != null && !horizontaldatas.isEmpty()) {
                for (Friend f : horizontaldatas) {
                    if (companyUser.getTigase_id().equals(f.getUserId())) {
                        friend.setChecked(true);
                        break;
                    }

                }
            }

            // Single-friend mode only lists members whose status is 2, 5 or 6; the other modes
            // list everyone.
            if (type == TYPE_SELECT_SINGLE_FRIEND) {
                if (friend.getStatus() == 6 ||
                        friend.getStatus() == 5 ||
                        friend.getStatus() == 2) {
                    friends.add(friend);
                }
            } else {
                friends.add(friend);
            }


        }

        return friends;
    }

    /**
     * Loads an unpaged GroupInfo when there is no cached entry or it is not loaded, so every
     * member is included, not just the first page. It then marks the group, applies the flag to
     * its members and direct children, and recurses into each child group. The adapter is notified
     * once per group visited.
     */
    private void selectGroup(CompanyGroup group, boolean isSelect) {
        group.setSelected(isSelect);
        GroupInfo groupInfo = mGroupInfoMap.get(group.getId());
        if (groupInfo == null || !groupInfo.isLoaded()) {
            groupInfo = getGroupInfo(group, false);
            mGroupInfoMap.put(group.getId(), groupInfo);
        }
        groupInfo = mGroupInfoMap.get(group.getId());
        groupInfo.setChecked(isSelect);

        setGroupSelect(groupInfo);

        List<CompanyGroup> childGroups = groupInfo.getGroupList();
        for (CompanyGroup childGroup : childGroups) {
            selectGroup(childGroup, isSelect);
        }

        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClickCompanyGroup(ClickCompanyGroupEvent event) {
        // Tapping a group moves one level down into it.
        loadGroupInfoFromDB(event.getCompanyGroup().getId());
    }

    /**
     * Picking a single contact ends the screen and returns that Friend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClickCompanyUser(ClickCompanyUserEvent event) {
        Friend friend = event.getFriend();
        Intent intent = new Intent();
        intent.putExtra(KEY_DATA, friend);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Tapping a title in the path jumps straight to that ancestor group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClickCompanyTitle(ClickCompanyTitleEvent event) {
        loadGroupInfoFromDB(event.getCompanyGroup().getId());
    }

    /**
     * Fetches the next page from the stored offset, converts it like the first page, removes
     * duplicates by user id, and appends the result to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoadMore(LoadMoreEvent event) {
        GroupInfo groupInfo = event.getGroupInfo();
        List<CompanyUser> companyUsers = CompanyUserDao.getInstance().getPageCompanyUsers(groupInfo.getGroupID(), groupInfo.getOffset(), MAX_ROWS);
        groupInfo.setOffset(companyUsers.size());
        groupInfo.addMoreFriendList(removeDuplicteUsers(companyUsersListToFriendList(companyUsers)));
        adapter.notifyDataSetChanged();
    }

    /**
     * The TreeSet keeps the first Friend for each user id, and the output is sorted by user id.
     * For example, ids [b, a, b] become [a, b].
     */
    public static ArrayList<Friend> removeDuplicteUsers(List<Friend> users) {
        Set<Friend> set = new TreeSet<Friend>(new Comparator<Friend>() {
            @Override
            public int compare(Friend o1, Friend o2) {
                return o1.getUserId().compareTo(o2.getUserId());
            }
        });
        set.addAll(users);
        return new ArrayList<>(set);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCompanySelect(CompanySelectEvent event) {
        boolean isSelect = event.isSelect();

        // A group event selects or clears the whole subtree. A friend event toggles only that
        // contact.
        if (event.getCompanyGroup() != null) {
            selectGroup(event.getCompanyGroup(), isSelect);
        } else {
            Friend friend = event.getFriend();
            friend.setChecked(isSelect);
            if (isSelect) {
                if (!inArrays(friend)) {
                    horizontaldatas.add(friend);
                }
            } else {
                removeFriend(friend);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateFriendInfo(UpdateFriendInfoEvent event) {
        // Redraws rows so changed friend details show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A single-pick result from search is re-wrapped under KEY_DATA. A multi-pick result is
        // passed through unchanged. Any other code, or a cancelled search, leaves this screen
        // open.
        if (requestCode == REQUEST_CODE_SELECT_SINGLE && resultCode == RESULT_OK) {
            Friend friend = (Friend) data.getSerializableExtra("key_data");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DATA, friend);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == REQUEST_CODE_SELECT_MULTI && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
