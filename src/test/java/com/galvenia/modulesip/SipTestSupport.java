package com.galvenia.modulesip;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.modulesip.config.SipCommonConfig;
import com.galvenia.modulesip.pjsip.sip.service.SipService;
import com.galvenia.modulesipui.ModuleSipUIManager;
import com.galvenia.testsupport.ChannelStandIns;

import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_info;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the SIP tests: the logged-in user's settings against the backend stand-in, the
 * SIP module initialised as AppManager does, and SipService brought up and registered. The tests
 * play the native engine: they say through pjsua.engine_set_* what it would report and fire its
 * callbacks on the object the app handed it.
 */
public final class SipTestSupport {

    public static final String PHONE = "13800000001";
    public static final String DOMAIN = "standin.example";
    private static BackendStandIn backend;
    private static int nextUser = 1;

    private SipTestSupport() {
    }

    public static BackendStandIn backend() {
        return backend;
    }

    /**
     * The logged-in user's stored settings, the network library pointed at the backend stand-in,
     * and what AppManager does for the SIP module (initModule, the common config, initSipConfig).
     */
    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryCommonManager.appContext = app;
        backend = ChannelStandIns.start();
        backend.state().addUser(PHONE, "Me", DOMAIN);
        LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(false).build();
        LibraryNetworkManager.initLibrary(app);
        NetworkUserSpUtil.getInstanse().setUserIP(backend.host());
        NetworkUserSpUtil.getInstanse().setUserPort(":" + backend.port());
        NetworkUserSpUtil.getInstanse().setPhone(PHONE);
        NetworkUserSpUtil.getInstanse().setPassword("sip-secret");
        NetworkUserSpUtil.getInstanse().setIBCDomain(DOMAIN);
        LibraryNetworkManager.phone = PHONE;
        LibraryNetworkManager.updateServerConfig();
        UserSpUtil.getInstanse().setLogout(false);
        // the user's database (its own per test, as the files outlive a test)
        ModuleDatabaseManager.initModele(app);
        ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone(PHONE).setDomain(DOMAIN)
                .setUserId("sip" + (nextUser++)).setDbPassword("secret").build());

        // as AppManager.initModules: the statistics the call screen reports to, then the SIP UI module
        ModuleMtaManager.initModule(app);
        ModuleSipUIManager.initModule(app);
        ModuleSipManager.sipCommonConfig = new SipCommonConfig.Build().setOpenLog(true).setLogPath(null).setUserCA(true)
                .setCAName(null).setSaveCallLogs(ChannelUtil.isSaveCallLog).build();
        ModuleSipManager.initSipConfig(null, null);
        return app;
    }

    /**
     * What NotificationService does after login (ModuleSipUIManager.startSip), the service brought
     * up as the system would, a connectivity broadcast, and the registrar accepting the account
     * the app adds to the engine.
     */
    public static ServiceController<SipService> startRegistered(Application app, OnSipConnectListener listener) {
        ModuleSipManager.startSipService(listener);
        // (services the app started before, at its start, are passed over)
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!SipService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<SipService> controller = Robolectric.buildService(SipService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the app adds its account once the stack is up: the engine's first account slot
        await(() -> {
            pjsua_acc_info info = new pjsua_acc_info();
            return pjsua.getCallbackObject() != null && pjsua.acc_get_info(0, info) == pjsua.PJ_SUCCESS;
        }, "the account was not added to the engine");

        pjsua_acc_info registered = new pjsua_acc_info();
        registered.setStatus(pjsip_status_code.PJSIP_SC_OK);
        registered.setExpires(300);
        pjsua.engine_set_acc_info(0, registered);
        pjsua.getCallbackObject().on_reg_state(0);
        await(() -> ModuleSipManager.isSipRegisted, "not registered");
        return controller;
    }

    /**
     * Logout (when the service runs), the database closed, and a call a failed test left behind
     * dropped.
     */
    public static void tearDown(ServiceController<SipService> controller) {
        if (controller != null) {
            logout(controller);
        }
        ModuleSipManager.mainCallSession = null;
        ModuleDatabaseManager.closeDatabase();
    }

    /** Logout as AppManager does it, and the service gone as the system would stop it. */
    public static void logout(ServiceController<SipService> controller) {
        ModuleSipManager.logout();
        controller.destroy();
        await(() -> pjsua.getCallbackObject() == null, "the stack was not torn down");
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition, String failure) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail(failure);
    }
}
