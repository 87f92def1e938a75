/*
 * Rebuilds the locally stored company tree from the network, starting at group "0" and walking
 * every subgroup it returns. The root call snapshots the stored users, wipes the group and user
 * tables and resets the shared static state. Each response is then saved on a pool thread, and one
 * further request is started per subgroup. An atomic counter of unfinished requests decides when
 * the whole tree is done. At that point, friends whose company user disappeared are removed and
 * the listener reports success. Any failure is reported to the listener instead, and a load must
 * begin with "0" because only that call creates the counter and collections.
 */
package com.galvenia.moduleimui.view.contact.company;

import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.CompanyInfoBean;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.CompanyGroupDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.utils.BeanConverterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CompanyUtil {

    /**
     * Set true when a root load starts; cleared on completion or on any failure.
     */
    public static volatile boolean isLoading = false;
    /**
     * Users stored before the root load deleted them; updateDatas compares this list against
     * newCompanyUsers to find users who left.
     */
    private static ArrayList<CompanyUser> oldCompanyUsers;
    /**
     * Every user saved during this load except the logged-in user; synchronized because sibling
     * responses are processed on separate pool threads.
     */
    private static volatile List<CompanyUser> newCompanyUsers;
    /**
     * Number of group requests started but not yet processed; incremented before each request and
     * decremented once per successful response.
     */
    private static AtomicInteger flag;
    /**
     * Ids seen with friend status 1 during this load; a friend with status 6 is only demoted to 1
     * when its id is absent here.
     */
    private static Set<String> set;
    /**
     * Ids seen as hidden during this load, so a user listed in several groups stays hidden once
     * any listing is hidden.
     */
    private static Set<String> set1;
    /**
     * Keeps the listener from receiving repeated failure callbacks when several requests fail.
     */
    private static boolean isFAILD;

    public static void preLoadData(final String group_id, final OnLoadListener onLoadListener) {
        preLoadData(group_id, false, onLoadListener);
    }

    /**
     * isLast says whether this group is the final child of its parent; completion is only checked
     * on a branch marked last or on one with no subgroups.
     */
    public static void preLoadData(final String group_id, final boolean isLast, final OnLoadListener onLoadListener) {
        if (group_id.equals("0")) {
            isLoading = true;
            isFAILD = false;
            flag = new AtomicInteger(0);
            // Taken before the deletes below, so users missing from the new data can still be
            // found afterwards.
            oldCompanyUsers = (ArrayList<CompanyUser>) CompanyUserDao.getInstance().getAllCompanyUser();
            newCompanyUsers = Collections.synchronizedList(new ArrayList<CompanyUser>());
            CompanyGroupDao.getInstance().deleteAllCompanyGroup();
            CompanyUserDao.getInstance().deleteAllCompanyUsers();
            set = Collections.synchronizedSet(new HashSet<String>());
            set1 = Collections.synchronizedSet(new HashSet<String>());
        }
        // Counted before sending; a parent runs this for each child before its own decrement, so
        // the counter cannot hit zero while children are pending.
        flag.incrementAndGet();
        Applog.systemOut("------preLoadData----   " + group_id);
        LibraryNetworkManager.networkService.getCompanyMembers(group_id, new IBaseNetworkCallback<CompanyInfoBean>() {
            @Override
            public void onResonseSuccess(final CompanyInfoBean data) {
                Applog.systemOut("------onResonseSuccess------ " + data);
                // An empty body is treated like an error: one failure callback, loading cleared,
                // nothing saved.
                if (data == null) {
                    if (!isFAILD) {
                        onLoadListener.onLoaded(false, null);
                        isFAILD = true;
                    }
                    isLoading = false;
                    return;
                }
                // Parsing and database writes run on a pool thread, which is why the counter is
                // atomic and the shared collections are synchronized.
                CachedThreadPoolUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<CompanyGroup> companyGroups = new ArrayList<>();
                        final List<CompanyUser> companyUsers = new ArrayList<>();
                        companyGroups.addAll(BeanConverterUtils.converCompanyGroupTo(data.getGroup()));
                        companyUsers.addAll(BeanConverterUtils.converCompanyUserTo(data.getUser()));

                        for (CompanyGroup companyGroup : companyGroups) {
                            // Each stored group and user records the group it was fetched under,
                            // so children can be queried by parent.
                            companyGroup.setParent_group_id(group_id);
                            CompanyGroupDao.getInstance().createOrUpdate(companyGroup);
                        }
                        for (CompanyUser companyUser : companyUsers) {
                            // The logged-in user is neither stored, nor turned into a friend, nor
                            // counted among the new users.
                            if (!companyUser.getTigase_id().equals(ModuleIMManager.imUserConfig.loginUser.getUserId())) {
                                companyUser.setParent_group_id(group_id);
                                CompanyUserDao.getInstance().createOrUpdate(companyUser);
                                addCompanyUserToFriend(companyUser);
                                newCompanyUsers.add(companyUser);
                            }
                        }

                        boolean isComplete = isLast;
                        if (companyGroups.size() == 0) isComplete = true;

                        for (CompanyGroup companyGroup : companyGroups) {
                            boolean isParentLast = false;
                            // Only the final element of the list passes true, e.g. with three
                            // subgroups only the third is marked last.
                            int indexOf = companyGroups.lastIndexOf(companyGroup);
                            if (indexOf == companyGroups.size() - 1) isParentLast = true;
                            preLoadData(companyGroup.getId(), isParentLast, onLoadListener);
                        }

                        // Example: root "0" with subgroups A and B gives counter 1, then 3 after
                        // both child requests, then 2 after the root decrements. A with no
                        // subgroups leaves 1, and B (last, no subgroups) reaches 0 and finishes.
                        if (flag.decrementAndGet() == 0 && isComplete) {
                            updateDatas();
                            isLoading = false;
                            onLoadListener.onLoaded(true, null);
                        }
                    }
                });
            }

            @Override
            public void onResponseError(int code) {
                Applog.systemOut("------onError------ " + code);
                if (!isFAILD) {
                    String message=null;
                    // Error code 23 carries a fixed message to the listener; every other code
                    // passes null.
                    if(code==23){
                        message="用户不属于任何组织";
                    }
                    onLoadListener.onLoaded(false,message);
                    isFAILD = true;
                }
                isLoading = false;
            }

            @Override
            public void onNetworkError(Exception e) {
                Applog.systemOut("------onError------ " + e);
                if (!isFAILD) {
                    onLoadListener.onLoaded(false, null);
                    isFAILD = true;
                }
                isLoading = false;
            }
        });
    }

    /**
     * Mirrors a company user into the friend table. Status 1 looks the friend up by phone,
     * creating it with status 6 or raising it to 6 unless it is 2, 5 or -1. Status 0 looks it up
     * by id and login domain, creating it with status 1 or lowering 6 to 1. Other values only
     * record hidden ids.
     */
    private static void addCompanyUserToFriend(CompanyUser companyUser) {
        if (companyUser.getHidden() == 1) {
            set1.add(companyUser.getTigase_id());
        }
        if (companyUser.getFriend_status() == 1) {
            set.add(companyUser.getTigase_id());
            Friend newFriend;
            FriendDao friendDao = FriendDao.getInstance();
            newFriend = friendDao.getFriendFromPhone(companyUser.getUser());
            if (newFriend == null) {
                newFriend = companyUser.toFriend(6);
                friendDao.createOrUpdateFriend(newFriend);
            } else {
                boolean isChanged = false;

                if (companyUser.getHidden() == 1) {
                    if (newFriend.getHidden() != 1) {
                        newFriend.setHidden(1);
                        isChanged = true;
                    }
                } else {
                    // A non-hidden listing clears the flag only if no earlier listing of the same
                    // id was hidden.
                    if (!set1.contains(newFriend.getUserId())) {
                        newFriend.setHidden(0);
                        isChanged = true;
                    }
                }

                if (newFriend.getStatus() != 2
                        && newFriend.getStatus() != 5
                        && newFriend.getStatus() != -1) {
                    newFriend.setStatus(6);
                    isChanged = true;
                }

                // An empty company name makes the nickname fall back to the user's getUser value.
                if (TextUtils.isEmpty(companyUser.getName())) {
                    newFriend.setNickName(companyUser.getUser());
                    isChanged = true;
                } else {
                    if (!newFriend.getNickName().equals(companyUser.getName())) {
                        newFriend.setNickName(companyUser.getName());
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    friendDao.updateFriend(newFriend);
                }
            }
        } else if (companyUser.getFriend_status() == 0) {
            Friend newFriend;
            FriendDao friendDao = FriendDao.getInstance();
            newFriend = friendDao.getFriend(companyUser.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if (newFriend == null) {
                newFriend = companyUser.toFriend(1);
                friendDao.createOrUpdateFriend(newFriend);
            } else {
                boolean isChanged = false;

                if (companyUser.getHidden() == 1) {
                    if (newFriend.getHidden() != 1) {
                        newFriend.setHidden(1);
                        isChanged = true;
                    }
                } else {
                    if (!set1.contains(newFriend.getUserId())) {
                        newFriend.setHidden(0);
                        isChanged = true;
                    }
                }

                // Demoted only when no listing so far had friend status 1. A later status-1
                // listing raises it back to 6 through the branch above, so the result does not
                // depend on order.
                if (newFriend.getStatus() == 6 && !set.contains(newFriend.getUserId())) {
                    newFriend.setStatus(1);
                    isChanged = true;
                }

                if (TextUtils.isEmpty(companyUser.getName())) {
                    newFriend.setNickName(companyUser.getUser());
                    isChanged = true;
                } else {
                    if (!newFriend.getNickName().equals(companyUser.getName())) {
                        newFriend.setNickName(companyUser.getName());
                        isChanged = true;
                    }
                }
                if (isChanged) {
                    friendDao.updateFriend(newFriend);
                }
            }

        }
    }

    /**
     * Removes the friend record and single-chat message table of every snapshot user whose id is
     * absent from this load, comparing every old user with every new one. A UI refresh is posted
     * only if something was deleted.
     */
    private static void updateDatas() {
        boolean isNotify = false;
        for (CompanyUser companyUser : oldCompanyUsers) {
            boolean isExsit = false;
            for (CompanyUser newCompanyUser : newCompanyUsers) {
                if (companyUser.getTigase_id().equals(newCompanyUser.getTigase_id())) {
                    isExsit = true;
                    break;
                }
            }
            if (!isExsit) {
                Friend friend = FriendDao.getInstance().getFriend(companyUser.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
                if (friend != null) {
                    isNotify = true;
                    Applog.systemOut("-------!isExsit----- " + friend);
                    FriendDao.getInstance().deleteFriend(friend);
                    ChatMessageDao.getInstance().deleteSingleMessageTable(friend.getUserId(), friend.getDomain());
                }
            }
        }

        /**
         * 数据发生了改变，刷新消息列表
         */
        if (isNotify) MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
    }


    private static void clearDatas() {
        if (oldCompanyUsers != null) {
            oldCompanyUsers.clear();
            oldCompanyUsers = null;
        }
        if (newCompanyUsers != null) {
            newCompanyUsers.clear();
            newCompanyUsers = null;
        }
        if (set != null) {
            set.clear();
            set = null;
        }

        if (set1 != null) {
            set1.clear();
            set1 = null;
        }
    }

    /**
     * Receives true and null once the tree is complete, or false with an optional message on
     * failure.
     */
    public interface OnLoadListener {
        void onLoaded(boolean isSuccess, String msg);
    }
}
