/*
 * Builds the lists of users offered by room member screens and converts them for the adapter. It
 * draws on organisation users merged with stored friends, on local phone contacts kept by friend
 * status, and on room members fetched from the network. Each source is wrapped in a BaseSortModel
 * with a first letter and spellings, and users in existIds are dropped. The result is sorted with
 * BaseComparator and converted to RoomSimpleUser. existIds is the only shared state; set it before
 * loading, because isExist and the network callback both read it.
 */
package com.galvenia.moduleimui.view.room.roomoperation;

import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.widget.sortlist.BaseComparator;
import com.galvenia.moduleimui.widget.sortlist.BaseSortModel;
import com.galvenia.moduleimui.widget.sortlist.PingYinUtil;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RoomOperationModel {


    /**
     * User ids to leave out of every list built here. Null excludes no one, and null entries are
     * skipped.
     */
    private List<String> existIds;

    public RoomOperationModel() {
    }

    public RoomOperationModel(List<String> existIds) {
        this.existIds = existIds;
    }

    public void setExistIds(List<String> existIds) {
        this.existIds = existIds;
    }

    /**
     * Turns every organisation user except the logged-in one into a Friend. A stored friend record
     * is used when one exists for that id in the login user's domain. Otherwise the Friend is
     * built with toFriend(1) when friend_status is 0 and toFriend(6) otherwise.
     */
    public List<Friend> loadCompanyUsersData() {
        List<Friend> userDatas = new ArrayList<>();

        //获取所有组织架构用户
        List<CompanyUser> companyUsers = CompanyUserDao.getInstance().getAllCompanyUser();
        List<Friend> tempDatas = new ArrayList<Friend>();
        Friend friend;
        Set<String> userIdSet = new HashSet<>();
        for (CompanyUser companyUser : companyUsers) {
            if (companyUser.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {//不要显示自己
                continue;
            }
            friend = FriendDao.getInstance().getFriend(companyUser.getTigase_id(),
                    ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (friend == null) {
                if (companyUser.getFriend_status() == 0) {
                    friend = companyUser.toFriend(1);
                } else {
                    friend = companyUser.toFriend(6);
                }
            }
            // Set.add returns false for an id seen before, so only the first entry for each id is
            // kept.
            if (userIdSet.add(companyUser.getTigase_id())) {
                tempDatas.add(friend);
            }
        }
        userDatas.clear();
        userDatas.addAll(tempDatas);

        return userDatas;
    }

    /**
     * Collects local contacts whose friend status is 5, 2 or -1, then the given organisation
     * users. Users in existIds are excluded.
     */
    public List<BaseSortModel<Friend>> loadData(List<Friend> userDatas) {
        List<BaseSortModel<Friend>> tempDatas = new ArrayList<BaseSortModel<Friend>>();



        //获取所有通讯录好友
        List<LocalContact> contacts = LocalContactDao.getInstance().getAllLocalContact();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                BaseSortModel<Friend> friendModel = new BaseSortModel<>();
                LocalContact localContact = contacts.get(i);
                //本人的电话号码不显示
                if (localContact.getTelephone().equals(ModuleIMManager.imUserConfig.loginUser.getTelephone()))
                    continue;

                Friend friend = FriendDao.getInstance().getFriendFromPhone(localContact.getTelephone());
                if (friend == null) {
                    friend = new Friend();
                    friend.setNickName(localContact.getNickName());
                    friend.setLocalId(localContact.getLocalId());
                    friend.setRemarkName(localContact.getRemarkName());
                    friend.setVersion(localContact.getVersion());
                    friend.setToTelephone(localContact.getTelephone());
                    friend.setIssecret(localContact.getIssecret());
                    friend.setUserId("10006");
                    friend.setWholeSpell(localContact.getWholeSpell());
                    friend.setSimplespell(localContact.getSimplespell());
                    friend.setStatus(0);
                }
                // Only friends with one of these three statuses that are not in existIds are
                // listed; any other status is skipped.
                if (friend.getStatus() == 5 ||
                        friend.getStatus() == 2 ||
                        friend.getStatus() == -1) {
                    if (isExist(friend)) {
                        continue;
                    } else {
                        friendModel.setBean(friend);
                        // Sorting uses the contact's own spellings, not the Friend's.
                        setSortCondition(friendModel, localContact.getWholeSpell(), localContact.getSimplespell());
                        tempDatas.add(friendModel);
                    }
                } else {
                    continue;
                }
            }
            //组织架构用户
            if (userDatas != null) {
                for (int i = 0; i < userDatas.size(); i++) {
                    if (isExist(userDatas.get(i))) {
                        continue;
                    }
                    BaseSortModel<Friend> friendModel = new BaseSortModel<>();
                    Friend bean = userDatas.get(i);
                    // Spellings are worked out from the show name, so every organisation user gets
                    // a first letter whether or not it had spellings before.
                    bean.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(bean.getShowName()));
                    bean.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(bean.getShowName()));
                    friendModel.setBean(bean);
                    setSortCondition(friendModel, bean.getWholeSpell(), bean.getSimplespell());
                    tempDatas.add(friendModel);
                }
            }
        }
        // Duplicates are removed by telephone first. The survivors come back ordered by telephone,
        // so they are sorted again to put them in letter order.
        ArrayList<BaseSortModel<Friend>> friendSortModels = removeDuplicteUsers(tempDatas);
        Collections.sort(friendSortModels, new BaseComparator());

        List<BaseSortModel<Friend>> datas = new ArrayList<>();
        datas.clear();
        datas.addAll(friendSortModels);
        return datas;
    }

    /**
     * 去除重复好友
     */
    public static ArrayList<BaseSortModel<Friend>> removeDuplicteUsers(List<BaseSortModel<Friend>> data) {
        // The TreeSet treats two entries with equal toTelephone as one entry and keeps the first
        // added. For example, a contact and an org user who both have "123" leave only the
        // contact. Every bean therefore needs a non-null toTelephone, or compareTo fails.
        Set<BaseSortModel<Friend>> set = new TreeSet<>(new Comparator<BaseSortModel<Friend>>() {
            @Override
            public int compare(BaseSortModel<Friend> o1, BaseSortModel<Friend> o2) {
                return o1.getBean().getToTelephone().compareTo(o2.getBean().getToTelephone());
            }
        });
        set.addAll(data);
        return new ArrayList<BaseSortModel<Friend>>(set);
    }

    /**
     * 设置排序条件
     */
    private void setSortCondition(BaseSortModel<Friend> sortModel, String wholeSpell, String simpleSpell) {
        Friend friend = sortModel.getBean();

        if (friend == null) return;
        if (!TextUtils.isEmpty(wholeSpell)) {
            String firstSpell = Character.toString(wholeSpell.charAt(0));//获取名字的首字母
            sortModel.setWholeSpell(wholeSpell);
            if (PingYinUtil.isNumeric(firstSpell))//如果名字首字母是数字
                sortModel.setFirstLetter("#");
            else
                sortModel.setFirstLetter(firstSpell);

            sortModel.setSimpleSpell(simpleSpell);
        } else {
            sortModel.setWholeSpell("#");
            sortModel.setFirstLetter("#");
            sortModel.setSimpleSpell("#");
        }

    }

    /**
     * Matches by userId with equals, so the friend's userId must be non-null whenever existIds is
     * set.
     */
    private boolean isExist(Friend friend) {
        if (existIds == null) {
            return false;
        }
        for (int i = 0; i < existIds.size(); i++) {
            if (existIds.get(i) == null) {
                continue;
            }
            if (friend.getUserId().equals(existIds.get(i))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Carries the first letter and spellings over unchanged, so the adapter's grouping and
     * simple-spell search match what was sorted here. isChecked starts out false.
     */
    public List<BaseSortModel<RoomSimpleUser>> dataConverter1(List<BaseSortModel<Friend>> friends) {
        if (friends == null) {
            return null;
        }
        List<BaseSortModel<RoomSimpleUser>> result = new ArrayList<>();
        for (BaseSortModel<Friend> friend : friends) {
            Friend bean = friend.getBean();
            RoomSimpleUser roomSimpleUser = new RoomSimpleUser(bean.getUserId(), bean.getDomain(), bean.getShowName(), bean.getToTelephone());
            result.add(new BaseSortModel<>(roomSimpleUser, friend.firstLetter, friend.wholeSpell, friend.simpleSpell));
        }
        return result;
    }



    /**
     * Fetches the room and emits one sorted list through emitter.onNext. Members with role 1 and
     * ids in existIds are left out. A failed request is reported through onError with a message of
     * "code:" followed by the error number.
     */
    public void getRoomInfos(String roomId, ObservableEmitter emitter) {
        LibraryNetworkManager.networkService.getRoomInfos(roomId, new DefaultBaseNetworkCallback<MucRoom>() {
            @Override
            public void onResonseSuccess(MucRoom respone) {
                List<BaseSortModel<MucRoomMember>> models = new ArrayList<>();
                List<MucRoomMember> members = respone.getMembers();
                for (MucRoomMember member : members) {
                    if (member.getRole() == 1) {
                        continue;
                    }
                    boolean isExist = false;
                    if (existIds != null) {
                        for (String existId : existIds) {
                            if (existId != null && existId.equals(member.getUserId())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (isExist)
                        continue;


                    BaseSortModel<MucRoomMember> model = new BaseSortModel<>();
                    model.setBean(member);
                    setSortCondition(model);
                    models.add(model);
                }

                Collections.sort(models, new BaseComparator());

                List<BaseSortModel<RoomSimpleUser>> roomSimpleUsers = dataConverter2(models);
                emitter.onNext(roomSimpleUsers);
            }

            @Override
            public void onResponseError(int error) {
                emitter.onError(new Throwable("code:"+error));
            }
        });
    }

    /**
     * Spellings come from the member's nickname. Unlike the Friend overload, an empty whole spell
     * is kept as it is, while only the first letter becomes "#".
     */
    private void setSortCondition(BaseSortModel<MucRoomMember> model) {
        MucRoomMember member = model.getBean();
        String name = member.getNickName();
        String wholeSpell = CharacterParser.getInstanse().getSellingWithPolyphone(name);
        if (!TextUtils.isEmpty(wholeSpell)) {
            String firstSpell = Character.toString(wholeSpell.charAt(0));//获取名字的首字母
            model.setWholeSpell(wholeSpell);
            if (PingYinUtil.isNumeric(firstSpell))//如果名字首字母是数字
                model.setFirstLetter("#");
            else
                model.setFirstLetter(firstSpell);
            model.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        } else {
            model.setWholeSpell(wholeSpell);
            model.setFirstLetter("#");
            model.setSimpleSpell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
        }
    }
    /**
     * Domain and telephone are left null. The adapter then passes a null domain to
     * DomainUtil.checkDomain, and the filter's isEmpty check skips the missing telephone.
     */
    public List<BaseSortModel<RoomSimpleUser>> dataConverter2(List<BaseSortModel<MucRoomMember>> modelFriends) {
        if (modelFriends == null) {
            return null;
        }
        List<BaseSortModel<RoomSimpleUser>> result = new ArrayList<>();
        for (BaseSortModel<MucRoomMember> modelFriend : modelFriends) {
            MucRoomMember bean = modelFriend.getBean();
            RoomSimpleUser roomSimpleUser = new RoomSimpleUser(bean.getUserId(),null, bean.getNickName(), null);
            result.add(new BaseSortModel<>(roomSimpleUser, modelFriend.firstLetter, modelFriend.wholeSpell, modelFriend.simpleSpell));
        }
        return result;
    }


    /**
     * Produces plain users with no sort fields, for uses that need no letter grouping.
     */
    public List<RoomSimpleUser> dataConverter3(List<Friend> friends) {
        if (friends == null) {
            return null;
        }
        List<RoomSimpleUser> result = new ArrayList<>();
        RoomSimpleUser roomSimpleUser;
        for (Friend friend : friends) {
            roomSimpleUser = new RoomSimpleUser(friend.getUserId(), friend.getDomain(),friend.getShowName(),friend.getToTelephone());
            result.add(roomSimpleUser);
        }
        return result;
    }

    /**
     * Only the id, domain, nickname and telephone are copied; every other Friend field keeps its
     * default.
     */
    public List<Friend> dataConverter4(List<RoomSimpleUser> users) {
        if (users == null) {
            return null;
        }
        List<Friend> result = new ArrayList<>();
        Friend friend;
        for (RoomSimpleUser user : users) {
            friend = new Friend();
            friend.setUserId(user.userId);
            friend.setDomain(user.domain);
            friend.setNickName(user.name);
            friend.setToTelephone(user.telephone);
            result.add(friend);
        }
        return result;
    }

}
