/*
 * Loads a room's member list from the GroupMembersDao cache first. On a miss, it posts a form over
 * HTTPS, stores the returned members through an RxJava pipeline, and answers the callback with
 * rows re-read from the DAO. Both shorter getRoomInfos overloads funnel into the full one, and
 * putMucRoom is the persistence step it runs on success. The static excludeMembers helpers work on
 * an already loaded list: they drop chosen user ids and can also put the owner first and cap the
 * length.
 */
package com.galvenia.librarynetwork.service;

import android.annotation.SuppressLint;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.responsedata.MucRoomResponseBean;
import com.galvenia.librarynetwork.client.FastJsonBaseResponseCallback;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.databean.RoomMember;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomInfoServiceImp {

    static final String TAG = "RoomInfoServiceImp";

    /**
     * Reads straight from the DAO on every call; it serves both the cache check and the result
     * after a fetch.
     */
    final List<RoomMember> getRoomMembers(String roomId) {
        return GroupMembersDao.getInstance().getRoomMembers(roomId);
    }


    /**
     * volatile lets the unsynchronized check in getInstance see a fully constructed instance
     * created on another thread.
     */
    private volatile static RoomInfoServiceImp mInstance;

    public static RoomInfoServiceImp getInstance() {
        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an instance.
        if (mInstance == null) {
            synchronized (RoomInfoServiceImp.class) {
                if (mInstance == null) mInstance = new RoomInfoServiceImp();
            }
        }
        return mInstance;
    }

    private RoomInfoServiceImp() {
    }

    /**
     * Defaults: the switch comes from ChannelUtil.isGroupReceipt, the DB write runs on the main
     * thread, and the cache is used when non-empty.
     */
    public void getRoomInfos(String roomId, IBaseNetworkCallback<List<RoomMember>> callback) {
        getRoomInfos(roomId, ChannelUtil.isGroupReceipt, false, callback);
    }

    public void getRoomInfos(String roomId, boolean enableConfusion, boolean io, IBaseNetworkCallback<List<RoomMember>> callback) {
        getRoomInfos(roomId, enableConfusion, io, false, callback);
    }

    /**
     * 获取群组成员会根据混淆倾情决定是否隐藏群组成员
     *
     * @param roomId
     * @param enableConfusion 是否开启混淆
     */
    public void getRoomInfos(String roomId, boolean enableConfusion, boolean io,boolean isNewCache,
                             IBaseNetworkCallback<List<RoomMember>> callback) {

        // With the switch off, nothing is read or fetched and success arrives with a null list, so
        // callers must handle null.
        if (!enableConfusion) {
            if (callback != null) callback.onResonseSuccess(null);
            return;
        }

        if (!isNewCache) {  // 直接从缓存中获取
            List<RoomMember> roomMembers = getRoomMembers(roomId);
            // An empty cached list counts as a miss, so the request goes to the server.
            if (roomMembers != null && !roomMembers.isEmpty()) {
                Applog.systemOut(TAG + " getRoomInfos cache roomid:" + roomId + " roomMembers:" + roomMembers);
                Applog.info(TAG + " getRoomInfos cache roomid:" + roomId + " roomMembers:" + roomMembers);
                if (callback != null) callback.onResonseSuccess(roomMembers);
                return;
            }
        }
        HashMap<String, String> formParams = new HashMap<>();
        // 用户token
        formParams.put("access_token", LibraryNetworkManager.token);
        formParams.put("roomId", roomId);

        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_GET, formParams,
                new FastJsonBaseResponseCallback<MucRoomResponseBean>() {
                    @Override
                    public void onGetDataSuccess(MucRoomResponseBean responseBean) {
                        Applog.systemOut(TAG + " onGetDataSuccess:" + responseBean.getData());
                        Applog.info(TAG + " onGetDataSuccess:" + responseBean.getData());
                        // The caller gets the DAO contents after the write, not the response list.
                        // The Boolean is ignored, so a failed write still reports success.
                        putMucRoom(roomId, responseBean.getData(),io, isNewCache,aBoolean -> {
                            if (callback != null)
                                callback.onResonseSuccess(getRoomMembers(roomId));
                        });
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        super.onNetworkError(e);
                        Applog.systemOut(TAG + " onNetworkError:" + e.getMessage());
                        Applog.info(TAG + " onNetworkError:" + e.getMessage());
                        if (callback != null) callback.onNetworkError(e);
                    }

                    @Override
                    public void onGetDataError(int code) {
                        super.onGetDataError(code);
                        Applog.systemOut(TAG + " onGetDataError: code:" + code);
                        Applog.info(TAG + " onGetDataError: code:" + code);
                        if (callback != null) callback.onResponseError(code);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void putMucRoom(String roomId, MucRoom room,boolean io, boolean isNewCache, Consumer<Boolean> consumer) {
        Observable.create((ObservableEmitter<Boolean> e) -> {
            // A null room or member list writes nothing but still emits true.
            if (room != null && room.getMembers() != null) {
                // Clearing first makes the stored list match the server; without it, members who
                // left would stay cached.
                if (isNewCache){
                    GroupMembersDao.getInstance().deleteRoomMemberTable(roomId);
                    Applog.systemOut(TAG +" deleteRoomMemberTable:" + roomId);
                    Applog.info(TAG +" deleteRoomMemberTable:" + roomId);
                }
                for (MucRoomMember member : room.getMembers()) {
                    RoomMember roomMember = new RoomMember();
                    roomMember.setUserId(member.getUserId());
                    roomMember.setNickName(member.getNickName());
                    roomMember.setRole(member.getRole());
                    GroupMembersDao.getInstance().saveRoomMember(roomId, roomMember);
                }
            }
            // onNext is what triggers the success consumer.
            e.onNext(true);
            e.onComplete();
        }).subscribeOn(io ? Schedulers.io() : AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            // With io false, both the write and this consumer run on the main thread; with io
            // true, only the write moves to the io scheduler.
            if (consumer != null) consumer.accept(true);
        }, e -> {
            // An exception thrown while writing ends up here as false rather than escaping the
            // subscription.
            if (consumer != null) consumer.accept(false);
        });
    }

    /**
     * 排除用户并返回剩余群成员
     *
     * @param roomMembers
     * @param userParams  可以传null
     */

    public static List<RoomMember> excludeMembers(List<RoomMember> roomMembers, String... userParams) {
        // Null or empty input yields null, not an empty list; the copy below leaves the caller's
        // list untouched.
        if (roomMembers == null || roomMembers.isEmpty()) return null;
        List<RoomMember> oMembers = new ArrayList<>(roomMembers);
        List<RoomMember> pMembers = new ArrayList<>();
        if (userParams != null) {
            for (String user : userParams) {
                for (RoomMember rm : oMembers) {
                    if (user.equals(rm.getUserId())) {
                        pMembers.add(rm);
                        break;
                    }
                }
            }
        }
        // Only the first match per id is collected, then removeAll drops every equal element.
        // Example: a, b, c with "b" gives a, c.
        oMembers.removeAll(pMembers);
        return oMembers;
    }

    /**
     * @param roomMembers
     * @param ownerWatershed 群主置顶
     * @param syslen         长度限制
     * @param userParams     可以传null
     * @return
     */
    public static List<RoomMember> excludeMembers(List<RoomMember> roomMembers, boolean ownerWatershed, int syslen, String... userParams) {
        if (roomMembers == null || roomMembers.isEmpty()) return null;
        List<RoomMember> oMembers = new ArrayList<>(roomMembers);
        if (ownerWatershed) {
            for (RoomMember rm : oMembers) {
                if (rm.getRole() == 1) {
                    // The loop breaks right after changing the list it iterates, which avoids a
                    // ConcurrentModificationException.
                    oMembers.remove(rm);
                    oMembers.add(0, rm);
                    break;
                }
            }
        }
        // Exclusion runs after the reorder, so an owner named in userParams is still removed.
        List<RoomMember> pMembers = new ArrayList<>();
        if (userParams != null) {
            for (String user : userParams) {
                for (RoomMember rm : oMembers) {
                    if (user.equals(rm.getUserId())) {
                        pMembers.add(rm);
                        break;
                    }
                }
            }
        }
        oMembers.removeAll(pMembers);
        // Example: a, b, c, d, e with d as role 1 and syslen 3 becomes d, a, b, c, e, then d, a,
        // b.
        return oMembers.size() > syslen ? oMembers.subList(0, syslen) : oMembers;
    }
}
