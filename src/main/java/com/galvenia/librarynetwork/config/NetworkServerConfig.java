/*
 * Turns a host, a port and an optional ServiceInfo into the full set of endpoint URLs. Build.build
 * composes two bases, httpUrl and im_url, and each endpoint field is one of them plus a fixed
 * path. The fields are public and are filled only by build.
 */
package com.galvenia.librarynetwork.config;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarynetwork.bean.ServiceInfo;

public  class NetworkServerConfig {

    public String XMPP_LOGIN;
    public String ROOM_LIST;

    //以下为后台提供restful api
    public String USER_LOGIN_AUTO;
    public String USER_LOGOUT;
    public String USER_UPDATE_INFO;
    public String USER_HEAD_THUMB;//查询用户头像缩略图
    public String USER_UPDATE_HEAD;// 修改头像
    public String GET_OTHER_USER_INFO;
    public String ADD_FRIEND;
    public String REMARK_NAME;//备注昵称

    public String DELETE_FRIEDN;
    public String REMOVE_BLACKLIST;
    public String ADD_BLACKLIST;
    public String SEARCH_USERS;

    public String ROOM_GET;
    public String ROOM_ADD;
    public String ROOM_DELETE;
    public String ROOM_MEMBER_DELETE;
    public String ROOM_MEMBER_UPDATE;//修改room中的成员属性
    public String ROOM_UPDATE;//修改群信息
    public String ROOM_SYSTEM_INVITE;
    public String GET_ALL_ROOM_CALL;//获取所有FS ROOM
    public String GET_ROOM_CALL_INFO;//获取指定FS ROOM信息

    public String SET_CHANNEL;


    //文件上传下载接口
    public String UPLOAD_FILE_URL;
    public String DOWNLOAD_FILE_URL;

     public String URL_SIP;

    //注销
    public String UNBINDING_SERIAL;

    private NetworkServerConfig() {

    }


    /**
     * There are no defaults, so url and port should both be set before build.
     */
    public static class Build{
        private String url;
        private String port;
        private ServiceInfo serviceInfo;

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public Build setPort(String port) {
            this.port = port;
            return this;
        }

        public Build setServiceInfo(ServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
            return this;
        }

        public NetworkServerConfig build(){
            NetworkServerConfig networkConfig = new NetworkServerConfig();
            String httpUrl = "https://" + url + port;
            Applog.systemOut("------NetworkServerConfig--- " + httpUrl +" "+serviceInfo);

            //URL_SIP
            String im_url = "";

            if (serviceInfo == null){
                networkConfig.URL_SIP = httpUrl + "/api/sipact.php";
                im_url = "https://" + url + ":" + 8092 + "/";
            }else {
                if (serviceInfo.getApi_version() != null && serviceInfo.getApi_version().equals("v2")){
                    networkConfig.URL_SIP = httpUrl + "/api/sipactV2.php";
                } else {
                    networkConfig.URL_SIP = httpUrl + "/api/sipact.php";
                }
                im_url = "https://" + url + ":" + serviceInfo.getIm_port() + "/";
            }

            Applog.systemOut("------URL_SIP--- "+networkConfig.URL_SIP);
            Applog.systemOut("------IM_BASE_URL--- "+im_url);


            //xmpp相关
            networkConfig.XMPP_LOGIN = im_url + "user/login";
            networkConfig.ROOM_LIST = im_url + "room/list/his";

            networkConfig.USER_LOGIN_AUTO = im_url + "user/login/auto";

            networkConfig.USER_LOGOUT = im_url + "user/logout";

            networkConfig.USER_UPDATE_INFO = im_url + "user/update";

            networkConfig.GET_OTHER_USER_INFO = im_url + "user/get2";

            networkConfig.ADD_FRIEND = im_url + "friends/attention/add";

            networkConfig.REMARK_NAME = im_url + "friends/remark";


            networkConfig.DELETE_FRIEDN = im_url + "friends/delete";

            networkConfig.REMOVE_BLACKLIST = im_url + "friends/blacklist/delete";

            networkConfig.ADD_BLACKLIST = im_url + "friends/blacklist/add";

            networkConfig.SEARCH_USERS = im_url + "nearby/user";

            networkConfig.ROOM_GET = im_url + "room/get";

            networkConfig.ROOM_ADD = im_url + "room/add";

            networkConfig.ROOM_DELETE = im_url + "room/delete";

            networkConfig.ROOM_MEMBER_DELETE = im_url + "room/member/delete";

            networkConfig.ROOM_MEMBER_UPDATE = im_url + "room/member/update";

            networkConfig.ROOM_UPDATE = im_url + "room/update";

            networkConfig.ROOM_SYSTEM_INVITE = im_url + "room/invite";

            networkConfig.SET_CHANNEL = im_url + "user/channelId/set";

            //文件上传下载相关
            networkConfig.USER_HEAD_THUMB = httpUrl + "/photo";

            networkConfig.USER_UPDATE_HEAD = httpUrl + "/ul/photo";

            networkConfig.UPLOAD_FILE_URL = httpUrl + "/ul";

            networkConfig.DOWNLOAD_FILE_URL = httpUrl + "/dl";

            // FS ROOM
            networkConfig.GET_ALL_ROOM_CALL = im_url + "user/getRoomNumberByUserId";

            networkConfig.GET_ROOM_CALL_INFO = im_url + "room/getUserInfoByRoomNum";

            //注销
            networkConfig.UNBINDING_SERIAL = httpUrl + "/restfulApi/MyIBC/disabledBindDSNByCodeSign";

            return networkConfig;
        }
    }
}
