/*
 * Checks where SplashActivity sends the user: the guide on a first start, the login screen with no
 * user, and the main screen or the gesture check for a logged-in user, depending on the
 * gesture-lock setting. Each launch builds the splash screen, checks it has finished, and returns
 * the next started activity. setUp resets the static login user, the first-start flag and the
 * gesture-lock flag, because these outlive a test; tearDown clears the user again.
 */
package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.others.GuideActivity;
import com.galvenia.mjt.view.others.SplashActivity;
import com.galvenia.moduleapplock.gesture.GestureActivity;
import com.galvenia.moduleapplock.sp.AppLockAppSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.login.LoginActivity;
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

/** The launcher screen sends the user on and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE})
public class SplashActivityTest {

    @Before
    public void setUp() {
        // what the Application does at start, once per process
        AppManager.init(RuntimeEnvironment.getApplication());
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        // other tests may have put a recorder here
        ModuleUserUIManager.userViewTransferService = new UserViewTransferService();
        // Every test starts logged out unless it sets a user itself.
        ModuleUserManager.loginUser = null;
        // the preference singletons outlive a test
        FullAppSpUtil.getInstanse().setFirstStart(true);
        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(false);
    }

    @After
    public void tearDown() {
        ModuleUserManager.loginUser = null;
        ARouterTestSupport.reset();
    }

    /** Starts the launcher screen; the screen it opened. */
    private static Intent launch() {
        // The splash screen decides and starts its target during setup, so it has already finished
        // here; if nothing was started, launch returns null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theFirstStartShowsTheGuide() {
        // Here the first-start flag is on and no user is logged in.
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withoutALoggedInUserTheLoginScreenOpens() {
        FullAppSpUtil.getInstanse().setFirstStart(false);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserGetsTheMainScreenOrFirstTheGestureCheck() {
        FullAppSpUtil.getInstanse().setFirstStart(false);
        User user = new User();
        user.setUserId("10001");
        user.setTelephone("13800000001");
        // Setting the static user directly is enough for the launcher to treat the user as logged
        // in.
        ModuleUserManager.loginUser = user;
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        AppLockAppSpUtil.getInstanse().setApplockGestureEnable(true);
        // getNextStartedActivity removed the first launch's intent, so this second launch returns
        // only its own.
        Intent check = launch();
        assertEquals(GestureActivity.class.getName(), check.getComponent().getClassName());
        // The gesture screen is told, through its type extra, that it is checking the user before
        // the main screen.
        assertEquals(GestureActivity.TYPE_MAIN_CHECK, check.getIntExtra(GestureActivity.KEY_TYPE, -1));
    }
}
