/*
 * Collects server ports, URL path suffixes and complete endpoint URLs. The https endpoints join a
 * fixed scheme and port to host values from ChannelUtil. Because these are static final fields,
 * each URL is built once and never rebuilt afterward.
 */
package com.galvenia.librarycommon.constant;

import com.galvenia.librarycommon.ChannelUtil;

public class NetworkConstants {

    /**
     * Keeps its leading colon as a string so it can be appended directly to a host name. The other
     * ports are plain ints.
     */
    public static final String USER_CENTRE_PORT = ":443";


    public static final int TIGASE_PORT = 5222;

    public static final int IM_PORT = 8092;

    public static final int PJSIP_PORT = 11533;

    public static final int PJSIP_NOT_ENCRYPT_PORT = 11532; // pjsip sip服务器非加密端口

    public static final String XMPP_LOGIN_CONFIG_PC = "nisc_pc";

    /**
     * This suffix and the SIP paths below begin with "/" so they can be appended to a base
     * address.
     */
    public static final String UPDATE_SERVER_URL_SUFFIX ="/version.xml";

    public static final String SIP_SUB_URL = "/api/sipact.php";

    public static final String SIP_SUB_URL_V2 = "/api/sipactV2.php";

    public static final String SIP_PASS_TAG = "retr_sip_auth_key";

    public static final String SIP_PASS_ALG = "SM9_SM3";

    /**
     * These service_api endpoints use port 8443 in the URL itself instead of USER_CENTRE_PORT.
     */
    public static final String UPLOAD_EVENT = "https://" + ChannelUtil.USER_CENTRE + ":8443/service_api/report_event";

    public static final String UPLOAD_LOG = "https://" + ChannelUtil.USER_CENTRE + ":8443/service_api/upload_log";

    public static final String GET_WEBRTC_CONFIG = "https://" + ChannelUtil.USER_CENTRE + ":8443/service_api/get_webrtc_config";

    public static final String VOIP_ADDRESS_BY_DOMIAN = "https://" + ChannelUtil.PARAMETRIC_CENTRE_IP + "/restfulApi/ParamEx/getVoipAddrByDomain";

    public static final String URL_PRIVACY_POLICY = "https://www.vendor.example/PrivacyAgreement.html";

    public static final String GET_SHORT_DOWNLOAD_URL_PREFIX = "https://short.example/d/t/index.html";

}
