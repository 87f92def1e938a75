/*
 * Background service that, when a user is already logged in, binds to the sandbox function service
 * registered in MjtApplication. It copies the sandbox's settings into shared preferences and the
 * security engine, then stops itself. The steps run in order: onCreate checks the login,
 * bindService starts the bind and registers a callback, and the connection callback calls
 * loadSandBoxData, which ends with stopSelf. With no logged-in user the service stops at once and
 * binds nothing.
 */
package com.galvenia.mjt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.moduleuser.ModuleUserManager;

public class InitService extends Service {
    private final static String TAG = "InitService";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.print(TAG+" onCreate");
        if(!ModuleUserManager.isHasLoginedUser()){
            Applog.print(TAG+" go login");
            // The return keeps the bind step from running after the stop request.
            stopSelf();
            return;
        }else {
            bindService();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.print(TAG+" onStartCommand");
        // With START_NOT_STICKY, the system does not recreate the service if the process is
        // killed, so the sync runs again only when something starts the service.
        return Service.START_NOT_STICKY;
    }


    public void bindService(){
        // The package name is read only for the log line; the bind below does not use it.
        String boxPackageName = WzwSpUtil.getInstanse().getBoxPackageName();
        Applog.print(TAG+" boxPackageName:"+boxPackageName);
        //绑定沙盒
        FunctionServiceManager.sBoxFunctionService.marketBindService();
        // loadSandBoxData runs only once this connection callback fires, since the sandbox data is
        // read through that connection.
        FunctionServiceManager.sBoxFunctionService.setInit(new ISBoxFunctionService.IServiceConnection() {
            @Override
            public void onServiceConnected() {
                loadSandBoxData();
            }});



    }

    private void loadSandBoxData(){
        Applog.systemOut(TAG + " loadSandBoxData");
        String aidlData = FunctionServiceManager.sBoxFunctionService.getAidlData();
        ISBoxFunctionService.SBoxInfo sBoxInfo = FunctionServiceManager.sBoxFunctionService.saveSBoxInfo(aidlData);
        // A null result skips every preference update and the auto-login check, but the app name
        // and version below are still stored.
        if(sBoxInfo != null){
            WzwSpUtil.getInstanse().setIsuionkey(sBoxInfo.isUnionKey());
            WzwSpUtil.getInstanse().setSignserver(sBoxInfo.getSignServerIp());
            WzwSpUtil.getInstanse().setSignIp(sBoxInfo.getSignIp());
            WzwSpUtil.getInstanse().setDeviceserial(sBoxInfo.getSerialString());
            WzwSpUtil.getInstanse().setExchangeServer(sBoxInfo.getExchangeIp());
            WzwSpUtil.getInstanse().setFeedbaseurl(sBoxInfo.getFeedBaseUrl());
            WzwSpUtil.getInstanse().setMarketbaseurl(sBoxInfo.getMarketBaseUrl());
            WzwSpUtil.getInstanse().setYunshipeibaseurl(sBoxInfo.getYunshipeiUrl());
            WzwSpUtil.getInstanse().setAccessToken(FunctionServiceManager.sBoxFunctionService.getAcessToken());
            // Hands the sandbox's phone and password, together with the channel's domain, to the
            // security engine.
            LibrarySecurityEngineManager.updateUserConfig(sBoxInfo.getPhone(),sBoxInfo.getPassword(), ChannelUtil.domain);

            if (ModuleUserManager.isHasLoginedUser()) {
                // Auto login happens only when the locally logged-in user's phone matches the
                // sandbox's phone; a different account is just logged.
                if (ModuleUserManager.loginUser.getTelephone().equals(sBoxInfo.getPhone())) {
                    Applog.print(TAG + " auto login");
                    startNotificationService();
                    FunctionServiceManager.sBoxFunctionService.setMjtLoginState(true,true);
                } else {
                    Applog.print(TAG + " diff acount");
                }
            } else {
                Applog.print(TAG + "  login");
            }

        }
        String appName = FunctionServiceManager.sBoxFunctionService.getAppName();
        String appVersion  =FunctionServiceManager.sBoxFunctionService.getAppVersion();
        WzwSpUtil.getInstanse().setAppName(appName);
        WzwSpUtil.getInstanse().setAppVersion(appVersion);
        // Ends the service after one sync, whatever the outcome.
        stopSelf();
    }
    /**
     * 开启通知service
     */
    public void startNotificationService() {

        Applog.print(TAG + " startNotificationService");
        startService(new Intent(this, NotificationService.class));


    }
}
