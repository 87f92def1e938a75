/*
 * Configures the network layer from saved preferences. initLibrary runs once: it starts the
 * security engine, creates the network service, builds the server configuration, then points the
 * security engine at its key server and user. updateServerConfig and updateSecurityEngineServer
 * can be called again later to rebuild both from current preferences.
 */
package com.galvenia.librarynetwork;

import android.content.Context;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.client.HttpsClient;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.config.NetworkServerConfig;
import com.galvenia.librarynetwork.service.INetworkService;
import com.galvenia.librarynetwork.service.NetworkServiceImp;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;

public class LibraryNetworkManager {
    public static NetworkCommonConfig commonConfig;
    public static NetworkServerConfig serverConfig;
    public static INetworkService networkService;
    public static String phone;
    public static String token;

    private static boolean isInit = false;

    public static void initLibrary(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;

        // The security engine is initialised first because updateServerConfig and
        // setSecurityEngineConfig pass it server and user settings.
        LibrarySecurityEngineManager.initLibrary(context);
        networkService = new NetworkServiceImp();
        updateServerConfig();
        setSecurityEngineConfig();

        // phone and token are read from preferences only here, so later preference changes reach
        // these fields only if other code assigns them.
        phone = NetworkUserSpUtil.getInstanse().getPhone();
        token = NetworkUserSpUtil.getInstanse().getAccessToken();
    }

    public static void updateServerConfig() {
        String userIP = NetworkUserSpUtil.getInstanse().getUserIP();
        String userPort = NetworkUserSpUtil.getInstanse().getUserPort();
        ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();

        // With no saved address or port, serverConfig keeps its previous value, which is null
        // before the first successful call, and the security engine is left untouched.
        if (TextUtils.isEmpty(userIP) || TextUtils.isEmpty(userPort)) {
            return;
        }

        // When UserSpUtil reports logout, the saved address is replaced by fixed literals; the
        // port keeps the leading-colon format, as in ":100".
        if (UserSpUtil.getInstanse().getLogout()){
            userIP = "192.168.1.1";
            userPort = ":100";
        }

        serverConfig = new NetworkServerConfig.Build()
                .setUrl(userIP)
                .setPort(userPort)
                .setServiceInfo(NetworkUserSpUtil.getInstanse().getServiceInfo())
                .build();

        // Bind status falls back to 0 when no service info has been saved.
        updateSecurityEngineServer(serviceInfo!=null ? serviceInfo.getBind_status() : 0, userIP, userPort);
    }

    /**
     * Points the security engine at the key server: the channel's defaultIbcUrl ("host:port") when
     * it is set, else the backend's address.
     */
    public static void updateSecurityEngineServer(int bindStatus, String userIP, String userPort) {
        String ibc = ChannelUtil.defaultIbcUrl;
        if (!TextUtils.isEmpty(ibc)) {
            // The split uses the last colon and keeps it in the port, so "host:8443" gives "host"
            // and ":8443"; a value without any colon makes substring throw.
            userIP = ibc.substring(0, ibc.lastIndexOf(":"));
            userPort = ibc.substring(ibc.lastIndexOf(":"));
        }
        LibrarySecurityEngineManager.updateServerConfig(bindStatus, userIP, userPort);
    }

    private static void setSecurityEngineConfig() {
        String userIP = NetworkUserSpUtil.getInstanse().getUserIP();
        String userPort = NetworkUserSpUtil.getInstanse().getUserPort();
        ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();

        if (TextUtils.isEmpty(userIP) || TextUtils.isEmpty(userPort)) {
            return;
        }

        updateSecurityEngineServer(serviceInfo!=null ? serviceInfo.getBind_status() : 0, userIP, userPort);

        String phone = NetworkUserSpUtil.getInstanse().getPhone();
        String user_pass = NetworkUserSpUtil.getInstanse().getRandomNumber();
        String domain = NetworkUserSpUtil.getInstanse().getUserDomain();
        // User credentials go to the security engine only when a phone number is saved; the random
        // number and domain are passed without any check.
        if (!TextUtils.isEmpty(phone)) {
            LibrarySecurityEngineManager.updateUserConfig(phone, user_pass, domain);
        }
    }

    public static void cancelAll() {
        HttpsClient.getInstanse().cancelAll();
    }
}
