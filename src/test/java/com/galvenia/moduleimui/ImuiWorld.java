package com.galvenia.moduleimui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.service.callback.IBaseNetworkCallback;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.librarynetwork.bean.LoginData;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.bean.SipLocalBean;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.ProsodyServer;
import com.galvenia.moduleim.connect.IConnectListener;
import com.galvenia.moduleimui.service.IMViewTransferService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.backend.BackendStandIn;
import standin.keyserver.KeyServer;

/**
 * What the contact and room tests that talk to servers run against, set up once: the loopback
 * XMPP server (moduleim's ProsodyServer), the key server and backend stand-ins, and the app logged
 * in as Ann the way the login screens and IMService leave it (security engine enrolled, server and
 * user settings stored, database open, the IM and IM UI modules initialised). Bob, Carol and Dave
 * are other users of the backend. Screens the app opens are recorded in {@link #screens} instead
 * of going through ARouter, whose route tables are not scanned under Robolectric here.
 */
final class ImuiWorld {
    static final String DOMAIN = ProsodyServer.DOMAIN;
    private static final String ENGINE_PASSWORD = "Secret#2024";

    static KeyServer keyServer;
    static BackendStandIn backend;
    static final String myPhone = "13800300001";
    static final String bobPhone = "13800300002";
    static final String carolPhone = "13800300003";
    static final String davePhone = "13800300004";
    static String myId;
    static String bobId;
    static String carolId;
    static String daveId;
    /** Screens asked for: the path-like name of the transfer method and its arguments. */
    static final List<Object[]> screens = new ArrayList<>();
    private static boolean started;
    private static boolean connectedAsMe;
    private static IMViewTransferService appViews;

    private ImuiWorld() {
    }

    static synchronized void start() throws Exception {
        if (!started) {
            ProsodyServer.ensureRunning();
            Application app = RuntimeEnvironment.getApplication();
            LibraryCommonManager.initLibrary(app);
            keyServer = KeyServer.running() != null && DOMAIN.equals(KeyServer.running().domain())
                    ? KeyServer.running() : KeyServer.start(DOMAIN);
            backend = BackendStandIn.start();
            backend.state().setXmppPort(ProsodyServer.PORT);

            // the security engine, enrolled as at registration, with Ann's key store open
            LibrarySecurityEngineManager.initLibrary(LibraryCommonManager.appContext);
            LibrarySecurityEngineManager.commonConfig = new SecurityEngineCommonConfig.Build().setOpenLog(false)
                    .setLogPath(null).setCAName(null).setUseCA(true).build();
            LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(true).setCAName(null).build();
            LibrarySecurityEngineManager.updateServerConfig(0, keyServer.host(), ":" + keyServer.port());
            EngineUtils engine = EngineUtils.getInstance();
            assertTrue(engine.initSecurityEngine());
            for (String phone : new String[]{bobPhone, carolPhone, myPhone}) {
                engine.getVerifyCode(phone, ENGINE_PASSWORD);
                engine.activeMobileIdAndDownloadKey(phone, ENGINE_PASSWORD, keyServer.smsCode(phone));
            }
            LibrarySecurityEngineManager.updateUserConfig(myPhone, ENGINE_PASSWORD, DOMAIN);
            assertTrue(engine.loginEngine());
            myId = backend.state().addUser(myPhone, "Ann", DOMAIN);
            bobId = backend.state().addUser(bobPhone, "Bob", DOMAIN);
            carolId = backend.state().addUser(carolPhone, "Carol", DOMAIN);
            daveId = backend.state().addUser(davePhone, "Dave", DOMAIN);
            // the fifth user is the server's own account 10005, which every room has as a member
            assertEquals("10005", backend.state().addUser("13800300005", "System", DOMAIN));

            // the backend's address as stored at login, then the login calls that store the rest
            NetworkUserSpUtil.getInstanse().setUserIP(backend.host());
            NetworkUserSpUtil.getInstanse().setUserPort(":" + backend.port());
            NetworkUserSpUtil.getInstanse().setPhone(myPhone);
            LibraryNetworkManager.phone = myPhone;
            ModuleIMUIManager.initMoudle(app);
            LibraryNetworkManager.updateServerConfig();
            ServiceInfo serviceInfo = call(c -> LibraryNetworkManager.networkService.getServiceInfo(c));
            assertEquals(ProsodyServer.PORT, serviceInfo.getTigase_port());
            SipLocalBean sip = call(c -> LibraryNetworkManager.networkService.getSipPassword(c));
            LoginData login = call(c -> LibraryNetworkManager.networkService.loginXmpp(c));
            assertTrue(myId.equals(login.getUserId()) && DOMAIN.equals(sip.getDomain()));
            openDatabase();
            ModuleIMManager.initIMConfig(null, null);
            ModuleIMUIManager.initUserIconModuleConfig();
            ProsodyServer.createAccount(myId, ModuleIMManager.imUserConfig.userPassword);
            started = true;
        }
        // each test starts as after a login: Ann's database and IM settings, nothing opened yet
        openDatabase();
        ModuleIMManager.initIMConfig(null, null);
        if (!(ModuleIMUIManager.imViewTransferService instanceof RecordingViews)) {
            appViews = ModuleIMUIManager.imViewTransferService;
        }
        ModuleIMUIManager.imViewTransferService = new RecordingViews();
        screens.clear();
    }

    /** Leaves the app as the tests of other classes expect it: own navigation, nobody logged in. */
    static void finish() {
        ModuleIMUIManager.imViewTransferService = appViews;
        if (connectedAsMe && ModuleIMManager.isLogin) {
            ModuleIMManager.connectService.disConnect();
        }
        connectedAsMe = false;
        ModuleDatabaseManager.closeDatabase();
    }

    private static void openDatabase() {
        // another test's database may still be open
        ModuleDatabaseManager.closeDatabase();
        assertTrue(ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone(myPhone)
                .setDomain(DOMAIN).setUserId(myId).setDbPassword("db-secret").build()));
    }

    /** Connects to the XMPP server as IMService does, and waits until the login is done. */
    static void connect() throws Exception {
        if (connectedAsMe && ModuleIMManager.isLogin) {
            return;
        }
        if (ModuleIMManager.isLogin) {
            // another test's user is logged in
            ModuleIMManager.connectService.disConnect();
        }
        AtomicReference<Boolean> connected = new AtomicReference<>();
        ModuleIMManager.registerConnectListener(new IConnectListener() {
            @Override
            public void onConnected() {
                connected.set(true);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onDisconnectedWithException(Exception e) {
            }

            @Override
            public void onConflict() {
            }

            @Override
            public void handleServiceConfigChange(ServiceInfo serviceInfo) {
            }
        });
        ModuleIMManager.connectService.connect();
        await(() -> connected.get() != null, 30);
        connectedAsMe = true;
        // onConnected comes from inside the login call, which then still sets up the pings
        SystemClock.sleep(500);
    }

    /** Runs the main looper (where answers are posted) until the condition holds. */
    static void await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /** Runs an HTTP call of the network service and waits for its success. */
    static <T> T call(Consumer<IBaseNetworkCallback<T>> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new IBaseNetworkCallback<T>() {
            @Override
            public void onNetworkError(Exception e) {
                result.set(e);
            }

            @Override
            public void onResponseError(int errorCode) {
                result.set(new IllegalStateException("response error " + errorCode));
            }

            @Override
            public void onResonseSuccess(T data) {
                result.set(data == null ? "null" : data);
            }
        });
        await(() -> result.get() != null, 20);
        if (result.get() instanceof Exception) {
            throw new AssertionError(result.get());
        }
        @SuppressWarnings("unchecked")
        T data = "null".equals(result.get()) ? null : (T) result.get();
        return data;
    }

    /** The last recorded request for a screen, or null. */
    static Object[] lastScreen(String name) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i)[0].equals(name)) {
                return screens.get(i);
            }
        }
        return null;
    }

    private static final class RecordingViews extends IMViewTransferService {
        @Override
        public void transferToChatView(Activity activity, String userId, String userDomain, String messageId) {
            screens.add(new Object[]{"chat", userId, userDomain});
        }

        @Override
        public void transferToFriendInfoView(Activity activity, Bundle bundle) {
            screens.add(new Object[]{"friendInfo", bundle});
        }
    }
}
