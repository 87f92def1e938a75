/*
 * Declares the client's server operations: login and domain lookup, profile and log uploads,
 * friends, group rooms, room calls, notices and configuration. Every method returns void, and
 * results arrive asynchronously through a callback typed to the expected data, such as
 * IBaseNetworkCallback<MucRoom> for room changes or IBaseUploadCallback for file uploads.
 * uploadEvent and uploadPushToken take no callback, so their callers get back neither a result nor
 * an error. Nothing here fixes which thread a callback runs on or the order in which requests must
 * be made.
 */
package com.galvenia.librarynetwork.service;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.bean.CompanyInfoBean;
import com.galvenia.librarynetwork.bean.DomainInfo;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.Notice;
import com.galvenia.librarynetwork.bean.RoomCallInfo;
import com.galvenia.librarynetwork.bean.RoomCallUserInfoBean;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.bean.VipInviteUser;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.WebrtcConfig;
import com.galvenia.librarynetwork.datastat.UploadData;
import com.galvenia.librarynetwork.service.callback.IAutoLoginCallback;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.librarynetwork.service.callback.ISearchUsersCallback;

import java.io.File;
import java.util.List;

/**
 * Several operations use their own callback types instead of IBaseNetworkCallback: autoLogin,
 * checkUpdate, searchUsers, getUserInfo and the two file uploads. unbindingSerial takes the raw
 * IBaseNetworkCallback, so its result type goes unchecked. getRoomInfos here delivers a whole
 * MucRoom. The RoomInfoServiceImp methods of the same name deliver stored member rows instead.
 */
public interface INetworkService {

    /**
     * 获取该用户的通讯域名
     *
     * @param callback
     */
    void getUserDomain(String userName, IBaseNetworkCallback<String> callback);

    /**
     * 获取域信息
     */
    void getVoipDomain(String domain, IBaseNetworkCallback<DomainInfo> callback);


    /**
     * 获取当前服务器配置参数
     */
    void getServiceInfo(IBaseNetworkCallback<ServiceInfo> callback);

    /**
     * 校验用户接口
     *
     * @param callback
     */
    void checkUser(IBaseNetworkCallback<Integer> callback);

    /**
     * 登录获取openfireToken
     *
     * @param callback
     */
    void loginXmpp(IBaseNetworkCallback<LoginData> callback);


    /**
     * 注销
     */
    void logout(IBaseNetworkCallback<String> callback);

    /**
     * 自动登录的入口
     */
    void autoLogin(IAutoLoginCallback callback);

    /**
     * 校验app版本
     */
    void checkUpdate(ICheckUpdateCallback callback);


    /**
     * 更新头像*
     */
    void updateUserIcon(File file, IBaseUploadCallback callback);

    /**
     * 更新昵称
     */
    void updateUserNickname(String nickName, IBaseNetworkCallback<String> callback);

    /**
     * 上传日志文件*
     */
    void uploadLog(File file, IBaseUploadCallback callback);


    /**
     * 上传用户执行的操作
     */
    void uploadEvent(UploadData uploadData);


    /**
     * 搜索用户
     */
    void searchUsers(String content, ISearchUsersCallback<List<MUser>> callback);

    /**
     * 上传PushToken
     */
    void uploadPushToken(String token);

    /**
     * 上传通讯录
     */
    void uploadContacts(String contacts, int type, IBaseNetworkCallback<List<MUser>> callback);

    /**
     * 新的好友
     */
    void addFriend(String friendUserName, String message, String remark, String phoneNumber, IBaseNetworkCallback<Integer> callback);

    /**
     * 修改好友备注
     */
    void remarkFriend(String requestName, String friendUserName, String remark, IBaseNetworkCallback<BaseResponseBean> callback);

    /**
     * 删除好友
     */
    void deleteFriend(String requestName, String friendUserName, IBaseNetworkCallback<BaseResponseBean> callback);

    /**
     * 解绑Serial*
     */
    void unbindingSerial(String serial, IBaseNetworkCallback callback);

    /**
     * 获取公司下人员
     */
    void getCompanyMembers(String userName, IBaseNetworkCallback<CompanyInfoBean> callback);

    /**
     * 创建房间
     * <p>
     * Param:name    group名称
     */
    void createRoom(String name, String icon, String desc, List<String> members, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 邀请多人加入房间
     */
    void inviteJoinRoom(String requestName, List<String> members, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 获取room信息
     * <p>
     * Param:roomId    房间名
     */
    void getRoomInfos(String roomId, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 通知后台修改该房间信息
     *
     * @param roomInfo
     * @param callback
     */
    void updateRoomInfo(String roomInfo, String name, String icon, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 通知后台修改该房间成员信息
     *
     * @param memberInfo
     * @param callback
     */
    void updateRoomMemberInfo(String memberInfo, String nickName, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 通知后台删除群成员信息
     *
     * @param memberInfo
     * @param callback
     */
    void deleteRoomMember(String memberInfo, String requestName, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 退出房间
     * <p>
     * Param:roomId
     */
    void exitRoom(String roomId, IBaseNetworkCallback<BaseResponseBean> callback);

    /**
     * 获取所有房间列表
     */
    void getRoomList(IBaseNetworkCallback<List<MucRoom>> callback);

    /**
     * 推荐联系人
     */
    void getVipInviteList(IBaseNetworkCallback<List<VipInviteUser>> callback);

    /**
     * 推荐联系人，加好友
     */
    void inviteFriend(String username, IBaseNetworkCallback<InviteUserBean> callback);

    /**
     * 获取SIP密码*
     */
    void getSipPassword(IBaseNetworkCallback<SipLocalBean> callback);

    /**
     * 创建聚合通话
     * */
    void createOrInviteRoomCall(String requestName, String stringType, String joinType, IBaseNetworkCallback<RoomCallInfo> callback);

    /**
     * 获取聚合通话
     * */
    void getAllRoomCalls(IBaseNetworkCallback<List<MultiCallBean>> callback);

    /**
     * 加入聚合通话
     * */
    void joinRoomCall(String requestName, String stringType, IBaseNetworkCallback<RoomCallInfo> callback);

    /**
     * 显示用户聚合通话状态
     * */
    void getRoomCallUserInfo(String secureId, IBaseNetworkCallback<List<RoomCallUserInfoBean>> callback);


    /**
     * 获取所有通讯域名
     */
    void getAllDomains(IBaseNetworkCallback<List<UserDomainBean>> callback);

    /**
     * 通知后台删除房间*
     */
    void deleteRoom(String room, IBaseNetworkCallback<BaseResponseBean> callback);

    /**
     * 系统邀请用户进群
     */
    void systemInviteRoom(String roomId, String userData, IBaseNetworkCallback<MucRoom> callback);

    /**
     * 获取电话号码所有的域名
     */
    void getDomainForPhone(IBaseNetworkCallback<List<UserDomainBean>> callback);

    /**
     * 获取Webrtc配置信息
     */
    void getWebrtcConfig(IBaseNetworkCallback<WebrtcConfig> callback);

    /**
     * 激活PC端*
     */
    void activePcChallenge(int cmd, int challengeId, String timeStamp, String signature, String loginInfo, IBaseNetworkCallback<Integer> callback);

    /**
     * 系统公告列表*
     */
    void getNotices(int page, IBaseNetworkCallback<List<Notice>> callback);

    /**
     * 拿自己的联系人
     */
    void getUserInfo(String requestName, String phoneNumber, String domain, IBaseGetUserInfoCallback<User> callback);
}
