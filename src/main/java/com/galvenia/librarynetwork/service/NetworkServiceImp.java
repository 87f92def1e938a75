package com.galvenia.librarynetwork.service;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.constant.NetworkConstants;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MultiCallBean;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.CheckVersionBean;
import com.galvenia.librarynetwork.bean.CompanyInfoBean;
import com.galvenia.librarynetwork.bean.ContactResultBean;
import com.galvenia.librarynetwork.bean.DomainInfo;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.librarynetwork.bean.LoginAutoData;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.Notice;
import com.galvenia.librarynetwork.bean.RoomCallInfo;
import com.galvenia.librarynetwork.bean.RoomCallUserInfoBean;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.bean.VipInviteUser;
import com.galvenia.librarynetwork.bean.requestdata.SipRequestBean;
import com.galvenia.librarynetwork.bean.requestdata.VoipDomainRequestBean;
import com.galvenia.librarynetwork.bean.responsedata.AutoLoginResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.BaseResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.MucRoomResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.RoomCallInfoResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.RoomListResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.RoomMultiCallsResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.UploadEncryptFileResponseBean;
import com.galvenia.librarynetwork.bean.responsedata.WebrtcConfig;
import com.galvenia.librarynetwork.client.FastJsonBaseResponseBCallback;
import com.galvenia.librarynetwork.client.FastJsonBaseResponseCallback;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.datastat.UploadData;
import com.galvenia.librarynetwork.service.callback.IAutoLoginCallback;
import com.galvenia.librarynetwork.service.callback.IBaseGetUserInfoCallback;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.librarynetwork.service.callback.ISearchUsersCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarynetwork.sp.XmppSpUtil;
import com.galvenia.librarynetwork.utils.SHA;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * The app's REST client. Four kinds of server are used:
 * <ul>
 * <li>the IM REST API at serverConfig's im_url (form posts carrying access_token),</li>
 * <li>the sipact API at serverConfig.URL_SIP (a JSON SipRequestBean, op names the call, id the
 * phone, ts the time in seconds and sig the engine signature of op + id + ts),</li>
 * <li>the file server at serverConfig's httpUrl (raw uploads with the X-* headers),</li>
 * <li>the user centre and the parametric centre named by ChannelUtil, for the lookups before a
 * server is known.</li>
 * </ul>
 * The IM, sipact and centre APIs answer {resultCode, resultMsg, data}; the file server answers
 * {code, err_code, err_msg, url}. Server error codes reach the callbacks unchanged, so callers can
 * tell them apart (13 no such user, 14 user hidden, 15 no permission, 16 to 19 invite refusals,
 * 20 no WebRTC config, 21 user disabled, 2 no service info).
 */
public class NetworkServiceImp implements INetworkService {

    private static final String TAG = "NetworkServiceImp";

    // sipact operations besides NetworkConstants.SIP_PASS_TAG
    private static final String OP_SERVICE_INFO = "retr_service_info";
    private static final String OP_CHECK_USER = "check_user";
    private static final String OP_UPLOAD_CONTACTS = "upload_contacts";
    private static final String OP_COMPANY_MEMBERS = "retr_company_members";
    private static final String OP_VIP_INVITE_LIST = "retr_vip_invite_list";
    private static final String OP_INVITE_FRIEND = "invite_friend";
    private static final String OP_CREATE_ROOM_CALL = "create_room_call";
    private static final String OP_JOIN_ROOM_CALL = "join_room_call";
    private static final String OP_PC_CHALLENGE = "active_pc_challenge";
    private static final String OP_NOTICES = "retr_notices";

    // user centre paths, after https://{ChannelUtil.USER_CENTRE}{USER_CENTRE_PORT}
    private static final String USER_CENTRE_PHONE_DOMAINS = "/service_api/get_phone_domains";
    private static final String USER_CENTRE_ALL_DOMAINS = "/service_api/get_all_domains";

    // error codes of user/get2 that have their own callback
    private static final int CODE_USER_NULL = 13;
    private static final int CODE_USER_HIDDEN = 14;
    private static final int CODE_NO_PERMISSION = 15;

    /**
     * The {resultCode, resultMsg, data} envelope with data kept untyped; getData(Type) converts
     * it to what the call returns.
     */
    public static class DataResponseBean extends BaseResponseBean {
        private Object data;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        <T> T getData(Type type) {
            return JSON.parseObject(JSON.toJSONString(data), type);
        }
    }

    @Override
    public void getUserDomain(String userName, final IBaseNetworkCallback<String> callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", userName);
        // The caller keeps the answer as text, so the domain list is handed over as JSON.
        HttpsClient.getInstanse().postJsonForNoSLL(userCentreUrl(USER_CENTRE_PHONE_DOMAINS), body,
                new FastJsonBaseResponseCallback<DataResponseBean>() {
                    @Override
                    public void onGetDataSuccess(DataResponseBean result) {
                        callback.onResonseSuccess(JSON.toJSONString(result.getData()));
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onResponseError(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetworkError(e);
                    }
                });
    }

    /**
     * Stores the domain's server address (ip, url, port and check time) and rebuilds serverConfig
     * before the callback, so the caller can go straight on to getServiceInfo.
     */
    @Override
    public void getVoipDomain(final String domain, final IBaseNetworkCallback<DomainInfo> callback) {
        VoipDomainRequestBean request = new VoipDomainRequestBean();
        request.setParamDomain(domain);
        HttpsClient.getInstanse().postJsonForNoSLL(NetworkConstants.VOIP_ADDRESS_BY_DOMIAN, request,
                dataCallback(DomainInfo.class, new ForwardCallback<DomainInfo>(callback) {
                    @Override
                    public void onResonseSuccess(DomainInfo domainInfo) {
                        NetworkUserSpUtil.getInstanse().setUserIP(domainInfo.getIp());
                        NetworkUserSpUtil.getInstanse().setUserUrl(domainInfo.getIp());
                        NetworkUserSpUtil.getInstanse().setUserPort(domainInfo.getPort());
                        NetworkUserSpUtil.getInstanse().setIpCheckDate(System.currentTimeMillis());
                        LibraryNetworkManager.updateServerConfig();
                        callback.onResonseSuccess(domainInfo);
                    }
                }));
    }

    /**
     * Unsigned, because it runs before the security engine is started. The answer is stored and
     * serverConfig rebuilt from it (API version, IM port) before the callback.
     */
    @Override
    public void getServiceInfo(final IBaseNetworkCallback<ServiceInfo> callback) {
        SipRequestBean request = new SipRequestBean();
        request.setOp(OP_SERVICE_INFO);
        request.setId(LibraryNetworkManager.phone);
        request.setTs(currentSeconds());
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(ServiceInfo.class, new ForwardCallback<ServiceInfo>(callback) {
                    @Override
                    public void onResonseSuccess(ServiceInfo serviceInfo) {
                        NetworkUserSpUtil.getInstanse().setServiceInfo(serviceInfo);
                        NetworkUserSpUtil.getInstanse().setServiceInfoDate(System.currentTimeMillis());
                        LibraryNetworkManager.updateServerConfig();
                        callback.onResonseSuccess(serviceInfo);
                    }
                }));
    }

    @Override
    public void checkUser(IBaseNetworkCallback<Integer> callback) {
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, sipRequest(OP_CHECK_USER),
                dataCallback(Integer.class, callback));
    }

    /**
     * Stores the IM user id, nickname and VIP flag before the callback, which rebuilds the login
     * user from them.
     */
    @Override
    public void loginXmpp(final IBaseNetworkCallback<LoginData> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("telephone", LibraryNetworkManager.phone);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.XMPP_LOGIN, params,
                dataCallback(LoginData.class, new ForwardCallback<LoginData>(callback) {
                    @Override
                    public void onResonseSuccess(LoginData loginData) {
                        NetworkUserSpUtil.getInstanse().setUserid(loginData.getUserId());
                        NetworkUserSpUtil.getInstanse().setNickName(loginData.getNickName());
                        NetworkUserSpUtil.getInstanse().setVip(loginData.getVip());
                        callback.onResonseSuccess(loginData);
                    }
                }));
    }

    @Override
    public void logout(IBaseNetworkCallback<String> callback) {
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.USER_LOGOUT, tokenParams(),
                dataCallback(String.class, callback));
    }

    /**
     * A token that the server no longer holds (another login took the account) is a login
     * conflict. On success the server clock is adopted (LibraryCommonManager.timeDiff) and the
     * offline time, server time and local login time are stored for the room history joins.
     */
    @Override
    public void autoLogin(final IAutoLoginCallback callback) {
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.USER_LOGIN_AUTO, tokenParams(),
                new FastJsonBaseResponseCallback<AutoLoginResponseBean>() {
                    @Override
                    public void onGetDataSuccess(AutoLoginResponseBean result) {
                        LoginAutoData data = result.getData();
                        if (data.getTokenExists() == 0) {
                            callback.onLoginConflict();
                            return;
                        }
                        LibraryCommonManager.timeDiff = data.getIMNowDate() * 1000L - System.currentTimeMillis();
                        XmppSpUtil.getInstanse().setOfflineTime(data.getOfflineTime());
                        XmppSpUtil.getInstanse().setServerTime(data.getIMNowDate());
                        XmppSpUtil.getInstanse().setAutoLoginTime(DateUtil.sk_time_current_time());
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onFail(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetError();
                    }
                });
    }

    /**
     * Reads version.xml from the main server and offers the update when its version name is
     * newer than the installed one.
     */
    @Override
    public void checkUpdate(final ICheckUpdateCallback callback) {
        String url = "https://" + NetworkUserSpUtil.getInstanse().getUserIP() + NetworkUserSpUtil.getInstanse().getUserPort()
                + NetworkConstants.UPDATE_SERVER_URL_SUFFIX;
        HttpsClient.getInstanse().get(url, new HashMap<String, String>(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut(TAG + " checkUpdate onError:" + e);
                callback.onNetworkError(e);
            }

            @Override
            public void onResponse(String response, int id) {
                CheckVersionBean checkVersionBean;
                String installed;
                try {
                    checkVersionBean = parseVersion(response);
                    PackageInfo packageInfo = LibraryCommonManager.appContext.getPackageManager()
                            .getPackageInfo(LibraryCommonManager.appContext.getPackageName(), 0);
                    installed = packageInfo.versionName;
                } catch (Exception e) {
                    LogFinalUtils.logForException(e);
                    callback.onNetworkError(e);
                    return;
                }
                callback.onShouldUpdate(compareVersion(checkVersionBean.getName(), installed) > 0, checkVersionBean);
            }
        });
    }

    @Override
    public void updateUserIcon(File file, IBaseUploadCallback callback) {
        HttpsClient.getInstanse().postFile(LibraryNetworkManager.serverConfig.USER_UPDATE_HEAD, file, fileHeaders(file),
                uploadCallback(callback));
    }

    /**
     * The new nickname is stored before the callback, which rebuilds the login user from storage.
     */
    @Override
    public void updateUserNickname(final String nickName, final IBaseNetworkCallback<String> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("nickName", nickName);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.USER_UPDATE_INFO, params,
                dataCallback(String.class, new ForwardCallback<String>(callback) {
                    @Override
                    public void onResonseSuccess(String result) {
                        NetworkUserSpUtil.getInstanse().setNickName(nickName);
                        callback.onResonseSuccess(result);
                    }
                }));
    }

    @Override
    public void uploadLog(File file, IBaseUploadCallback callback) {
        HttpsClient.getInstanse().postFile(NetworkConstants.UPLOAD_LOG, file, fileHeaders(file), uploadCallback(callback));
    }

    @Override
    public void uploadEvent(UploadData uploadData) {
        HttpsClient.getInstanse().postJsonForNoSLL(NetworkConstants.UPLOAD_EVENT, uploadData, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut(TAG + " uploadEvent onError:" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Applog.systemOut(TAG + " uploadEvent onResponse:" + response);
            }
        });
    }

    /**
     * An empty result is reported as onUserNull, not as success.
     */
    @Override
    public void searchUsers(String content, final ISearchUsersCallback<List<MUser>> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("telephone", content);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.SEARCH_USERS, params,
                dataCallback(new TypeReference<List<MUser>>() {
                }.getType(), new ForwardCallback<List<MUser>>(callback) {
                    @Override
                    public void onResonseSuccess(List<MUser> users) {
                        if (users == null || users.isEmpty()) {
                            callback.onUserNull();
                        } else {
                            callback.onResonseSuccess(users);
                        }
                    }
                }));
    }

    @Override
    public void uploadPushToken(String token) {
        HashMap<String, String> params = tokenParams();
        params.put("channelId", token);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.SET_CHANNEL, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Applog.systemOut(TAG + " uploadPushToken onError:" + e);
            }

            @Override
            public void onResponse(String response, int id) {
                Applog.systemOut(TAG + " uploadPushToken onResponse:" + response);
            }
        });
    }

    /**
     * contacts is sent as given (already gzipped when type is 1); an empty text asks for the
     * friend list alone. The answer's user_list reaches the callback.
     */
    @Override
    public void uploadContacts(String contacts, int type, final IBaseNetworkCallback<List<MUser>> callback) {
        SipRequestBean request = sipRequest(OP_UPLOAD_CONTACTS);
        request.setUser(contacts);
        request.setCompressed(type);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(ContactResultBean.class, new ForwardCallback<ContactResultBean>(callback) {
                    @Override
                    public void onResonseSuccess(ContactResultBean result) {
                        callback.onResonseSuccess(result.getUser_list());
                    }
                }));
    }

    /**
     * Parameters as the callers pass them: (userId, domain, type, phone). type is "1" to ask,
     * "2" to agree and "3" to record a friendship the other side confirmed. The answer is the
     * relation status: 1 or 3 request sent, 2 or 4 friends, 5 refused.
     */
    @Override
    public void addFriend(String friendUserName, String message, String remark, String phoneNumber, IBaseNetworkCallback<Integer> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("toUserId", friendUserName);
        params.put("domain", message);
        params.put("type", remark);
        params.put("telephone", phoneNumber);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ADD_FRIEND, params, dataCallback(Integer.class, callback));
    }

    /**
     * Parameters as the callers pass them: (userId, domain, remark).
     */
    @Override
    public void remarkFriend(String requestName, String friendUserName, String remark, IBaseNetworkCallback<BaseResponseBean> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("toUserId", requestName);
        params.put("domain", friendUserName);
        params.put("remarkName", remark);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.REMARK_NAME, params, envelopeCallback(callback));
    }

    /**
     * Parameters as the callers pass them: (userId, domain).
     */
    @Override
    public void deleteFriend(String requestName, String friendUserName, IBaseNetworkCallback<BaseResponseBean> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("toUserId", requestName);
        params.put("domain", friendUserName);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.DELETE_FRIEDN, params, envelopeCallback(callback));
    }

    /**
     * serial is the SMS code the user received; the request is signed like a sipact call.
     */
    @Override
    public void unbindingSerial(String serial, final IBaseNetworkCallback callback) {
        String phone = LibraryNetworkManager.phone;
        String ts = currentSeconds();
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", serial);
        body.put("ts", ts);
        body.put("sig", sign(phone, serial + phone + ts));
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.UNBINDING_SERIAL, body,
                new FastJsonBaseResponseCallback<DataResponseBean>() {
                    @Override
                    public void onGetDataSuccess(DataResponseBean result) {
                        callback.onResonseSuccess(result.getData());
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onResponseError(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetworkError(e);
                    }
                });
    }

    /**
     * userName is the department id, "0" for the top of the tree.
     */
    @Override
    public void getCompanyMembers(String userName, IBaseNetworkCallback<CompanyInfoBean> callback) {
        SipRequestBean request = sipRequest(OP_COMPANY_MEMBERS);
        request.setGroupid(userName);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(CompanyInfoBean.class, callback));
    }

    /**
     * Parameters as the caller passes them: (jid of the MUC room already made, room name,
     * description, member user ids).
     */
    @Override
    public void createRoom(String name, String icon, String desc, List<String> members, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("jid", name);
        params.put("name", icon);
        params.put("desc", desc);
        params.put("text", JSON.toJSONString(members));
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_ADD, params, roomCallback(callback));
    }

    /**
     * Parameters as the caller passes them: (room id, user ids to add).
     */
    @Override
    public void inviteJoinRoom(String requestName, List<String> members, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", requestName);
        params.put("text", JSON.toJSONString(members));
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_UPDATE, params, roomCallback(callback));
    }

    @Override
    public void getRoomInfos(String roomId, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", roomId);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_GET, params, roomCallback(callback));
    }

    /**
     * Parameters as the callers pass them: (room id, new name or null, new notice or null); a
     * null value is left out of the request and stays unchanged.
     */
    @Override
    public void updateRoomInfo(String roomInfo, String name, String icon, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", roomInfo);
        if (name != null) {
            params.put("roomName", name);
        }
        if (icon != null) {
            params.put("notice", icon);
        }
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_UPDATE, params, roomCallback(callback));
    }

    /**
     * Parameters as the caller passes them: (room id, the user's own nickname in the room).
     */
    @Override
    public void updateRoomMemberInfo(String memberInfo, String nickName, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", memberInfo);
        params.put("nickName", nickName);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_MEMBER_UPDATE, params, roomCallback(callback));
    }

    /**
     * Parameters as the caller passes them: (room id, user id to remove).
     */
    @Override
    public void deleteRoomMember(String memberInfo, String requestName, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", memberInfo);
        params.put("userId", requestName);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_MEMBER_DELETE, params, roomCallback(callback));
    }

    /**
     * Leaving is removing the user's own membership.
     */
    @Override
    public void exitRoom(String roomId, IBaseNetworkCallback<BaseResponseBean> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", roomId);
        params.put("userId", NetworkUserSpUtil.getInstanse().getUserid());
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_MEMBER_DELETE, params, envelopeCallback(callback));
    }

    @Override
    public void getRoomList(final IBaseNetworkCallback<List<MucRoom>> callback) {
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_LIST, tokenParams(),
                new FastJsonBaseResponseCallback<RoomListResponseBean>() {
                    @Override
                    public void onGetDataSuccess(RoomListResponseBean result) {
                        callback.onResonseSuccess(result.getData());
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onResponseError(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetworkError(e);
                    }
                });
    }

    @Override
    public void getVipInviteList(IBaseNetworkCallback<List<VipInviteUser>> callback) {
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, sipRequest(OP_VIP_INVITE_LIST),
                dataCallback(new TypeReference<List<VipInviteUser>>() {
                }.getType(), callback));
    }

    /**
     * username is the phone number with its area code.
     */
    @Override
    public void inviteFriend(String username, IBaseNetworkCallback<InviteUserBean> callback) {
        SipRequestBean request = sipRequest(OP_INVITE_FRIEND);
        request.setUser(username);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(InviteUserBean.class, callback));
    }

    /**
     * The SIP password and the access token are stored encrypted for the user (the getters
     * decrypt them), the token is also kept in LibraryNetworkManager.token, and the IBC domain,
     * group id and blog secret are stored, all before the callback.
     */
    @Override
    public void getSipPassword(final IBaseNetworkCallback<SipLocalBean> callback) {
        SipRequestBean request = sipRequest(NetworkConstants.SIP_PASS_TAG);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(SipLocalBean.class, new ForwardCallback<SipLocalBean>(callback) {
                    @Override
                    public void onResonseSuccess(SipLocalBean sipLocalBean) {
                        String phone = LibraryNetworkManager.phone;
                        LibraryNetworkManager.token = sipLocalBean.getToken();
                        try {
                            NetworkUserSpUtil.getInstanse().setPassword(EngineUtils.getInstance().cryptCms(phone, phone, sipLocalBean.getSip_pass()));
                            NetworkUserSpUtil.getInstanse().setAccessToken(EngineUtils.getInstance().cryptCms(phone, phone, sipLocalBean.getToken()));
                        } catch (Exception e) {
                            LogFinalUtils.logForException(e);
                        }
                        NetworkUserSpUtil.getInstanse().setIBCDomain(sipLocalBean.getDomain());
                        NetworkUserSpUtil.getInstanse().setGroupId(sipLocalBean.getGroup_id());
                        NetworkUserSpUtil.getInstanse().setBlogSecret(sipLocalBean.getBlog_iv_and_key());
                        callback.onResonseSuccess(sipLocalBean);
                    }
                }));
    }

    /**
     * Parameters as the caller passes them: (room id, room jid, member ids joined by ',').
     */
    @Override
    public void createOrInviteRoomCall(String requestName, String stringType, String joinType, IBaseNetworkCallback<RoomCallInfo> callback) {
        SipRequestBean request = sipRequest(OP_CREATE_ROOM_CALL);
        request.setRid(requestName);
        request.setJid(stringType);
        request.setMemberIds(joinType);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(RoomCallInfo.class, callback));
    }

    @Override
    public void getAllRoomCalls(final IBaseNetworkCallback<List<MultiCallBean>> callback) {
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.GET_ALL_ROOM_CALL, tokenParams(),
                new FastJsonBaseResponseCallback<RoomMultiCallsResponseBean>() {
                    @Override
                    public void onGetDataSuccess(RoomMultiCallsResponseBean result) {
                        callback.onResonseSuccess(result.getData());
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onResponseError(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetworkError(e);
                    }
                });
    }

    /**
     * Parameters as the caller passes them: (room id, room jid).
     */
    @Override
    public void joinRoomCall(String requestName, String stringType, IBaseNetworkCallback<RoomCallInfo> callback) {
        SipRequestBean request = sipRequest(OP_JOIN_ROOM_CALL);
        request.setRid(requestName);
        request.setJid(stringType);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(RoomCallInfo.class, callback));
    }

    /**
     * secureId is the call's meeting number.
     */
    @Override
    public void getRoomCallUserInfo(String secureId, final IBaseNetworkCallback<List<RoomCallUserInfoBean>> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomNumber", secureId);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.GET_ROOM_CALL_INFO, params,
                new FastJsonBaseResponseCallback<RoomCallInfoResponseBean>() {
                    @Override
                    public void onGetDataSuccess(RoomCallInfoResponseBean result) {
                        callback.onResonseSuccess(result.getData());
                    }

                    @Override
                    public void onGetDataError(int errorCode) {
                        callback.onResponseError(errorCode);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onNetworkError(e);
                    }
                });
    }

    @Override
    public void getAllDomains(IBaseNetworkCallback<List<UserDomainBean>> callback) {
        HttpsClient.getInstanse().postJsonForNoSLL(userCentreUrl(USER_CENTRE_ALL_DOMAINS), new HashMap<String, String>(),
                dataCallback(new TypeReference<List<UserDomainBean>>() {
                }.getType(), callback));
    }

    @Override
    public void deleteRoom(String room, IBaseNetworkCallback<BaseResponseBean> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", room);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_DELETE, params, envelopeCallback(callback));
    }

    @Override
    public void systemInviteRoom(String roomId, String userData, IBaseNetworkCallback<MucRoom> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("roomId", roomId);
        params.put("userId", userData);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.ROOM_SYSTEM_INVITE, params, roomCallback(callback));
    }

    /**
     * Error 13 means the phone number has no domain yet.
     */
    @Override
    public void getDomainForPhone(IBaseNetworkCallback<List<UserDomainBean>> callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", LibraryNetworkManager.phone);
        HttpsClient.getInstanse().postJsonForNoSLL(userCentreUrl(USER_CENTRE_PHONE_DOMAINS), body,
                dataCallback(new TypeReference<List<UserDomainBean>>() {
                }.getType(), callback));
    }

    /**
     * Error 20 means no WebRTC configuration is set for the user.
     */
    @Override
    public void getWebrtcConfig(IBaseNetworkCallback<WebrtcConfig> callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("phone", LibraryNetworkManager.phone);
        HttpsClient.getInstanse().postJsonForNoSLL(NetworkConstants.GET_WEBRTC_CONFIG, body,
                dataCallback(WebrtcConfig.class, callback));
    }

    /**
     * Parameters as the callers pass them from the PC's QR code: (1 when scanned or 2 when
     * confirmed, its version, challenge, app and url).
     */
    @Override
    public void activePcChallenge(int cmd, int challengeId, String timeStamp, String signature, String loginInfo, IBaseNetworkCallback<Integer> callback) {
        SipRequestBean request = sipRequest(OP_PC_CHALLENGE);
        request.setType(cmd);
        request.setVer(challengeId);
        request.setChallenge(timeStamp);
        request.setDid(signature);
        request.setResp(loginInfo);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(Integer.class, callback));
    }

    @Override
    public void getNotices(int page, IBaseNetworkCallback<List<Notice>> callback) {
        SipRequestBean request = sipRequest(OP_NOTICES);
        request.setPage(page);
        HttpsClient.getInstanse().postJson(LibraryNetworkManager.serverConfig.URL_SIP, request,
                dataCallback(new TypeReference<List<Notice>>() {
                }.getType(), callback));
    }

    /**
     * Parameters as the callers pass them: (user id, domain, column), where column is the room
     * the user was met in ("" for none). No such user, a hidden user and no permission each have
     * their own callback.
     */
    @Override
    public void getUserInfo(String requestName, String phoneNumber, String domain, final IBaseGetUserInfoCallback<User> callback) {
        HashMap<String, String> params = tokenParams();
        params.put("userId", requestName);
        params.put("domain", phoneNumber);
        params.put("column", domain);
        HttpsClient.getInstanse().post(LibraryNetworkManager.serverConfig.GET_OTHER_USER_INFO, params,
                dataCallback(User.class, new ForwardCallback<User>(callback) {
                    @Override
                    public void onResponseError(int errorCode) {
                        if (errorCode == CODE_USER_NULL) {
                            callback.onGetDataUserNull();
                        } else if (errorCode == CODE_USER_HIDDEN) {
                            callback.onGetDataUserHidden();
                        } else if (errorCode == CODE_NO_PERMISSION) {
                            callback.onGetDataNoPermission();
                        } else {
                            callback.onResponseError(errorCode);
                        }
                    }
                }));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Passes every outcome on to the given callback; subclasses replace the parts they handle.
     */
    private static class ForwardCallback<T> implements IBaseNetworkCallback<T> {
        private final IBaseNetworkCallback<?> target;

        ForwardCallback(IBaseNetworkCallback<?> target) {
            this.target = target;
        }

        @Override
        public void onNetworkError(Exception e) {
            target.onNetworkError(e);
        }

        @Override
        public void onResponseError(int errorCode) {
            target.onResponseError(errorCode);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResonseSuccess(T t) {
            ((IBaseNetworkCallback<T>) target).onResonseSuccess(t);
        }
    }

    /**
     * Unwraps data into type for the callback; error codes and network errors pass through.
     */
    private static <T> FastJsonBaseResponseCallback<DataResponseBean> dataCallback(final Type type, final IBaseNetworkCallback<T> callback) {
        return new FastJsonBaseResponseCallback<DataResponseBean>() {
            @Override
            public void onGetDataSuccess(DataResponseBean result) {
                T data;
                try {
                    data = result.getData(type);
                } catch (Exception e) {
                    LogFinalUtils.logForException(e);
                    callback.onResponseError(-10);
                    return;
                }
                callback.onResonseSuccess(data);
            }

            @Override
            public void onGetDataError(int errorCode) {
                callback.onResponseError(errorCode);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }
        };
    }

    /**
     * For calls whose answer is only the envelope.
     */
    private static FastJsonBaseResponseCallback<DataResponseBean> envelopeCallback(final IBaseNetworkCallback<BaseResponseBean> callback) {
        return new FastJsonBaseResponseCallback<DataResponseBean>() {
            @Override
            public void onGetDataSuccess(DataResponseBean result) {
                callback.onResonseSuccess(result);
            }

            @Override
            public void onGetDataError(int errorCode) {
                callback.onResponseError(errorCode);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }
        };
    }

    private static FastJsonBaseResponseCallback<MucRoomResponseBean> roomCallback(final IBaseNetworkCallback<MucRoom> callback) {
        return new FastJsonBaseResponseCallback<MucRoomResponseBean>() {
            @Override
            public void onGetDataSuccess(MucRoomResponseBean result) {
                callback.onResonseSuccess(result.getData());
            }

            @Override
            public void onGetDataError(int errorCode) {
                callback.onResponseError(errorCode);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }
        };
    }

    /**
     * File server answers; a transport failure is reported as error -1.
     */
    private static FastJsonBaseResponseBCallback<UploadEncryptFileResponseBean> uploadCallback(final IBaseUploadCallback callback) {
        return new FastJsonBaseResponseBCallback<UploadEncryptFileResponseBean>() {
            @Override
            public void onGetDataSuccess(UploadEncryptFileResponseBean result) {
                callback.onUploadDataSuccess();
            }

            @Override
            public void onGetDataError(int errorCode) {
                callback.onUploadDataError(errorCode);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onUploadDataError(-1);
            }
        };
    }

    private static HashMap<String, String> tokenParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", LibraryNetworkManager.token);
        return params;
    }

    /**
     * A signed sipact request for the current phone.
     */
    private static SipRequestBean sipRequest(String op) {
        String phone = LibraryNetworkManager.phone;
        String ts = currentSeconds();
        SipRequestBean request = new SipRequestBean();
        request.setOp(op);
        request.setId(phone);
        request.setTs(ts);
        request.setAlg(NetworkConstants.SIP_PASS_ALG);
        request.setSig(sign(phone, op + phone + ts));
        return request;
    }

    /**
     * Base64 of the security engine's signature; "" when the engine cannot sign (not logged in).
     */
    private static String sign(String phone, String source) {
        try {
            return Base64.encode(EngineUtils.getInstance().encryptSignData(phone, source));
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return "";
        }
    }

    /**
     * The upload headers of the file server: X-Operation 1 (upload) and X-Token, the SHA hash of
     * phone + local time + operation + access token.
     */
    private static HashMap<String, String> fileHeaders(File file) {
        String phone = LibraryNetworkManager.phone;
        String localTime = currentSeconds();
        String operation = "1";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-File-Name", file.getName());
        headers.put("X-Operation", operation);
        headers.put("X-User-ID", phone);
        headers.put("X-Local-Time", localTime);
        headers.put("X-Token", SHA.getHashString(phone + localTime + operation + LibraryNetworkManager.token));
        return headers;
    }

    private static String userCentreUrl(String path) {
        return "https://" + ChannelUtil.USER_CENTRE + NetworkConstants.USER_CENTRE_PORT + path;
    }

    /**
     * Ten-digit Unix seconds on the corrected clock.
     */
    private static String currentSeconds() {
        return String.valueOf(DateUtil.getRealTime() / 1000L);
    }

    /**
     * version.xml: one root element holding name, mustupdate, resultDesc and url elements.
     */
    private static CheckVersionBean parseVersion(String xml) throws Exception {
        CheckVersionBean bean = new CheckVersionBean();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "name":
                    bean.setName(parser.nextText().trim());
                    break;
                case "mustupdate":
                    bean.setMustupdate(parser.nextText().trim());
                    break;
                case "resultDesc":
                    bean.setResultDesc(parser.nextText().trim());
                    break;
                case "url":
                    bean.setUrl(parser.nextText().trim());
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(bean.getName())) {
            throw new IllegalArgumentException("version.xml has no name");
        }
        return bean;
    }

    /**
     * Compares dotted version names number by number, for example 1.10 > 1.9 and 1.0.1 > 1.0;
     * a part that is not a number counts as 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
