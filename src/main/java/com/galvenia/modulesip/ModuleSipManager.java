/*
 * Static hub of the SIP module: it keeps the configs, listeners, call session and status flags
 * that the rest of the module reads and writes. Calls must come in order. initModule runs once to
 * set up the network library, the common config and the function service. initSipConfig builds the
 * server and user configs, either from the caller or from stored network preferences.
 * startSipService requires both configs and starts SipService once. stopSipService, logout and
 * fakeLogout undo this, and logout also wipes stored accounts and call logs.
 */
package com.galvenia.modulesip;

import android.content.Context;
import android.content.Intent;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.responsedata.WebrtcConfig;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.modulesip.config.SipCommonConfig;
import com.galvenia.modulesip.config.SipServerConfig;
import com.galvenia.modulesip.config.SipUserConfig;
import com.galvenia.modulesip.datacollection.CollectInfoBean;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesip.service.SipFunctionServiceImp;
import com.galvenia.modulesip.utils.SipAccountUtils;

/**
 * 可以在application的onCreate中调用这个方法做一些初始化的工作
 */
public class ModuleSipManager {

    public static WebrtcConfig webrtcConfig;

    //SIP相关的参数
    public static final boolean useNetworkLibs = true;
    public static final boolean sipEncrypt = true;
    public static CallEvent callEvent;
    /**
     * Reset to false by logout and fakeLogout.
     */
    public static boolean isSipRegisted = false;

    //sip操作的一些监听
    public static OnSipConnectListener onSipConnectListener;
    public static OnCallStateChangeListener onCallStateChangeListener;
    public static OnCallLogsAddListener onCallLogsAddListener;

    /**
     * Holds the same instance that initModule registers with FunctionServiceManager.
     */
    public static SipFunctionServiceImp sipFunctionServiceImp;
    public static SipProfile sipProfile;
    public static SipCallSession mainCallSession;

    //配置
    public static SipServerConfig sipServerConfig;
    public static SipUserConfig sipUserConfig;
    public static SipCommonConfig sipCommonConfig;
    public static ServiceInfo serviceInfo;
    //判断是否在通话界面
    public static boolean isHasCallView = false;
    //是否从开机启动通话
    public static boolean isStartFromBoot = false;

    //是否从qh系统启动过来的
    public static boolean isQHStartFromBoot = false;
    //收集信息
    public static CollectInfoBean collectInfoBean;


    //用来判断PCM什么时候应该被关闭
    public static boolean shouldCloseCallPCM;
    /**
     * Non-null while the service is started; startSipService uses it as a guard, so the service
     * starts at most once until stopSipService clears it.
     */
    private static Intent sipIntent;
    /**
     * Never reset, so only the first initModule call has any effect for the life of the process.
     */
    private static boolean isInit = false;

    /**
     * 初始化一些library,相关配置，sip的方法调用前，必须调用这个方法
     *
     * @param context
     */
    public static void initModule(Context context) {
        // Repeat calls are no-ops, so a common config or service registered here is not replaced
        // by calling again.
        if(!isInit){
            isInit = true;
            LibraryNetworkManager.initLibrary(context);
            sipCommonConfig = new SipCommonConfig.Build().build();
            // The assignment inside the argument keeps the static field and the registered service
            // pointing at one object.
            FunctionServiceManager.resgisterSipFuctionService(sipFunctionServiceImp = new SipFunctionServiceImp());
        }

    }


    /**
     * init sip config，换后台应该重新设置这个
     *
     * @param sipServerConfig if null ,use olym config
     * @param sipUserConfig   if null ,use olym config
     */
    public static void initSipConfig(SipServerConfig sipServerConfig, SipUserConfig sipUserConfig) {

        //如果为空，则采用olym的服务配置
        if (sipServerConfig == null) {
            // The stored ServiceInfo is also kept in the static field, and the builder uses it for
            // the P2P settings and the registration port.
            serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
            // Passing a null regUrl makes the builder derive the address from the stored user IP
            // and the service's port.
            ModuleSipManager.sipServerConfig = new SipServerConfig.Build().setServiceInfo(serviceInfo).setRegUrl(null).build();
        } else {
            ModuleSipManager.sipServerConfig = sipServerConfig;
        }

        if (sipUserConfig == null) {
            String password;
            // After a logout the password is forced to empty, so the stored password is not used.
            if (UserSpUtil.getInstanse().getLogout())
                password = "";
            else
                password = NetworkUserSpUtil.getInstanse().getPassword();
            Applog.systemOut("-----initSipConfig---pass-- " + (password == null || password.isEmpty() ? "empty" : "***"));

            // Domain, password and phone all come from the network library's stored user
            // preferences.
            ModuleSipManager.sipUserConfig = new SipUserConfig.Build().setDomain(NetworkUserSpUtil.getInstanse().getIBCDomain()).setPassword(password).setPhone(NetworkUserSpUtil.getInstanse().getPhone()).build();
        } else {
            ModuleSipManager.sipUserConfig = sipUserConfig;
        }
    }

    /**
     * start sip service
     *
     * @param onSipConnectListener
     */
    public static void startSipService(OnSipConnectListener onSipConnectListener) {
        // Throws if initSipConfig has not been called first.
        if (sipServerConfig == null || sipUserConfig == null) {
            throw new NullPointerException("config not null");
        }
        // The account check runs on every call, even when the service is already running.
        SipAccountUtils.checkAccount(LibraryCommonManager.appContext);
        // The listener is stored only when the service actually starts; if it is already running,
        // the listener passed in is dropped.
        if (sipIntent == null) {
            ModuleSipManager.onSipConnectListener = onSipConnectListener;
            sipIntent = new Intent(LibraryCommonManager.appContext, SipService.class);
            LibraryCommonManager.appContext.startService(sipIntent);
        }

    }

    /**
     * stop sip service
     */
    public static void stopSipService() {
        if (sipIntent != null) {
            LibraryCommonManager.appContext.stopService(sipIntent);
            sipIntent = null;
            // Clearing the listener means the next startSipService call must supply it again.
            onSipConnectListener = null;
        }
    }

    /**
     * set on call state change listener
     *
     * @param onCallStateChangeListener
     */
    public static void registerOnCallStateChangeListener(OnCallStateChangeListener onCallStateChangeListener) {
        // There is a single slot, so a new registration replaces the previous listener.
        ModuleSipManager.onCallStateChangeListener = onCallStateChangeListener;
    }

    /**
     * 为了防止内存溢出，可以在activity销毁的时候调用这个方法
     */
    public static void unRegisterOnCallStateChangeListener() {
        ModuleSipManager.onCallStateChangeListener = null;
    }

    /**
     * 注册监听,接收通话记录
     *
     * @param onCallLogsAddListener
     */
    public static void registerOnCallLogsAddListener(OnCallLogsAddListener onCallLogsAddListener) {
        // There is a single slot, so a later registration replaces the earlier listener.
        ModuleSipManager.onCallLogsAddListener = onCallLogsAddListener;
    }


    /**
     * 为了防止内存溢出，可以在activity销毁的时候调用这个方法
     */
    public static void unRegsiterOnCallLogsAddListener() {
        ModuleSipManager.onCallLogsAddListener = null;
    }


    /**
     * sip logout
     */
    public static void logout() {
        // The service is stopped first. The null selection on both deletes then removes every row
        // in the call log and account tables.
        stopSipService();
        isSipRegisted = false;
        onCallLogsAddListener = null;
        LibraryCommonManager.appContext.getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
        LibraryCommonManager.appContext.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);

    }

    /**
     * logout，do not delete account
     */
    public static void fakeLogout(){
        // Same steps as logout without the deletes, so stored accounts and call logs survive.
        stopSipService();
        isSipRegisted = false;
        onCallLogsAddListener = null;
    }

    public static void updateErrorUser() {
    }

}
