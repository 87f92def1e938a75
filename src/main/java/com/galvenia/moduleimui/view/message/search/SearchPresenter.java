/*
 * Supplies company directory users, as Friend objects, for search matching. The constructor starts
 * a background load on the cached thread pool. That load reads all company users, drops the
 * logged-in user and duplicate ids, and uses an existing local Friend record before converting the
 * company entry. The finished list replaces companyUsers in a single assignment, and
 * getCompanyUsers filters whichever list is current.
 */
package com.galvenia.moduleimui.view.message.search;

import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchPresenter extends BasePresenter {

    private ISearchView iSearchView;
    /**
     * Volatile so the list published by the pool thread is visible to callers on other threads. It
     * is replaced whole, never changed in place, so a reader iterates one complete list.
     */
    private volatile List<Friend> companyUsers = new ArrayList<>();

    public SearchPresenter(ISearchView iSearchView){
        this.iSearchView = iSearchView;
        // Loading runs on a pool thread, so until it finishes getCompanyUsers sees an empty
        // list.
        loadCompanyUsersDB();
    }

    private void loadCompanyUsersDB(){
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadCompanyUsers();
            }
        });
    }

    /**
     * Case-sensitive substring match, on the phone number first and then on the remark name, or
     * the nickname when the remark is empty. Constraint "138" matches phone "13800000000".
     */
    public List<Friend> getCompanyUsers(String constraint){
        List<Friend> resultFriends = new ArrayList<>();
        for(Friend friend : companyUsers) {
            if (friend.getToTelephone().contains(constraint)) {//电话号码
                resultFriends.add(friend);
            }else{
                String remark = friend.getRemarkName();
                if(TextUtils.isEmpty(remark)){
                    remark = friend.getNickName();
                }
                if(remark.contains(constraint)){//名字
                    resultFriends.add(friend);
                }
            }
        }

        return resultFriends;
    }


    private void loadCompanyUsers() {
        List<Friend> loadedUsers = new ArrayList<>();

        List<CompanyUser> allCompanyUsers = CompanyUserDao.getInstance().getAllCompanyUser();
        Set<String> companyUserIds = new HashSet<>();
        Friend companyFriend;
        for (CompanyUser companyUser : allCompanyUsers) {
            if(companyUser.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())){//不显示自己
                continue;
            }
            // The local Friend is looked up by id and the login user's domain. When none exists,
            // the company entry is converted with 1 if its friend status is 0, and with 6
            // otherwise.
            companyFriend = FriendDao.getInstance().getFriend(companyUser.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (companyFriend == null) {
                if (companyUser.getFriend_status() == 0) {
                    companyFriend = companyUser.toFriend(1);
                }else {
                    companyFriend = companyUser.toFriend(6);
                }
            }

            // skip duplicate user ids
            if (companyUserIds.add(companyUser.getTigase_id())) {
                loadedUsers.add(companyFriend);
            }

        }
        // Published only after the whole list is built, so a search never sees a partly filled
        // list.
        companyUsers = loadedUsers;
    }


}
