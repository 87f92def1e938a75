/*
 * Loads the rows a contact-search screen shows and handles actions on them, filling one of three
 * lists according to the action code passed to setAction. Database and network work runs on
 * CachedThreadPoolUtils workers. Each loader hands its result over only inside a handler post,
 * where the list is changed and ISearchView.updateAdapter is called. The view then reads the lists
 * through getDatas, getGroups and getCompanyUsers. encryContact, decodeContact and
 * selectCompanyUser act on single rows the view passes back and report through the view's
 * callbacks.
 */
package com.galvenia.moduleimui.view.contact.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.VipInviteUser;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.utils.ContactsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchPresenter extends BasePresenter {
    private static final String TAG = SearchPresenter.class.getSimpleName();
    private Context context;
    private ISearchView iSearchView;
    /**
     * Rows for the contact actions and for 104; each finished load clears it and refills it, so it
     * is replaced rather than appended.
     */
    private List<Friend> datas = new ArrayList<Friend>();
    private List<Friend> groups = new ArrayList<Friend>();
    /**
     * Filled only by loadCompanyUsersData, which appends without clearing, and read back by
     * loadContactsData's post so company users can be merged into datas.
     */
    private List<Friend> companyUsers = new ArrayList<Friend>();
    /**
     * Built with no looper argument, so every post runs on the thread that constructed the
     * presenter; all three lists change only there.
     */
    private Handler handler = new Handler();
    private int action;
    /**
     * Ids to hide from the company list, read from key_data1; set only for action 107, otherwise
     * null, and then the check is skipped.
     */
    private ArrayList<String> mExistIds;
    /**
     * Rows already chosen, read from key_data; set only for action 107. Company users found in it
     * are hidden, and selectCompanyUser appends to it.
     */
    private ArrayList<Friend> horizontaldatas;

    public SearchPresenter(Context context, ISearchView iSearchView) {
        this.context = context;
        this.iSearchView = iSearchView;
    }

    /**
     * The action is stored before any load starts because the loaders read the field from worker
     * threads to pick their filters. Codes outside every branch load nothing, and the bundle is
     * read only for 107.
     */
    public void setAction(int action, Bundle bundle) {
        this.action = action;
        Applog.systemOut(TAG + " action:" + action);
        if (action == 100 || action == 101
                || action == 102 || action == 105
                || action == 109) {
            loadContactsDataFromDB();
        } else if (action == 103 || action == 110) {
            getGroupsDataFromDB();
        } else if (action == 104) {
            getInvitedDatasFromServer();
        } else if (action == 106 || action == 107 || action == 108) {
            if (action == 107) {
                //已经选择列表
                horizontaldatas = (ArrayList<Friend>) bundle.getSerializable("key_data");
                //我的好友列表
                mExistIds = (ArrayList<String>) bundle.getSerializable("key_data1");
            }
            loadCompanyUsersFromDB();
        }
    }

    private void loadCompanyUsersFromDB() {
        // Queues the load on a pool thread so the database reads stay off the caller's thread.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadCompanyUsersData();
            }
        });
    }

    private void loadCompanyUsersData() {
        Applog.systemOut(TAG + "------loadCompanyUsersData----- ");
        // Runs on a worker thread; results are staged in loaded and handed to companyUsers only in
        // the post below.
        List<CompanyUser> datas = CompanyUserDao.getInstance().getAllCompanyUser();
        final List<Friend> loaded = new ArrayList<Friend>();
        Set<String> existsTigaseId = new HashSet<>();
        for (CompanyUser user : datas) {
            // The logged-in user is left out by comparing each tigase id with the login user id; a
            // null tigase id would make equals throw.
            if (user.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                Applog.systemOut(TAG + ":loadCompanyUsersData name:" + user.getName());
                continue;
            }
            // A stored friend row takes precedence. Only when there is none is a row built from
            // the company record: toFriend(1) for friend status 0, toFriend(6) otherwise.
            Friend friend = FriendDao.getInstance().getFriend(user.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (friend == null) {
                if (user.getFriend_status() == 0) {
                    friend = user.toFriend(1);
                } else {
                    friend = user.toFriend(6);
                }
            }

            // Set.add returns false for an id already seen. For records with ids A, B, A, the
            // third record is dropped and only A and B remain.
            boolean isOk = existsTigaseId.add(user.getTigase_id());
            //去除重复引起的bug
            if (isOk && (mExistIds != null && !mExistIds.isEmpty())) {
                for (String existId : mExistIds) {
                    if (user.getTigase_id().equals(existId)) {
                        //我的好友列表,则不显示
                        isOk = false;
                        break;
                    }
                }
            }
            //横向列表不显示在开始列表中
            if (isOk && (horizontaldatas != null && !horizontaldatas.isEmpty())) {
                for (Friend item : horizontaldatas) {
                    if (user.getTigase_id().equals(item.getUserId())) {
                        //已经选择,则不显示
                        isOk = false;
                        break;
                    }
                }
            }
            // A row is added only if it passes all three checks: it is not a repeat, not in
            // mExistIds, and not already in horizontaldatas.
            if (isOk) {
                Applog.systemOut(TAG + " phone:" + friend.getToTelephone() + "  nick name:" + friend.getNickName() + "  name:" + friend.getRemarkName());
                loaded.add(friend);
            }
        }
        Applog.systemOut(TAG + "----companyUsers--- " + loaded.size() + "  data size:" + datas.size());
        // The batch is appended in the post instead of replacing the list, so companyUsers grows
        // by exactly this batch each time the method runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                companyUsers.addAll(loaded);
                iSearchView.updateAdapter();
            }
        });
    }

    private void loadContactsDataFromDB() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // For 101, company users load first and their post is queued ahead of the one in
                // loadContactsData, so getCompanyUsers() read there already holds them. Swapping
                // the two calls would drop them.
                if (action == 101) {
                    loadCompanyUsersData();
                }
                loadContactsData();
            }
        });
    }

    private void loadContactsData() {
        final List<Friend> tempDatas = new ArrayList<Friend>();
        List<LocalContact> localContacts = LocalContactDao.getInstance().getAllLocalContact();
        // When the contacts cannot be read nothing is posted, so datas and the view keep their
        // previous state and company users are not added either.
        if (null == localContacts) {
            return;
        }
        // An empty contact list still reaches the post below, so datas is cleared and company
        // users are still shown.
        for (int i = 0; i < localContacts.size(); i++) {
            // A missing config or login user skips every contact, leaving only company users in
            // datas. Otherwise only the contact whose phone equals the login phone is skipped.
            LocalContact contact = localContacts.get(i);
            //本机登录账号不显示在通讯录列表中
            if (ModuleIMManager.imUserConfig == null || ModuleIMManager.imUserConfig.loginUser == null ||
                    contact.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                continue;
            }

            // Contacts are matched to friend rows by phone. A contact with no row becomes a new
            // Friend with status 0, copying its names, phone, secret flag and spellings, and the
            // fixed user id "10006".
            Friend friend = FriendDao.getInstance().getFriendFromPhone(contact.getTelephone());
            if (friend == null) {
                friend = new Friend();
                friend.setNickName(contact.getNickName());
                friend.setLocalId(contact.getLocalId());
                friend.setRemarkName(contact.getRemarkName());
                friend.setVersion(contact.getVersion());
                friend.setToTelephone(contact.getTelephone());
                friend.setIssecret(contact.getIssecret());
                friend.setUserId("10006");
                friend.setWholeSpell(contact.getWholeSpell());
                friend.setSimplespell(contact.getSimplespell());
                friend.setStatus(0);
            }

            // Both spellings are recomputed from the show name for every row, overwriting stored
            // and copied values, so they always follow the displayed name.
            friend.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(friend.getShowName()));
            friend.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName()));
            //按action和好友状态过滤
            if (action == 100) {
                if (friend.getStatus() == 3
                        || friend.getStatus() == 1) {
                    tempDatas.add(friend);
                }
            } else if (action == 101 || action == 109) {
                if (friend.getStatus() == 5 || friend.getStatus() == 2 || friend.getStatus() == -1) {
                    tempDatas.add(friend);
                }
            } else if (action == 102) {
                tempDatas.add(friend);
            } else if (action == 105) {
                if (!TextUtils.isEmpty(friend.getLocalId())) {
                    tempDatas.add(friend);
                }

            }
            //我的企业用户在下面添加
        }
        // Contacts are built off the main thread; company users are appended and the list is
        // swapped in one post. The adapter then never sees a half-filled datas. The handler posts
        // to the thread that built this presenter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //我的企业用户
                List<Friend> temp = getCompanyUsers();
                Applog.systemOut(TAG + " loadContactsData size:" + temp.size());
                // companyUsers is filled on this path only for 101, so for other actions it adds
                // whatever an earlier load left, or nothing. Each row gets the same spelling
                // recompute before it is appended.
                for (Friend friend : temp) {
                    friend.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(friend.getShowName()));
                    friend.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName()));
                    tempDatas.add(friend);
                }
                // Clearing first means a reload replaces rows instead of duplicating them.
                datas.clear();
                datas.addAll(tempDatas);
                iSearchView.updateAdapter();
            }
        });
    }

    /**
     * Same contact pass as loadContactsData, with two differences: it also returns on an empty
     * list, leaving datas untouched, and it posts only contacts, without company users.
     */
    private void loadContactsDataBak() {
        final List<Friend> tempDatas = new ArrayList<Friend>();
        List<LocalContact> localContacts = LocalContactDao.getInstance().getAllLocalContact();
        if ((null == localContacts) || (localContacts.size() <= 0)) {
            return;
        }
        for (int i = 0; i < localContacts.size(); i++) {
            LocalContact contact = localContacts.get(i);
            //本机登录账号不显示在通讯录列表中
            if (ModuleIMManager.imUserConfig == null || ModuleIMManager.imUserConfig.loginUser == null ||
                    contact.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone())) {
                continue;
            }

            Friend friend = FriendDao.getInstance().getFriendFromPhone(contact.getTelephone());
            if (friend == null) {
                friend = new Friend();
                friend.setNickName(contact.getNickName());
                friend.setLocalId(contact.getLocalId());
                friend.setRemarkName(contact.getRemarkName());
                friend.setVersion(contact.getVersion());
                friend.setToTelephone(contact.getTelephone());
                friend.setIssecret(contact.getIssecret());
                friend.setUserId("10006");
                friend.setWholeSpell(contact.getWholeSpell());
                friend.setSimplespell(contact.getSimplespell());
                friend.setStatus(0);
            }

            friend.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(friend.getShowName()));
            friend.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(friend.getShowName()));
            //按action和好友状态过滤
            if (action == 100) {
                if (friend.getStatus() == 3
                        || friend.getStatus() == 1) {
                    tempDatas.add(friend);
                }
            } else if (action == 101 || action == 109) {
                if (friend.getStatus() == 5 || friend.getStatus() == 2 || friend.getStatus() == -1) {
                    tempDatas.add(friend);
                }
            } else if (action == 102) {
                tempDatas.add(friend);
            } else if (action == 105) {
                if (!TextUtils.isEmpty(friend.getLocalId())) {
                    tempDatas.add(friend);
                }

            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                datas.clear();
                datas.addAll(tempDatas);
                iSearchView.updateAdapter();
            }
        });
    }

    private void getGroupsDataFromDB() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadGroupsData();
            }
        });
    }

    private void loadGroupsData() {
        // Every room from the friend table replaces groups. Nothing filters by action, so 103 and
        // 110 load the same rows.
        final List<Friend> tempDatas = FriendDao.getInstance().getAllRooms();
        handler.post(new Runnable() {
            @Override
            public void run() {
                groups.clear();
                groups.addAll(tempDatas);
                iSearchView.updateAdapter();
            }
        });
    }

    private void getInvitedDatasFromServer() {
        // The request starts on the caller's thread. The success callback converts the rows on a
        // worker and posts the result back through the handler.
        LibraryNetworkManager.networkService.getVipInviteList(new DefaultBaseNetworkCallback<List<VipInviteUser>>() {
            @Override
            public void onResonseSuccess(final List<VipInviteUser> data) {
                // A null list changes nothing, and onResponseError is empty, so after a failure
                // datas and the view keep their previous state.
                if (null != data) {
                    CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<Friend> tempDatas = new ArrayList<Friend>();
                            for (VipInviteUser user : data) {
                                // An existing friend row is used as it is. Otherwise a row is
                                // built from the invite with status 3, using the user field as the
                                // phone and, when the nickname is null, as the nickname too.
                                Friend friend = FriendDao.getInstance().getFriend(user.getTigase_id(), user.getDomain());
                                if (friend == null) {
                                    friend = new Friend();
                                    friend.setUserId(user.getTigase_id());
                                    friend.setToTelephone(user.getUser());
                                    if (user.getNickname() == null) {
                                        friend.setNickName(user.getUser());
                                    } else {
                                        friend.setNickName(user.getNickname());
                                    }
                                    friend.setDomain(user.getDomain());
                                    friend.setDomainVersion(user.getVersion());
                                    friend.setStatus(3);
                                }
                                tempDatas.add(friend);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces datas wholesale, the same way the contact load
                                    // does.
                                    datas.clear();
                                    datas.addAll(tempDatas);
                                    iSearchView.updateAdapter();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onResponseError(int error) {

            }
        });
    }

    /**
     * Returns the live list, not a copy. Since it changes only inside handler posts, readers on
     * the handler thread always see whole loads.
     */
    public List<Friend> getDatas() {
        return datas;
    }

    public List<Friend> getGroups() {
        return groups;
    }

    public List<Friend> getCompanyUsers() {
        return companyUsers;
    }

    /**
     * The system contact gets the encrypted number through ContactsUtils, while the row keeps the
     * parsed plain number for display, with issecret set to 1 and the local contact flagged 1. All
     * of these calls run directly on the caller's thread.
     */
    public void encryContact(final Friend friend) {
        String localId = friend.getLocalId();
        String phoneNumber = PhoneNumberUtil.parse(friend.getToTelephone());
        String eString = EngineUtils.getInstance().encryptPhoneNumber(phoneNumber);
        ContactsUtils.ChangeContact(context, localId, eString);
        //界面显示处理
        friend.setChecked(false);
        friend.setToTelephone(phoneNumber);
        friend.setIssecret(1);
        //数据库处理
        LocalContactDao.getInstance().updateLocalContact(localId, 1);
        iSearchView.encryOrDecodeDone(friend);
    }

    /**
     * Reverse of encryContact: the stored number is parsed, decrypted and written back to the
     * system contact. The row then shows the decrypted number, with issecret 0 and the local
     * contact flagged 0.
     */
    public void decodeContact(final Friend friend) {
        String localId = friend.getLocalId();
        String cString = PhoneNumberUtil.parse(friend.getToTelephone());
        String eString = EngineUtils.getInstance().decryptPhoneNumber(cString);
        ContactsUtils.ChangeContact(context, localId, eString);
        //界面显示处理
        friend.setToTelephone(eString);
        friend.setChecked(false);
        friend.setIssecret(0);
        //数据库处理
        LocalContactDao.getInstance().updateLocalContact(localId,0);
        iSearchView.encryOrDecodeDone(friend);
    }

    public void selectCompanyUser(final Friend friend) {
        // Only statuses 6, 5 and 2 may be selected. Any other status shows a toast and returns
        // with the selection unchanged.
        if (friend.getStatus() == 6 || friend.getStatus() == 5 || friend.getStatus() == 2) {

        } else {
            ToastUtils.showShortToast(R.string.no_friend_do_not_allow_do);
            return;
        }
        // Appends to the list read for action 107, so this relies on setAction having run with
        // that code; the view receives the whole list back.
        horizontaldatas.add(friend);
        iSearchView.select(horizontaldatas);
    }
}
