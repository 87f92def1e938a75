package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.NtlsStatusEvent;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.UserTestWorld;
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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Test
    public void theWorkbenchTabOpensTheHostsHomeFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View workbench = main.findViewById(R.id.main_tab_workbench);
        assertTrue(workbench.isShown());

        workbench.performClick();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("workbench");
        // the host's home is a plain fragment with no view of its own
        assertEquals(Fragment.class, home.getClass());
        assertTrue(home.isAdded());
        assertFalse(home.isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialer").isHidden());
    }

    @Test
    public void withNtlsUpTheMarketTokenIsAskedForAndTheUpdateCheckRuns() {
        ISBoxFunctionService host = FunctionServiceManager.sBoxFunctionService;
        // the sandbox's launch told the host that the user is logged in
        host.setMjtLoginState(true, false);
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(0);
        List<String> asked = new ArrayList<>();
        FunctionServiceManager.resgistersBoxFunctionService((ISBoxFunctionService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISBoxFunctionService.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    return method.invoke(host, args);
                }));
        Robolectric.buildActivity(MainActivity.class).setup();
        asked.clear();

        NtlsStatusEvent up = new NtlsStatusEvent();
        up.ntlsStatus = true;
        EventBusUtil.post(up);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("getMarketToken", "checkUpdate"), asked);
    }
}
