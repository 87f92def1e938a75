/*
 * Holds the SIP registration address and the peer-to-peer settings. The builder derives them from
 * an optional ServiceInfo and an optional registration URL, and logs the address it settles on.
 */
package com.galvenia.modulesip.config;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;

public class SipServerConfig {

    public boolean isP2POpen;
    public String regUrl;
    public String p2pIp;
    public String p2pPort;

    private SipServerConfig(){}

    public static class Build{
        private ServiceInfo serviceInfo;
        private String regUrl;

        public Build setServiceInfo(ServiceInfo serviceInfo){
            this.serviceInfo = serviceInfo;
            return this;
        }

        public Build setRegUrl(String regUrl){
            this.regUrl = regUrl;
            return this;
        }

        public SipServerConfig build(){
            SipServerConfig config = new SipServerConfig();
            if(serviceInfo != null) {
                // P2P is on only when the status equals 1. Without a ServiceInfo it is off, and
                // p2pIp and p2pPort stay null.
                config.isP2POpen = serviceInfo.getP2p_status() == 1 ? true : false;
                config.p2pIp = serviceInfo.getP2p_ip();
                config.p2pPort = serviceInfo.getP2p_port();
            }else{
                config.isP2POpen = false;
            }
            // An explicit regUrl wins. Otherwise it is the stored user IP, a colon, and either the
            // service's free port or the fixed 11533 when there is no ServiceInfo.
            if(regUrl != null){
                config.regUrl = regUrl;
            }else{
                if(serviceInfo != null){
                    config.regUrl = NetworkUserSpUtil.getInstanse().getUserIP() + ":" + serviceInfo.getFree_port();
                }else{
                    config.regUrl = NetworkUserSpUtil.getInstanse().getUserIP() + ":11533";
                }
            }
            Applog.systemOut("-------regUrl---- " + config.regUrl);
            return config;
        }
    }

}
