/*
 * Fetches the company directory tree from the network, starting at the root group "0" and
 * requesting each child group as soon as its parent's response names it. Once the last request has
 * answered, it replaces the stored company groups and users and syncs the friend table. All state
 * is static: the pending-request counter, the accumulated group, user and friend lists, the
 * failed-group list and the waiting listeners are reset by init at the start of a load and cleared
 * again after the callback. Requests are posted to a handler thread, responses are processed on a
 * five-thread pool, and whichever thread drops the counter to zero finishes the load.
 */
package com.galvenia.moduleimui.view.contact.company;

import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.FgThread;
import com.galvenia.libraryeventbus.event.CompanyLoadCompleteEvent;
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CompanyDataLoader {

    /**
     * Tag prepended to the log lines written here.
     */
    public static String prefix = "CompanyDataLoader";
    /**
     * True from init until the final callback; read by loadGroupInfo under the class lock so later
     * callers join the running load instead of starting another.
     */
    public static boolean isLoading;
    /**
     * Number of group requests sent but not yet answered; recreated in init so each load starts
     * from zero.
     */
    private static AtomicInteger mAtomicInteger;
    /**
     * Company users as stored before this load replaced them, used by updateDatas to find users
     * that disappeared.
     */
    private static List<CompanyUser> mOlderUserList;
    private static List<OnLoadListener> mListenerList;
    private static List<CompanyGroup> mCompanyGroupList;
    private static List<CompanyUser> mCompanyUserList;

    /**
     * Friend rows to write; the same person can be added more than once, so it is deduplicated
     * before saving.
     */
    private static List<Friend> mFriendList;
    /**
     * Existing friends keyed by getToTelephone, filled when the root request is sent and looked up
     * by the company user's getUser value.
     */
    private static Map<String, Friend> mFriendMap;
    /**
     * Ids of groups whose request failed or returned no data; any entry makes the whole load
     * report failure.
     */
    private static List<String> mFailedGroupList;
    private static ExecutorService mExecutorService;

    private CompanyDataLoader() {
    }

    /**
     * Collections are created on first use and cleared on later loads, and the pool of five
     * threads is created only once and then reused.
     */
    private static synchronized void init() {
        isLoading = true;
        mAtomicInteger = new AtomicInteger(0);
        if (mCompanyUserList == null) {
            mCompanyUserList = new CopyOnWriteArrayList<>();
        }
        mCompanyUserList.clear();
        if (mCompanyGroupList == null) {
            mCompanyGroupList = new CopyOnWriteArrayList<>();
        }
        mCompanyGroupList.clear();
        if (mFriendList == null) {
            mFriendList = new CopyOnWriteArrayList<>();
        }
        mFriendList.clear();
        if (mFailedGroupList == null) {
            mFailedGroupList = new CopyOnWriteArrayList<>();
        }
        mFailedGroupList.clear();
        if (mListenerList == null) {
            mListenerList = new CopyOnWriteArrayList<>();
        }
        mListenerList.clear();
        if (mFriendMap == null) {
            mFriendMap = new HashMap<>();
        }
        mFriendMap.clear();
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
    }


    private static void onResponseError(String groupID, int responseCode) {
        onException(groupID);
        Applog.systemOut(prefix + " onResponseError");
        Applog.info(prefix + " onResponseError");
    }
    private static void onNetworkError(String groupID, Exception exception) {

        onException(groupID);
        Applog.systemOut(prefix + " onNetworkError");
        Applog.info(prefix + " onNetworkError");
    }

    /**
     * A failure does not cancel the other requests; listeners hear false only when the last
     * outstanding request answers. With three pending and one failing, the result is reported
     * after the other two finish.
     */
    private static void onException(String groupID) {
        mFailedGroupList.add(groupID);
        int i = mAtomicInteger.decrementAndGet();
        if (i == 0) {
            // Holding the class lock, which loadGroupInfo also takes, means a new caller is either
            // added before listeners are notified and cleared, or waits and then sees isLoading
            // false and starts a fresh load.
            synchronized (CompanyDataLoader.class) {
                onCallBack(false);
                isLoading = false;
            }
        }
    }

    /**
     * Passes a null packet to each listener, posts the completion event, then clears all cached
     * lists including the listeners, so each listener is called once per load.
     */
    private static void onCallBack(boolean isSuccess){
        for (OnLoadListener listener : mListenerList) {
            listener.onLoaded(isSuccess, null);
        }
        CompanyLoadCompleteEvent.post(new CompanyLoadCompleteEvent());
        clearCache();
    }

    private static void onResonseSuccess(final String groupID, final CompanyInfoBean data) {
        // Parsing and database work run on the pool rather than on the thread that delivered the
        // response.
        mExecutorService.execute(new Runnable() {

            @Override
            public void run() {

                if (data == null) {
                    Applog.systemOut(prefix + " data==null");
                    Applog.info(prefix + " data==null");
                    onException(groupID);
                    return;
                }

                final List<CompanyGroup> groupList = BeanConverterUtils.converCompanyGroupTo(data.getGroup());
                final List<CompanyUser> userList = BeanConverterUtils.converCompanyUserTo(data.getUser());

                //  将结果保存到缓存集合中
                doGroupList(groupID, groupList);
                doUserList(groupID, userList);


                // This decrement happens after doGroupList has already counted this response's
                // child requests, so the counter cannot reach zero while children are outstanding.
                // Example: the root starts at 1, returns two groups giving 3, then drops to 2;
                // each child with no subgroups drops it to 1 and then 0, and that last child
                // finishes the load.
                int decrementAndGet = mAtomicInteger.decrementAndGet();
                if (decrementAndGet == 0) {
                    // A single failed group anywhere in the tree makes the load report false and
                    // leaves the stored tables as they were.
                    if (mFailedGroupList.size() > 0) {
                        // 请求失败
                        synchronized (CompanyDataLoader.class) {
                            onCallBack(false);
                            isLoading = false;
                        }
                        return;
                    }

                    // The snapshot must be taken before the deletes below, otherwise updateDatas
                    // would compare against an empty list and remove no friends.
                    mOlderUserList = CompanyUserDao.getInstance().getAllCompanyUser();

                    // 请求成功
                    boolean isSuccess = true;
                    //  清除所有数据库
                    CompanyGroupDao.getInstance().deleteAllCompanyGroup();
                    CompanyUserDao.getInstance().deletedeleteAllCompanyUsers();
                    //  将数据插入数据库数据库
                    CompanyUserDao.getInstance().createOrUpdate(mCompanyUserList);
                    CompanyGroupDao.getInstance().createOrUpdate(mCompanyGroupList);

                    // Friends are deduplicated by user id because several groups may list the same
                    // person.
                    ArrayList<Friend> removeDuplicteUsers = removeDuplicteUsers(mFriendList);
                    FriendDao.getInstance().createOrUpdate(removeDuplicteUsers);

                    // Runs after the new users are saved and compares the snapshot with
                    // mCompanyUserList.
                    updateDatas();

                    // 回调
                    synchronized (CompanyDataLoader.class) {
                        onCallBack(isSuccess);
                        isLoading = false;
                    }
                    Applog.systemOut(prefix + " loadGroupInfo2 time:" + new Date(System.currentTimeMillis()));
                    Applog.info(prefix + " loadGroupInfo2 time:" + new Date(System.currentTimeMillis()));
                }
            }
        });
    }

    /**
     * Keeps the first Friend seen for each user id, since TreeSet.add ignores later entries that
     * compare equal, and returns them sorted by user id. Example: entries with ids b, a, b give
     * two friends, a then b, where b is the first one added.
     */
    public static ArrayList<Friend> removeDuplicteUsers(List<Friend> list) {
        Set<Friend> set = new TreeSet<>(new Comparator<Friend>() {

            @Override
            public int compare(Friend simpleUser, Friend t1) {
                return simpleUser.getUserId().compareTo(t1.getUserId());
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }

    /**
     * Leaves mOlderUserList and the counter untouched; init replaces the counter on the next load.
     */
    public static void clearCache() {
        if (mCompanyUserList != null) {
            mCompanyUserList.clear();
        }
        if (mCompanyGroupList != null) {
            mCompanyGroupList.clear();
        }
        if (mFriendList != null) {
            mFriendList.clear();
        }
        if (mFailedGroupList != null) {
            mFailedGroupList.clear();
        }
        if (mListenerList != null) {
            mListenerList.clear();
        }
        if (mFriendMap != null) {
            mFriendMap.clear();
        }
    }

    /**
     * Only the root id "0" starts a load; for any other id the listener is not registered and is
     * never called.
     */
    public static synchronized void loadGroupInfo(String groupID, OnLoadListener listener) {
        Applog.print(prefix + " loadGroupInfo time:" + new Date(System.currentTimeMillis()));
        if (!"0".equals(groupID)) {
            return;
        }
        // A caller arriving mid-load just waits for the running load's result.
        if (isLoading) {
            mListenerList.add(listener);
            return;
        }
        init();
        mListenerList.add(listener);
        loadGroupInfo(groupID);
    }

    /**
     * For each previously stored company user whose tigase id is missing from the new list,
     * deletes that user's friend record and single-chat message table. Old users without a friend
     * record are skipped. One UI update event is posted if at least one friend was deleted.
     */
    private static void updateDatas(){
        boolean isUpdateUI = false;
        for (CompanyUser olderCompanyUser: mOlderUserList){
            boolean isContain = false;
            for(CompanyUser newCompanyUser: mCompanyUserList){
                if(olderCompanyUser.getTigase_id().equals(newCompanyUser.getTigase_id())){
                    isContain = true;
                    break;
                }
            }

            if(!isContain){
                Friend dbFriend = FriendDao.getInstance().getFriend(olderCompanyUser.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
                if(dbFriend != null){
                    FriendDao.getInstance().deleteFriend(dbFriend);
                    ChatMessageDao.getInstance().deleteSingleMessageTable(dbFriend.getUserId(), dbFriend.getDomain());
                    isUpdateUI = true;
                }
            }
        }
        if(isUpdateUI){
            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
        }
    }

    /**
     * Tags each user with the group that returned it and derives its friend row before caching it.
     */
    private static void doUserList(String parentId, List<CompanyUser> userList) {

        if (userList == null) {
            return;
        }

        for (CompanyUser user : userList) {
            Applog.print(prefix + " company user：" + user.toString());
            user.setParent_group_id(parentId);
            companyUserToFriend(user);
            mCompanyUserList.add(user);
        }
    }

    /**
     * For friend_status 1 the existing friend is found in mFriendMap by getUser; for 0 it is read
     * from the database by tigase id and login domain. A missing friend is created with status 6
     * or 1 and queued as is, while an existing one is queued only if something changed. Other
     * friend_status values produce no friend row.
     */
    private static void companyUserToFriend(CompanyUser user) {
        String myUserId = ModuleIMManager.imUserConfig.loginUser.getUserId();
        // The logged-in user's own entry never becomes a friend.
        if (user.getTigase_id().equals(myUserId)) {
            Applog.systemOut("companyUserToFriend   is me");
            return;
        }

        boolean isNeedUpdate = false;
        if (user.getFriend_status() == 1) {
            Friend dbFriend = mFriendMap.get(user.getUser());
            if(dbFriend == null){
                dbFriend = user.toFriend(6);
                mFriendList.add(dbFriend);
                return;
            }

            if(user.getHidden() != dbFriend.getHidden()){
                dbFriend.setHidden(user.getHidden());
                isNeedUpdate = true;
            }
            // Status becomes 6 unless the stored status is 2, 5 or -1, which are kept.
            if(dbFriend.getStatus() != 2 && dbFriend.getStatus() != 5 && dbFriend.getStatus() != -1){
                dbFriend.setStatus(6);
                isNeedUpdate = true;
            }
            // An empty company name makes the nickname fall back to getUser and always queues the
            // friend, even when the nickname already held that value.
            if(TextUtils.isEmpty(user.getName())){
                dbFriend.setNickName(user.getUser());
                isNeedUpdate = true;
            }else if(dbFriend.getNickName().equals(user.getName())){

            }else{
                dbFriend.setNickName(user.getName());
                isNeedUpdate = true;
            }

            if(isNeedUpdate){
                mFriendList.add(dbFriend);
            }

        } else if (user.getFriend_status() == 0) {
            Friend dbFriend = FriendDao.getInstance().getFriend(user.getTigase_id(), ModuleIMManager.imUserConfig.loginUser.getDomain());
            if(dbFriend == null){
                dbFriend = user.toFriend(1);
                mFriendList.add(dbFriend);
                return;
            }

            if(user.getHidden() != dbFriend.getHidden()){
                dbFriend.setHidden(user.getHidden());
                isNeedUpdate = true;
            }
            // Only status 6 is moved back to 1; any other stored status is kept.
            if(dbFriend.getStatus() == 6){
                dbFriend.setStatus(1);
                isNeedUpdate = true;
            }
            if(TextUtils.isEmpty(user.getName())){
                dbFriend.setNickName(user.getUser());
                isNeedUpdate = true;
            }else if(dbFriend.getNickName().equals(user.getName())){
            }else{
                dbFriend.setNickName(user.getName());
                isNeedUpdate = true;
            }

            if(isNeedUpdate){
                mFriendList.add(dbFriend);
            }
        }

    }

    /**
     * Each child group starts its own request, which raises the counter immediately, before the
     * caller decrements for the current response.
     */
    private static void doGroupList(String parentId, List<CompanyGroup> groupList) {

        if (groupList == null) {
            return;
        }

        for (CompanyGroup companyGroup : groupList) {
            loadGroupInfo(companyGroup.getId());
            companyGroup.setParent_group_id(parentId);
        }

        mCompanyGroupList.addAll(groupList);
    }

    /**
     * 请求群信息
     */
    private static void loadGroupInfo(String groupID) {
        // Incremented on the calling thread before posting, so the count covers this request
        // before it is even sent.
        mAtomicInteger.incrementAndGet();

        FgThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The friend map is filled on the root request, before its response can reach
                // companyUserToFriend.
                if("0".equals(groupID)){
                    List<Friend> allFriendList = FriendDao.getInstance().getFriends();
                    if(allFriendList != null){
                        for (Friend f : allFriendList){
                            mFriendMap.put(f.getToTelephone(), f);
                        }
                    }
                }

                // Each handler carries the group id so a failure can be recorded against that
                // group.
                LibraryNetworkManager.networkService.getCompanyMembers(groupID, new IBaseNetworkCallback<CompanyInfoBean>() {

                    @Override
                    public void onNetworkError(Exception error) {
                        CompanyDataLoader.onNetworkError(groupID, error);
                    }

                    @Override
                    public void onResponseError(int responseCode) {
                        CompanyDataLoader.onResponseError(groupID, responseCode);
                    }

                    @Override
                    public void onResonseSuccess(CompanyInfoBean data) {
                        CompanyDataLoader.onResonseSuccess(groupID, data);
                    }
                });
            }
        });

    }

    /**
     * In the shown code the packet argument is always null.
     */
    public interface OnLoadListener {
        /**
         * 加载结果
         *
         * @param isSuccess true表示成功，false表示失败
         */
        void onLoaded(boolean isSuccess, String packet);
    }


}
