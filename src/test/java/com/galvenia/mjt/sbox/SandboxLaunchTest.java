/*
 * Tests how a host launches the app through BlankActivity with an intent that carries the host's
 * package name and a JSON-encoded SBoxInfo holding the account and servers. UserTestWorld.setUp
 * supplies the Application and the key server and backend, and the login user is cleared so each
 * test starts logged out. One test follows a fresh launch: the host's info is stored, the user is
 * logged in, and the main screen starts, possibly later, so the test waits for it. The other
 * starts from a logged-in user, then runs InitService, which starts the notification service, and
 * SboxService, which opens the main screen.
 */
package com.galvenia.mjt.sbox;

import static com.galvenia.moduleuserui.UserTestWorld.PWD;
import static com.galvenia.moduleuserui.UserTestWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.sp.WzwSpUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.mjt.InitService;
import com.galvenia.mjt.notification.NotificationService;
import com.galvenia.mjt.view.main.MainActivity;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuserui.UserTestWorld;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sandbox host (its stand-in, registered at the app's start) launches the app and hands it
 * the account; the user-module world serves the key server and backend behind that account.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxLaunchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Keeps the Application returned by the world, so started activities and services are read
        // from the same one.
        app = UserTestWorld.setUp();
        ModuleUserManager.loginUser = null;
    }

    /** The sandbox's launch of the app, with the account and servers it hands over. */
    private Intent launch(String phone) {
        ISBoxFunctionService.SBoxInfo info = new ISBoxFunctionService.SBoxInfo();
        // defaultMjtUrl must be host and port joined by one colon: "h.example:8080" gives url
        // "h.example" and port 8080; with no colon server[1] throws, and a non-numeric port throws
        // NumberFormatException.
        String[] server = ChannelUtil.defaultMjtUrl.split(":");
        info.setUrl(server[0]);
        info.setPort(Integer.parseInt(server[1]));
        info.setPhone(phone);
        info.setPassword(PWD);
        info.setDomain(ChannelUtil.domain);
        info.setSignIp("sign.standin.example");
        info.setExchangeIp("exchange.standin.example");
        // The info goes over as a JSON string in the AIDL_DATA extra.
        return new Intent(app, BlankActivity.class)
                .putExtra("APP_PACKAGE_NAME", "com.galvenia.olymsanbox")
                .putExtra("AIDL_DATA", new Gson().toJson(info));
    }

    @Test
    public void theSandboxsLaunchStoresItsAccountLogsTheUserInAndOpensTheMainScreen() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Ann");

        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, launch(phone)).setup().get();
        // BlankActivity hands the work on and closes at once.
        assertTrue(blank.isFinishing());
        // The main screen is started asynchronously, so this waits until one has been started;
        // peek leaves it in the queue for the read below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals("com.galvenia.olymsanbox", WzwSpUtil.getInstanse().getBoxPackageName());
        assertEquals("sign.standin.example", WzwSpUtil.getInstanse().getSignIp());
        assertEquals("exchange.standin.example", WzwSpUtil.getInstanse().getExchangeServer());
        assertEquals(phone, ModuleUserManager.loginUser.getTelephone());
        Intent main = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check holds whether it names
        // MainActivity directly or reaches it by another route.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void initAndSboxServicesLoadTheHostsInfoAndAPendingLaunchOpensTheMainScreen() throws Exception {
        String phone = UserTestWorld.newPhone();
        UserTestWorld.registeredUser(phone, "Bo");
        LibrarySecurityEngineManager.updateUserConfig(phone, PWD, ChannelUtil.domain);
        UserTestWorld.loggedIn(phone);
        // the host got its account with a launch; the user already logged in is kept
        Robolectric.buildActivity(BlankActivity.class, launch(phone)).setup();
        // Clears the activities this launch started, so the read after SboxService sees only what
        // the service started.
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildService(InitService.class).create();
        // Creating InitService is what starts the notification service.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Only records a start request for the service; the service is built from that intent
        // below.
        SboxService.startSboxService(app, true);
        Intent start = shadowOf(app).getNextStartedService();
        // Builds the service from the recorded intent and runs onStartCommand with flags 0 and
        // start id 1, as the system would after the start request.
        Robolectric.buildService(SboxService.class, start).create().startCommand(0, 1);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
