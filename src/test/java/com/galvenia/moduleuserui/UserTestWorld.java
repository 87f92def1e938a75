package com.galvenia.moduleuserui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarycommonui.uirouter.IAppViewTransferService;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.config.NetworkCommonConfig;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.librarysecurityengine.config.SecurityEngineCommonConfig;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.ILoginCallback;
import com.galvenia.moduleuserui.service.UserViewTransferService;
import com.galvenia.testsupport.ChannelStandIns;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;
import standin.keyserver.KeyServer;

/**
 * What the user-module tests run against: the key server and backend stand-ins where the shipped
 * channel values send the app (ChannelStandIns), the configs AppManager sets at start, and the
 * user UI module initialised. Navigation is recorded: the app shell's
 * transfer service is a recorder, and the user module's transfer service hands each screen's
 * path and bundle to {@link #screens} (ARouter's route tables are not scanned under
 * Robolectric), so a test starts the next screen with that bundle.
 */
public final class UserTestWorld {

    public static final String DOMAIN = "standin.example";
    public static final String PWD = "Secret#2024";

    public static BackendStandIn backend;
    public static KeyServer keyServer;
    private static int nextPhone = 1000;

    /** Screens the app shell was asked for ("main", "settings", ...). */
    public static final List<String> appViews = new ArrayList<>();
    /** Screens of this module that were asked for, as path and bundle. */
    public static final List<Object[]> screens = new ArrayList<>();

    private UserTestWorld() {
    }

    public static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the libraries keep the Application in statics, which outlive a Robolectric test
        LibraryCommonManager.appContext = app;
        backend = ChannelStandIns.start(DOMAIN);
        keyServer = KeyServer.running();

        // the common configs AppManager sets at start
        LibrarySecurityEngineManager.initLibrary(app);
        LibrarySecurityEngineManager.commonConfig = new SecurityEngineCommonConfig.Build().setOpenLog(false)
                .setLogPath(null).setCAName(null).setUseCA(true).build();
        LibraryNetworkManager.commonConfig = new NetworkCommonConfig.Build().setUserCA(false).build();
        ChannelUtil.action_area_code = true;
        ChannelUtil.action_gesture = false;
        UserSpUtil.getInstanse().setLogout(false);
        NetworkUserSpUtil.getInstanse().setUserid("");

        ModuleUserUIManager.initModule(app);
        ModuleUserUIManager.currentArea = ModuleUserUIManager.areaCodes.get(0);
        ModuleUserUIManager.userViewTransferService = new RecordingUserViews();
        UIRouterManager.appViewTransferService = new RecordingAppViews();
        UIRouterManager.appLockViewTransferService = null;
        appViews.clear();
        screens.clear();
        return app;
    }

    public static String newPhone() {
        return "1370013" + (nextPhone++);
    }

    /** A user who registered before: enrolled at the key server and known to the backend. */
    public static String registeredUser(String phone, String nickname) throws Exception {
        LibrarySecurityEngineManager.updateServerConfig(0, keyServer.host(), ":" + keyServer.port());
        EngineUtils engine = EngineUtils.getInstance();
        assertTrue(engine.initSecurityEngine());
        engine.getVerifyCode(phone, PWD);
        engine.activeMobileIdAndDownloadKey(phone, PWD, keyServer.smsCode(phone));
        return backend.state().addUser(phone, nickname, DOMAIN);
    }

    /** Stores the channel's server address as the login flow does before its server calls. */
    public static void storeServerAddress() {
        NetworkUserSpUtil.getInstanse().setUserIP(backend.host());
        NetworkUserSpUtil.getInstanse().setUserPort(":" + backend.port());
        LibraryNetworkManager.updateServerConfig();
    }

    /** Logs in as a registered user through the sandbox login, which needs no SMS code. */
    public static void loggedIn(String phone) throws Exception {
        final boolean[] done = new boolean[2];
        ModuleUserManager.userService.loginWithoutSecurity(backend.host(), String.valueOf(backend.port()),
                "0086", phone, PWD, new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onLoginFail() {
                        done[1] = true;
                    }
                });
        await(() -> done[0] || done[1]);
        assertTrue("login of " + phone, done[0]);
    }

    /** Runs the main looper (where the answers are posted) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The bundle the last request for path carried, or null when path was not asked for. */
    public static Bundle lastScreen(String path) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i)[0].equals(path)) {
                Bundle bundle = (Bundle) screens.get(i)[1];
                return bundle != null ? bundle : new Bundle();
            }
        }
        return null;
    }

    private static final class RecordingUserViews extends UserViewTransferService {
        private void record(String path, Bundle bundle) {
            screens.add(new Object[]{path, bundle});
        }

        @Override
        public void transferToLoginView(Activity activity) {
            record(LOGIN_VIEW_PATH, null);
        }

        @Override
        public void transferToRegsiterView(Activity activity, Bundle bundle) {
            record(REGISTER_VIEW_PATH, bundle);
        }

        @Override
        public void transferToCodeView(Activity activity, Bundle bundle) {
            record(CODE_VIEW_PATH, bundle);
        }

        @Override
        public void transferToForgotPasswordView(Activity activity) {
            record(FORGOTPASSWORD_VIEW_PATH, null);
        }

        @Override
        public void transferToInfoView(Activity activity) {
            record(INFO_VIEW_PATH, null);
        }

        @Override
        public BaseFragment getMineFragment() {
            record(MINE_FRAGMENT_PATH, null);
            return null;
        }

        @Override
        public void transferToKeepLiveWebGuideView(Activity activity) {
            record(KEEP_LIVE_WEB_PATH, null);
        }

        @Override
        public void transferToKeepLiveFloatView(Activity activity, Bundle bundle) {
            record(KEEP_LIVE_FLOAT_PATH, bundle);
        }

        @Override
        public void transferToKeepLiveSettingsView(Activity activity) {
            record(KEEP_LIVE_SETTINGS_PATH, null);
        }

        @Override
        public void transferSXConfigServiceView(Activity activity) {
            record(SX_CONFIG_SERVICE_PATH, null);
        }
    }

    private static final class RecordingAppViews implements IAppViewTransferService {
        @Override
        public void transferToMainView(Activity from) {
            appViews.add("main");
        }

        @Override
        public void transferToMainForChat(Activity from, String target, String targetName, String nickname) {
            appViews.add("chat");
        }

        @Override
        public void transferToSettingsView(Activity from) {
            appViews.add("settings");
        }

        @Override
        public void transferToSplashView(Activity from) {
            appViews.add("splash");
        }

        @Override
        public PendingIntent getToMainForChatIntent(Context context, String target, String targetName) {
            return null;
        }
    }
}
