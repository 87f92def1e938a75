package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.others.SplashActivity;
import com.galvenia.mjt.view.settings.SettingsActivity;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.login.LoginActivity;
import com.galvenia.moduleuserui.mine.MineFragment;
import com.galvenia.moduleuserui.service.UserViewTransferService;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen of a logged-in user: its tab bar switches the fragments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE})
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // what the Application does at start, once per process
        AppManager.init(RuntimeEnvironment.getApplication());
        UserTestWorld.setUp();
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        // the sandbox's login hands the engine the account first (BlankActivity)
        LibrarySecurityEngineManager.updateUserConfig(phone, UserTestWorld.PWD, ChannelUtil.domain);
        UserTestWorld.loggedIn(phone);
        // the world records the user module's screens; the main screen needs its real tab
        ModuleUserUIManager.userViewTransferService = new UserViewTransferService();
    }

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
    }

    @Test
    public void afterLogoutFromSettingsAColdStartOpensTheLoginScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        lastStarted();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_settings_logout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_logout).performClick();
        assertEquals(LoginActivity.class.getName(), lastStarted());

        // a cold start: the user module reads the stored user again, then the launcher opens
        ModuleUserManager.loginUser = null;
        ModuleUserManager.updateLoginUser();
        FullAppSpUtil.getInstanse().setFirstStart(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), lastStarted());
    }

    private static String lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last.getComponent().getClassName();
    }

    @Test
    public void theDialerComesFirstAndEachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment dialer = main.getSupportFragmentManager().findFragmentByTag("dialer");
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_dial)).isChecked());
        assertTrue(dialer.isVisible());

        main.findViewById(R.id.main_tab_mine).performClick();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(mine instanceof MineFragment);
        assertTrue(mine.isVisible());
        assertTrue(dialer.isHidden());
        assertFalse(((RadioButton) main.findViewById(R.id.main_tab_dial)).isChecked());

        main.findViewById(R.id.main_tab_dial).performClick();
        assertTrue(dialer.isVisible());
        assertTrue(mine.isHidden());
    }
}
