/*
 * Holds one level of the company tree for display: the group's id, name and parent id, its
 * subgroups, the friends loaded so far, and the path of parent groups above it. Friends arrive in
 * pages. setOffset accumulates the position, addMoreFriendList appends a page, and isLoaded
 * compares the loaded count with tatalFriend. The list-based methods need the lists to have been
 * set first.
 */
package com.galvenia.moduleimui.view.contact.company;

import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    private String parentID;
    private String groupID;
    private String groupName;
    private List<CompanyGroup> groupList;
    private List<Friend> friendList;
    private List<CompanyGroup> parentGroupList;
    private long total;
    private long offset = 0l;
    private long tatalFriend;
    public boolean isChecked;
    private List<CompanyUser> tempUsers = new ArrayList<CompanyUser>();

    public GroupInfo() {

    }

    /**
     * Lists are stored as passed in, and tatalFriend stays 0 until setTatalFriend is called.
     */
    public GroupInfo(final String groupID, final String groupName, final String parentGroupID,
                     List groupList, List friendList, List parentGroupList, long total) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupList = groupList;
        this.friendList = friendList;
        this.parentGroupList = parentGroupList;
        this.parentID = parentGroupID;
        this.total = total;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(final String parentID) {
        this.parentID = parentID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(final String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void addCompanyUser(List<CompanyUser> users) {
        tempUsers.addAll(users);
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public List<CompanyGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List groupList) {
        this.groupList = groupList;
    }

    public List<Friend> getFriendList() {
        return friendList;
    }

    public List<CompanyGroup> getParentGroupList() {
        return parentGroupList;
    }

    public void setParentGroupList(List<CompanyGroup> parentGroupList) {
        this.parentGroupList = parentGroupList;
    }

    public long getOffset() {
        return offset;
    }
    /**
     * Adds to the current offset rather than replacing it: setOffset(20) twice leaves 40.
     */
    public void setOffset(long offset) {
        this.offset+=offset;
    }
    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Stops at zero, so the count never goes negative.
     */
    public void subOne() {
        if (tatalFriend > 0) this.tatalFriend -= 1;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long getTatalFriend() {
        return tatalFriend;
    }

    public void setTatalFriend(long tatalFriend) {
        this.tatalFriend = tatalFriend;
    }

    /**
     * Appends a page to the current list, which must already be set through the constructor or
     * setFriendList.
     */
    public void addMoreFriendList(List<Friend> friendList) {
        this.friendList.addAll(friendList);
    }

    public void setFriendList(List friendList) {
        this.friendList = friendList;
    }

    /**
     * Subgroups plus loaded friends, e.g. 3 subgroups and 10 friends give 13; both lists must be
     * set.
     */
    public int groupMemberListSize() {
        return groupList.size() + friendList.size();
    }

    public int parentGroupListSize() {
        return parentGroupList.size();
    }

    public CompanyGroup getParentCompanyGroup(int position) {
        return parentGroupList.get(position);
    }

    /**
     * With tatalFriend 25 and 20 friends loaded this is false; with the default 0 it is true even
     * for an empty list.
     */
    public boolean isLoaded() {
        return tatalFriend <= friendList.size();
    }
}
