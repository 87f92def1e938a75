package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The program's start: the app manager (which MjtApplication runs first) sets up every module and
 * their screens. The app manager's package is instrumented only to give this test a sandbox of its
 * own, so the start seen here is this test's and not one that a test before it left behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE,
                "com.galvenia.mjt.appmanager"})
public class AppStartTest {

    @After
    public void tearDown() {
        ARouterTestSupport.reset();
    }

    @Test
    public void theStartWiresTheModulesAndTheirScreens() {
        AppManager.init(RuntimeEnvironment.getApplication());

        assertTrue(AppManager.isInit);
        assertSame(AppManager.appViewTransferService, UIRouterManager.appViewTransferService);
        assertNotNull(UIRouterManager.userViewTransferService);
        assertNotNull(UIRouterManager.appLockViewTransferService);
        assertNotNull(UIRouterManager.sipViewTransferService);
        assertNotNull(UIRouterManager.iimViewTransferService);
        assertNotNull(UIRouterManager.iSmsViewTransferService);
        assertNotNull(ModuleMtaManager.msgMethodImpl);
        // ARouter was started and found the app's own screens through their root table
        Postcard main = ARouter.getInstance().build("/app/main/");
        LogisticsCenter.completion(main);
        assertEquals(MainActivity.class, main.getDestination());
    }
}
