/*
 * Runs ConfigNewBraceletService with BraceletStandIn bracelets and moves LeController.INSTANCE
 * forward step by step: advertising, processScanResults, link-up and the bracelet's answers. The
 * test is on the event bus and collects each BraceletConnectSuccessEvent result, idling the main
 * looper until one arrives. LeController is one shared instance, so setUp prepares it before the
 * service is built and tearDown destroys the service and the SDK after every test.
 */
package com.syveria.ble.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.moduleuserui.bracelet.ConfigNewBraceletService;
import com.galvenia.moduleuserui.bracelet.event.BraceletConnectSuccessEvent;
import com.galvenia.moduleuserui.sp.ModuleUserUIAppSpUtil;
import com.syveria.ble.util.Tools;
import com.velrolor.SecurityEngine;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J14: the new-bracelet service finds an unbound bracelet, connects and pairs it (the wearer taps
 * it), and after CONNECTED the key check passes.
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletBindingTest {
    /**
     * Copy-on-write, so the event handler can add outcomes while the wait loop reads the list.
     */
    private final List<Boolean> outcomes = new CopyOnWriteArrayList<>();
    private ServiceController<ConfigNewBraceletService> service;

    @Subscribe
    public void onOutcome(BraceletConnectSuccessEvent event) {
        outcomes.add(event.isSuccess());
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibraryCommonManager.appContext = app;
        Applog.init(null);
        SecurityEngine.Init(app.getFilesDir().getPath());
        // The controller is prepared before the service is created, and the app context, log and
        // security engine before that.
        BraceletStandIn.prepareController();
        // Registered before the service starts, so no outcome is posted while nobody listens.
        EventBusUtil.register(this);
    }

    @After
    public void tearDown() {
        EventBusUtil.unregister(this);
        if (service != null) {
            // The service goes first, then sdkDestroy resets the shared controller for the next
            // test.
            service.destroy();
        }
        LeController.INSTANCE.sdkDestroy();
    }

    @Test
    public void unboundBraceletIsPairedAndItsKeyChecked() throws Exception {
        BraceletStandIn bracelet = new BraceletStandIn("C0:11:22:33:44:55", "KEYBAND-01");
        service = Robolectric.buildService(ConfigNewBraceletService.class).create().startCommand(0, 1);
        // Starting the service initializes the controller.
        assertTrue(LeController.INSTANCE.isInitialized());

        bracelet.advertise(0x0A, 0);
        // Scan results are handled only when processScanResults is called, so the test decides
        // when the bracelet is seen.
        LeController.INSTANCE.processScanResults();
        bracelet.linkUp();
        // After link-up the phone writes the pair code built from the three bytes of the
        // controller's random number.
        assertArrayEquals(TransUtil.SendPairCode(Tools.get3Byte(LeController.INSTANCE.randomInt)), bracelet.lastWrite());

        bracelet.answer(0x01, 0x01); // double-tap me
        bracelet.answer(0x01, 0x02); // tapped: bound
        // Once bound, the phone answers with the pair-code response.
        assertArrayEquals(TransUtil.ResponseWithPairCode(), bracelet.lastWrite());
        assertTrue(LeController.INSTANCE.connectState);

        // Up to 500 rounds of idling plus 10 ms sleep, about 5 seconds, before the assert fails.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of(true), outcomes);
        assertEquals("KEYBAND-01", ModuleUserUIAppSpUtil.getInstanse().getBoundBraceletId());
        // The controller keeps the connected bracelet's address as the current MAC.
        assertEquals(bracelet.device.getAddress(), LeController.INSTANCE.macCurrent);
    }

    @Test
    public void theConnectedBraceletIsSavedWhenAnotherIsReportedAfterIt() throws Exception {
        BraceletStandIn bracelet = new BraceletStandIn("C0:11:22:33:44:55", "KEYBAND-01");
        BraceletStandIn other = new BraceletStandIn("C0:11:22:33:44:66", "KEYBAND-02");
        service = Robolectric.buildService(ConfigNewBraceletService.class).create().startCommand(0, 1);

        bracelet.advertise(0x0A, 0);
        // A second bracelet advertises too, with a different first value and a non-zero second
        // one.
        other.advertise(0x1A, 0x123456); // bound to another phone
        LeController.INSTANCE.processScanResults();
        LeController.INSTANCE.processScanResults(); // reported before the first report is handled
        bracelet.linkUp();
        bracelet.answer(0x01, 0x02); // tapped: bound

        // Waits for a true outcome, not just any, since an outcome from the other bracelet may
        // come first.
        for (int i = 0; i < 500 && !outcomes.contains(true); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(outcomes.contains(true));
        // The saved id is the connected bracelet's, not the one reported after it.
        assertEquals("KEYBAND-01", ModuleUserUIAppSpUtil.getInstanse().getBoundBraceletId());
    }
}
