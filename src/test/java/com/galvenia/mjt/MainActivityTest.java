/*
 * Exercises the main screen of a logged-in user under Robolectric. setUp runs the app's start,
 * brings up the user-module world with a registered, engine-configured and logged-in user, and
 * restores the real user-screen service so the main screen builds its real tab. Each test opens a
 * MainActivity through open(), which records the controller so tearDown can destroy it and take it
 * off the event bus. Tests act through clicks, delivered intents, broadcasts and posted events,
 * then read the result from Robolectric's records of started activities, broadcasts, dialogs,
 * notifications and logs. ARouter is reset after each test so its routes don't carry into the next
 * one.
 */
package com.galvenia.mjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.NtlsStatusEvent;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.notification.NotificationShow;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.mjt.view.others.SplashActivity;
import com.galvenia.mjt.view.settings.SettingsActivity;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.UserTestWorld;
import com.galvenia.moduleuserui.login.LoginActivity;
import com.galvenia.moduleuserui.mine.MineFragment;
import com.galvenia.moduleuserui.service.UserViewTransferService;
import com.galvenia.testsupport.ARouterTestSupport;
import com.galvenia.testsupport.ShadowARouterClassUtils;
import com.tencent.stat.StatConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen of a logged-in user: its tab bar, the notification's taps, the app-icon badge, the host's workbench. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowARouterClassUtils.class, ShadowUMConfigure.class, ShadowPushAgent.class},
        instrumentedPackages = {ShadowARouterClassUtils.INSTRUMENTED_PACKAGE, ShadowUMConfigure.INSTRUMENTED_PACKAGE})
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // what the Application does at start, once per process
        AppManager.init(RuntimeEnvironment.getApplication());
        // The world has to be up before a phone is taken and a user is registered and logged in
        // against it below.
        UserTestWorld.setUp();
        ARouterTestSupport.init(RuntimeEnvironment.getApplication());
        // Each test registers and logs in its own user from this phone, so tests don't share one
        // account.
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");
        // the sandbox's login hands the engine the account first (BlankActivity)
        LibrarySecurityEngineManager.updateUserConfig(phone, UserTestWorld.PWD, ChannelUtil.domain);
        UserTestWorld.loggedIn(phone);
        // the world records the user module's screens; the main screen needs its real tab
        ModuleUserUIManager.userViewTransferService = new UserViewTransferService();
    }

    // Destroying runs each screen's own close path, which is what takes it off the event bus; a
    // screen left registered would still receive events posted by a later test.
    @After
    public void tearDown() {
        // the main screens leave the event bus, as when they close
        for (ActivityController<MainActivity> controller : opened) {
            controller.destroy();
        }
        ARouterTestSupport.reset();
    }

    // Every MainActivity built by open() in this test, in order; JUnit makes a new instance per
    // test, so the list starts empty each time.
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private ActivityController<MainActivity> open() {
        // setup() drives the activity through create, start, resume and visible, so its views and
        // fragments exist when the test reads them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller;
    }

    @Test
    public void afterLogoutFromSettingsAColdStartOpensTheLoginScreen() {
        open();
        // Runs the work the main screen posted to the main thread while starting, so its effects
        // are in place before the settings screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the queue of started activities, so the assertion after logout sees only what the
        // logout itself started.
        lastStarted();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_settings_logout).performClick();
        // The logout confirmation is a popup window, not a dialog; its confirm button is what logs
        // out.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_logout).performClick();
        assertEquals(LoginActivity.class.getName(), lastStarted());

        // a cold start: the user module reads the stored user again, then the launcher opens
        ModuleUserManager.loginUser = null;
        // Clearing the in-memory user and reading it back from storage stands for a new process;
        // if logout had left the stored user in place, loginUser would come back and the launcher
        // would open the main screen.
        ModuleUserManager.updateLoginUser();
        // Without this the launcher would open the guide instead of deciding by login state.
        FullAppSpUtil.getInstanse().setFirstStart(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts its next activity during setup, so the queue already holds it
        // here.
        assertEquals(LoginActivity.class.getName(), lastStarted());
    }

    // Returns the class name of the last activity started since the queue was last drained, and
    // empties the queue. At least one activity must have been started, or last stays null and the
    // return throws. Example: a permission request followed by the login screen yields the login
    // class name.
    private static String lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        // a permission request names no class, only its action
        return last.getComponent() != null ? last.getComponent().getClassName() : last.getAction();
    }

    @Test
    public void theDialerComesFirstAndEachTabShowsItsFragment() {
        MainActivity main = open().get();
        // Tabs are found by fragment tag: "dialer" for the dial tab and "me" for the mine tab.
        Fragment dialer = main.getSupportFragmentManager().findFragmentByTag("dialer");
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_dial)).isChecked());
        assertTrue(dialer.isVisible());

        main.findViewById(R.id.main_tab_mine).performClick();
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("me");
        assertTrue(mine instanceof MineFragment);
        assertTrue(mine.isVisible());
        // Switching tabs hides the dialer fragment rather than removing it, so the same instance
        // can be shown again.
        assertTrue(dialer.isHidden());
        assertFalse(((RadioButton) main.findViewById(R.id.main_tab_dial)).isChecked());

        // The same dialer instance becomes visible again, and the mine fragment is hidden, not
        // dropped.
        main.findViewById(R.id.main_tab_dial).performClick();
        assertTrue(dialer.isVisible());
        assertTrue(mine.isHidden());
    }

    @Test
    public void aNotificationTapOpensTheTabItNames() {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        // Leaves the default dial tab first, so the later switch to the dial tab after the missed
        // call is a real change.
        main.findViewById(R.id.main_tab_mine).performClick();
        // The notifications are built on a service created by Robolectric, the way the app's
        // notification service would own them.
        NotificationShow show = new NotificationShow(Robolectric.buildService(NotificationService.class).get());
        show.showNotification();
        // a message arrives, then the status row is redrawn
        show.updateXmppContentNotification(null, "Bob: hi");
        show.updateXmppNotification(1);
        // Delivers the notification's content intent to the running screen, as a tap would with an
        // activity already open.
        controller.newIntent(tapIntent());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_message)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("message").isVisible());

        ContentValues missed = new ContentValues();
        missed.put("number", "13700000000");
        // tapIntent reads the first notification posted, so this check passes only if that entry
        // now carries an intent naming the dial tab.
        show.updateMissCallNotification(missed);
        controller.newIntent(tapIntent());
        assertTrue(((RadioButton) main.findViewById(R.id.main_tab_dial)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialer").isVisible());
    }

    private static Intent tapIntent() {
        // Reads the intent saved inside the first notification's PendingIntent. It needs at least
        // one posted notification, or get(0) throws.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void aKeyDeletedInAnotherAppRaisesTheKeyDeletedDialog() {
        ActivityController<MainActivity> controller = open();
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the broadcast to the app's package means only the app's own receivers get it.
        app.sendBroadcast(new Intent("com.galvenia.mjt.keychange").setPackage(app.getPackageName())
                .putExtra("key_event", 0x64));
        // Broadcasts reach their receivers through the main looper, so nothing is started until it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent raised = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galvenia.mjt.mainui", raised.getAction());
        // MainActivity is singleTask: the running one gets the intent
        controller.newIntent(raised);
        // The screen answers the key-deleted intent with a dialog whose text is the exit-app
        // message.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.key_deleted_exit_app),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void theBadgeNamesTheLauncherWithTheUnreadCount() {
        Friend bob = new Friend();
        bob.setUserId("bob");
        bob.setDomain(UserTestWorld.DOMAIN);
        // The friend and its unread message are stored before the screen opens, so the count it
        // reports at start is 1.
        FriendDao.getInstance().createOrUpdateFriend(bob);
        FriendDao.getInstance().markUserMessageUnRead("bob", UserTestWorld.DOMAIN);
        open();
        Intent badge = null;
        // Keeps the last unread-count broadcast, so if several were sent the latest count is the
        // one checked; if none was sent, badge stays null and the next line throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sprd.action.UNREAD_CHANGED".equals(sent.getAction())) badge = sent;
        }
        assertEquals(1, badge.getIntExtra("com.sprd.intent.extra.UNREAD_NUMBER", -1));
        // The component is in the short flattened form, package slash class relative to the
        // package, and names the launcher screen, not MainActivity.
        assertEquals("com.galvenia.mjt/.view.others.SplashActivity",
                badge.getStringExtra("com.sprd.intent.extra.UNREAD_COMPONENT"));
    }

    @Test
    public void aClickOnTheDialerTabIsTracked() {
        MainActivity main = open().get();
        // A click on an already-checked radio button changes nothing, so the dial tab is left
        // first to make the next click a real switch.
        main.findViewById(R.id.main_tab_mine).performClick();
        // With debug on, the statistics library writes each tracked event to the log.
        StatConfig.setDebugEnable(true);
        // Clears earlier log entries, so only entries from the click below are searched.
        ShadowLog.clear();
        main.findViewById(R.id.main_tab_dial).performClick();
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(log -> log.msg.endsWith(": mihua_click")));
    }

    @Test
    public void theWorkbenchTabOpensTheHostsHomeFragment() {
        MainActivity main = open().get();
        View workbench = main.findViewById(R.id.main_tab_workbench);
        // isShown is true only when the tab and all of its parents are visible.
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
        // Resets the stored date of the last version check, so the update check is not held back
        // by an earlier run.
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(0);
        List<String> asked = new ArrayList<>();
        // Puts a proxy in front of the real host that records each method name and forwards the
        // call unchanged; a failure thrown by the host comes back wrapped in
        // InvocationTargetException.
        FunctionServiceManager.resgistersBoxFunctionService((ISBoxFunctionService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISBoxFunctionService.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    return method.invoke(host, args);
                }));
        open();
        // Drops the calls made while the screen opened, so only calls caused by the event are
        // compared.
        asked.clear();

        NtlsStatusEvent up = new NtlsStatusEvent();
        up.ntlsStatus = true;
        EventBusUtil.post(up);
        // The event is handled on the main thread, so the calls happen only after the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        // Equality on the list checks both the order of the two calls and that no other host
        // method was called.
        assertEquals(Arrays.asList("getMarketToken", "checkUpdate"), asked);
    }
}
