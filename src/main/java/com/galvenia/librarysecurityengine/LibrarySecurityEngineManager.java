/*
 * Holds the security engine's configuration in public static fields and wraps account logout.
 * initLibrary works only on its first call, initializing the common library and a default common
 * config; the server and user configs are replaced on each update call. logout reads userConfig,
 * so updateUserConfig has to have run before it.
 */
package com.galvenia.librarysecurityengine;

import android.content.Context;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.api.SecEngineException;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.librarysecurityengine.config.SecurityEngineServerConfig;
import com.galvenia.librarysecurityengine.config.SecurityEngineUserConfig;

public class LibrarySecurityEngineManager {
    private static boolean isInit;
    public static String tf_path;
    public static SecurityEngineCommonConfig commonConfig;
    public static SecurityEngineServerConfig serverConfig;
    public static SecurityEngineUserConfig userConfig;

    public static void initLibrary(Context context) {
        if (!isInit) {
            isInit = true;
            LibraryCommonManager.initLibrary(context);
            // Built with all builder defaults.
            commonConfig = new SecurityEngineCommonConfig.Build().build();
        }
    }

    /**
     * 初始化服务器信息
     */
    public static void updateServerConfig(int bindStatus, String url, String port) {
        Applog.systemOut("------updateServerConfig---- " + bindStatus + " " + url + " " + port);
        serverConfig = new SecurityEngineServerConfig.Build()
                .setBindStatus(bindStatus)
                .setUrl(url)
                .setPort(port)
                .build();
    }

    /**
     * 初始化用户信息
     */
    public static void updateUserConfig(String phone, String password, String domain) {
        // Logs the phone and domain but leaves the password out of the log.
        Applog.systemOut("-------updateUserConfig----- " + phone + " " + domain);
        userConfig = new SecurityEngineUserConfig.Build()
                .setPhone(phone)
                .setPassword(password)
                .setDomain(domain)
                .build();
    }

    public static void logout() {
        // Deletes private data for the stored phone and logs the numeric result.
        int result = EngineUtils.getInstance().deletePrivate(userConfig.phone);
        Applog.systemOut("--------logoutAccount------- " + result);
        Applog.info("--------logoutAccount------- " + result);

        // An engine exception here is printed and swallowed, so the key and cross-domain deletions
        // below still run.
        try {
            Applog.systemOut("SecurityEngine IsLogined:" + SecurityEngine.getInstance().IsLogined());
            EngineUtils.getInstance().logoutDevice();
        } catch (SecurityEngineException e) {
            e.printStackTrace();
        }
        EngineUtils.getInstance().deletePriKey();
        EngineUtils.getInstance().deleteCrossdomain();
    }

    /**
     * Logs the device out only; unlike logout it keeps the private data, key and cross-domain
     * data.
     */
    public static void onlyLogout() {
        Applog.info("--------onlyLogout------- ");
        try {
            EngineUtils.getInstance().logoutDevice();
        } catch (SecEngineException e) {
            e.printStackTrace();
        }
    }


}
