package com.galvenia.moduleim.service;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.moduleim.friend.IAddFriendCallback;
import com.galvenia.moduleim.friend.IDeleteFriendCallback;
import com.galvenia.moduleim.friend.IFetchAllFriendsCallback;
import com.galvenia.moduleim.friend.IGetFriendInfoCallback;
import com.galvenia.moduleim.friend.IInviteFriendRegisterCallback;
import com.galvenia.moduleim.friend.IRemarkFriendCallback;

/**
 * Friend operations. Results come back through the callback passed to each call, except
 * replyToFriend, sayHelloToFriend and modifyRemarkName, which take no callback and return nothing.
 */
public interface IFriendService {

    /**
     * 发起好友请求
     * @param user
     * @param callback
     */
    void addFriend(MUser user, IAddFriendCallback callback);

    /**
     * 同意加好友
     * @param user
     * @param callback
     */
    void agreeAddFriend(MUser user, IAddFriendCallback callback);

    /**
     * 回复好友加好友请求
     * @param unknowFriendBean
     * @param message
     */
    void replyToFriend(MUser unknowFriendBean, String message);


    /**
     * 对好友打招呼
     * @param userBean
     * @param message
     */
    void sayHelloToFriend(MUser userBean,String  message);

    /**
     * 删除好友
     * @param userBean
     * @param callback
     */
    void deleteFriend(MUser userBean, IDeleteFriendCallback callback);

    /**
     * 更新好友备注
     * @param userBean
     * @param remarkName
     */
    void modifyRemarkName(MUser userBean, String remarkName);

    /**
     * 更新好友备注
     * @param userBean
     * @param remarkName
     * @param callback
     */
    void remarkFriendName(MUser userBean, String remarkName,IRemarkFriendCallback callback);



    /**
     * 通过好友手机号，邀请好友注册
     * @param phone
     * @param callback
     */
    void inviteFriendRegister(String phone, IInviteFriendRegisterCallback callback);


    /**
     * 查好友信息
     * @param userBean 当前用户信息
     * @param userId  好友id
     * @param callback
     */
    void getFriendInfo(MUser userBean, String userId, IGetFriendInfoCallback callback);

    /**
     * 获取我的所有好友
     */
    void fetchAllFriends(IFetchAllFriendsCallback callback);

    /**
     * Overload that takes an explicit user id. The one-argument form is documented as fetching the
     * current user's own friends.
     */
    void fetchAllFriends(String userId, IFetchAllFriendsCallback callback);
}
