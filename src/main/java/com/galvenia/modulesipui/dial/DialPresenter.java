/*
 * Builds the list of dialable contacts for the dial screen and passes call requests back to its
 * view. setLocalContacts fills one shared list from the local contact table and then appends the
 * company users. getLocalContacts hands out that same list, so it holds data only after
 * setLocalContacts has run. call forwards a number unchanged to IDialView.
 */
package com.galvenia.modulesipui.dial;

import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;

import java.util.ArrayList;
import java.util.List;

public class DialPresenter extends BasePresenter {
    private IDialView dialView;
    /**
     * Reused across refreshes: it is cleared and refilled in place, so any adapter holding this
     * reference sees the new contents.
     */
    private ArrayList<Friend> friends = new ArrayList<>();

    public DialPresenter(IDialView dialView) {
        this.dialView = dialView;
    }

    public void setLocalContacts() {
        friends.clear();
        List<LocalContact> localContacts = LocalContactDao.getInstance().getAllLocalContact();
        if (localContacts != null && localContacts.size() > 0) {
            for (int i = 0; i < localContacts.size(); i++) {
                LocalContact localContact = localContacts.get(i);
                // A stored friend with the same phone number wins over a new Friend built from the
                // local contact's fields.
                Friend friend = FriendDao.getInstance().getFriendFromPhone(localContact.getTelephone());
                if (friend == null) {
                    friend = new Friend();
                    friend.setNickName(localContact.getNickName());
                    friend.setRemarkName(localContact.getRemarkName());
                    friend.setToTelephone(localContact.getTelephone());
                    friend.setUserId("10006");
                }
                friends.add(friend);
            }
        }

        // 添加公司座机客户
        List<Friend> friendList = getCompanyUsers();
        // Company users go after the local contacts, with no check for entries already present.
        friends.addAll(friendList);

    }


    /**
     * 获取公司座机客户列表
     */
    private List<Friend> getCompanyUsers() {
        List<Friend> friendList = new ArrayList<>();
        List<CompanyUser> companyUserList = CompanyUserDao.getInstance().getAllCompanyUser();
        for (CompanyUser user : companyUserList) {
            // Looks up by the user's tigase id; a Friend is built from the CompanyUser only when
            // none is stored.
            Friend friend = FriendDao.getInstance().getFriend(user.getTigase_id());
            if (friend == null) {
                // friend_status 为 0 时转为状态 1，否则转为状态 6
                if (user.getFriend_status() == 0) {
                    friend = user.toFriend(1);
                } else {
                    friend = user.toFriend(6);
                }
            }
            friendList.add(friend);
        }
        return friendList;
    }


    public ArrayList<Friend> getLocalContacts() {
        return friends;
    }

    public void call(String number) {
        dialView.call(number);
    }
}
