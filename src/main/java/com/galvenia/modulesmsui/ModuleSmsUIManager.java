/*
 * Wires this SMS UI module into the app and starts or stops the background SMS service. initModule
 * runs the dependent modules' setup once and registers a page-transfer service with the shared UI
 * router. startSms and stopSms share the static smsIntent, which also serves as the "service is
 * running" flag, so a repeated start or stop does nothing. chatFriend is static state that the
 * open chat screen sets and SmsService reads when deciding whether to mark a sender unread.
 */
package com.galvenia.modulesmsui;

import android.content.Context;
import android.content.Intent;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesmsui.core.SmsService;
import com.galvenia.modulesmsui.service.SmsViewTransferService;
import com.galvenia.moduleusericon.ModuleUserIconManager;

public class ModuleSmsUIManager {
    /**
     * Set before the setup calls, so any later initModule call returns without repeating setup or
     * registering a second transfer service.
     */
    private static boolean isInit = false;
    public static SmsViewTransferService smsViewTransferService;

    private static Intent smsIntent;

    public static Friend chatFriend;

    public static void initModule(Context context) {
        if (!isInit) {
            isInit = true;
            LibraryCommonUIManager.initLibrary(context);
            ModuleSmsManager.initModule(context);
            ModuleUserIconManager.initModele(context);

            smsViewTransferService = new SmsViewTransferService();
            UIRouterManager.registerSmsViewTransferService(smsViewTransferService);
        }
    }

    public static void startSms() {
        // A null intent means the service has not been started; the same intent object is later
        // handed to stopService.
        if (smsIntent == null) {
            smsIntent = new Intent(LibraryCommonManager.appContext, SmsService.class);
            LibraryCommonManager.appContext.startService(smsIntent);
        }
    }

    public static void stopSms() {
        if (smsIntent != null) {
            LibraryCommonManager.appContext.stopService(smsIntent);
            // Cleared so that a later startSms starts the service again.
            smsIntent = null;
        }
    }

    /**
     * 退出登录，停止短信服务
     */
    public static void logout() {
        stopSms();
    }
}
