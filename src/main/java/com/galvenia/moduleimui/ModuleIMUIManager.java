/*
 * Static entry point for the IM UI module. A one-time init sets up the dependent libraries and
 * registers the view transfer service. The IM background service is started and stopped through
 * one stored Intent. That Intent is the shared state: when it is non-null, the service was started
 * here, so repeated start or stop calls do nothing extra. Restart and logout build on start and
 * stop from a pool thread with a pause in between. Logout also sends a PC logout notice and,
 * depending on a channel flag, resets the saved contact and room init flags.
 */
package com.galvenia.moduleimui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.channel.xyt.SelfDistructCheck;
import com.galvenia.moduleimui.core.IMService;
import com.galvenia.moduleimui.message.MessageDealQueue;
import com.galvenia.moduleimui.service.IMViewTransferService;
import com.galvenia.moduleimui.sp.IMAppSpUtil;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleusericon.UserIconConfig;

public class ModuleIMUIManager {

    /**
     * Set once by initMoudle and null until then.
     */
    public static Context mContext;
    private static boolean isInit;
    /**
     * 记录聊天人资料一级缓存
     */
    public static Friend chatFriend;
    private static Intent imIntent;//sdk通讯服务
    public static IMViewTransferService imViewTransferService;
    public static boolean isPCLogin;//标记是否PC登陆过


    /**
     * isInit is set before the init calls, so if one of them throws, later calls skip the whole
     * block instead of retrying. The context is cast to Application at the end, so callers must
     * pass the Application object or the cast fails.
     */
    public static void initMoudle(Context context) {
        if (!isInit) {
            isInit = true;
            mContext = context;
            LibraryCommonUIManager.initLibrary(context);
            ModuleDatabaseManager.initModele(context);
            ModuleIMManager.initModule(context);
            ModuleUserIconManager.initModele(context);
            imViewTransferService = new IMViewTransferService();
            UIRouterManager.registerImViewTransferService(imViewTransferService);
            SelfDistructCheck.registerMonitor((Application) context);
        }
    }

    public static void initIMConfig() {
        ModuleIMManager.initIMConfig(null, null);
    }

    public static void initUserIconModuleConfig() {
        // Reads the thumbnail URL from the network server config and the domain from saved user
        // preferences at the moment of the call.
        ModuleUserIconManager.setUserIconConfig(new UserIconConfig.Build()
                .setIcon_url(LibraryNetworkManager.serverConfig.USER_HEAD_THUMB)
                .setDefault_domain(NetworkUserSpUtil.getInstanse().getIBCDomain())
                .build());
    }


    /**
     * 历史消息队列处理对象
     */
    public static MessageDealQueue dealQueue = new MessageDealQueue();


    /**
     * Runs on a pool thread so the one-second pause between stop and start never blocks the
     * caller. An interrupt during the pause is only printed, and the service is still started.
     */
    public static void restartIM() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                stopIM();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startIM();
            }
        });
    }

    /**
     * imIntent doubles as the running flag, so a second call while it is set does nothing. The
     * method is synchronized so it cannot interleave with stopIM.
     */
    public static synchronized void startIM() {
        if (imIntent == null) {
            imIntent = new Intent(LibraryCommonManager.appContext, IMService.class);
            LibraryCommonManager.appContext.startService(imIntent);
        }
    }

    /**
     * Clearing imIntent after stopService lets the next startIM build a new Intent and start the
     * service again.
     */
    public static synchronized void stopIM() {
        if (imIntent != null) {
            LibraryCommonManager.appContext.stopService(imIntent);
            imIntent = null;
        }
    }

    public static void logout() {
        isPCLogin = false;
        // The PC logout is sent right away, before the delayed stop below, while the IM service is
        // still running.
        ModuleIMManager.specialMessageService.sendPCLogout();
        realLogout();
    }

    /**
     * Unlike logout, this only stops the service and leaves the PC flag and the saved init flags
     * unchanged.
     */
    public static void fakeLogout() {
        stopIM();
    }

    /**
     * Waits 500 ms on a pool thread before stopping. The sleep is inside the try, so an interrupt
     * skips both stopIM and the flag reset.
     */
    private static void realLogout() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    stopIM();
                    if (!ChannelUtil.allowErrorLogin) {
                        IMAppSpUtil.getInstanse().setInitContacts(false);
                        IMAppSpUtil.getInstanse().setInitRoom(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static long gotoSystemAppTime = 0;

}
