/*
 * Drives the LeController singleton against BraceletStandIn under Robolectric. setUp resets and
 * reinitialises the controller and registers a fresh Recorder; tearDown removes the Recorder and
 * destroys the controller, so no state carries over between tests. The tests cover a framed
 * secure-element exchange, a request that is never acknowledged, a bound bracelet refusing a
 * reconnect code, and how scan reports are classed by bind byte and pass code. Result turns the
 * controller's callback into a future with a bounded wait.
 */
package com.syveria.ble.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syveria.ble.bluetooth.impl.ConnState;
import com.syveria.ble.bluetooth.impl.ScanType;
import com.syveria.ble.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The bracelet controller against the stand-in bracelet: the secure-element channel, reconnecting
 * a bound bracelet, and how scan results are told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class LeControllerTest {
    /**
     * JUnit makes a new test instance for each test, so each test records into an empty Recorder.
     */
    private final BraceletStandIn.Recorder recorder = new BraceletStandIn.Recorder();

    @Before
    public void setUp() {
        BraceletStandIn.prepareController();
        // The listener is set only after prepareController, which destroys and reinitialises the
        // controller.
        LeController.INSTANCE.setOnGattLeListener(recorder);
    }

    @After
    public void tearDown() {
        LeController.INSTANCE.setOnGattLeListener(null);
        LeController.INSTANCE.sdkDestroy();
    }

    @Test
    public void apduGoesOutInAcknowledgedFramesAndTheAnswerIsMerged() throws Exception {
        BraceletStandIn bracelet = new BraceletStandIn("C0:11:22:33:44:66", "KEYBAND-02");
        bracelet.connectAndPair();
        byte[] atr = {0x3B, 0x02, 0x14, 0x50};

        Result power = new Result();
        LeController.INSTANCE.smartCardPowerOn(power);
        assertArrayEquals(new byte[0], bracelet.serveApdu(102, atr));
        assertArrayEquals(atr, power.get());
        assertTrue(LeController.INSTANCE.poweredOn);

        // 20 bytes: 13 in frame 0x20, 7 in frame 0x21; the 30-byte answer comes the same way
        byte[] apdu = new byte[20];
        byte[] answer = new byte[30];
        for (int i = 0; i < answer.length; i++) {
            // The answer bytes 0xA0 to 0xBD are all distinct, so a misplaced or repeated byte in
            // the merge fails the comparison.
            answer[i] = (byte) (0xA0 + i);
        }
        apdu[1] = (byte) 0xA4;
        Result exchange = new Result();
        LeController.INSTANCE.sendApdu(apdu, exchange);
        // serveApdu returns the request bytes reassembled from both frames, so this check shows
        // the split lost nothing. The answer goes back as two frames of 13 and 17 bytes.
        assertArrayEquals(apdu, bracelet.serveApdu(106, answer));
        assertArrayEquals(answer, exchange.get());
        // requestFrames still holds the two frames the 20-byte request was cut into.
        assertEquals(2, LeController.INSTANCE.requestFrames.size());
    }

    @Test
    public void unacknowledgedFrameIsResentThenTheExchangeFails() throws Exception {
        BraceletStandIn bracelet = new BraceletStandIn("C0:11:22:33:44:77", "KEYBAND-03");
        bracelet.connectAndPair();
        Result exchange = new Result();
        // Five bytes fit in one frame, so the header byte is 0x10: one frame, index 0.
        LeController.INSTANCE.sendApdu(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08}, exchange);

        byte[] frame = bracelet.awaitNewWrite();
        assertEquals(0x10, frame[0]);
        try {
            // CompletableFuture.get wraps the onError exception in an ExecutionException.
            // Result.get waits at most ten seconds, so the controller's resends and timeout must
            // finish within that time.
            exchange.get();
            throw new AssertionError("no failure");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
    }

    @Test
    public void boundBraceletGetsReconnectCodeAndARefusalEndsTheLink() throws Exception {
        BraceletStandIn bracelet = new BraceletStandIn("C0:11:22:33:44:88", "KEYBAND-04");
        // Advertising the controller's own randomInt with bind byte 0x1A makes this a bound
        // bracelet with the matching code, which the controller reports as RECONNECT_NORMAL.
        int code = LeController.INSTANCE.randomInt;
        bracelet.advertise(0x1A, code);
        LeController.INSTANCE.processScanResults();
        assertEquals(List.of(ScanType.RECONNECT_NORMAL), recorder.scans);

        LeController.INSTANCE.connectLeDevice(bracelet.device);
        bracelet.linkUp();
        // Once the link is up, the app's first write is the reconnect command, carrying the code
        // as three bytes.
        assertArrayEquals(TransUtil.SendReconnect(Tools.get3Byte(code)), bracelet.lastWrite());
        // Command 0x04 with data 0x04 is the bracelet's refusal. The controller then reports
        // CONNECTING_UNPAIR as its last state, clears connectState and closes the gatt.
        bracelet.answer(0x04, 0x04);

        assertEquals(ConnState.CONNECTING_UNPAIR, recorder.states.get(recorder.states.size() - 1));
        assertFalse(LeController.INSTANCE.connectState);
        assertFalse(bracelet.connected());
    }

    @Test
    public void scanResultsTellTheBraceletsApart() {
        int code = LeController.INSTANCE.randomInt;
        new BraceletStandIn("C0:00:00:00:00:01", "A").advertise(0x0A, 0);
        // The pass code is 1 or 2, whichever differs from the controller's code, so B is bound but
        // never with our code.
        new BraceletStandIn("C0:00:00:00:00:02", "B").advertise(0x1A, code == 1 ? 2 : 1);
        // one report per scan cycle, each bracelet once
        for (int i = 0; i < 3; i++) {
            LeController.INSTANCE.processScanResults();
        }
        // Sorted so the check does not depend on the order of the two reports.
        assertEquals(Arrays.asList(ScanType.CONNECT, ScanType.EXTRA_2), sorted(recorder.scans));

        // looking for the bound bracelet: an unbound one was unbound, one bound elsewhere is not ours
        recorder.scans.clear();
        LeController.INSTANCE.setReConnFlag(true);
        // Clearing the controller's static deviceList drops A and B, so C and D are reported
        // afresh.
        LeController.deviceList.clear();
        new BraceletStandIn("C0:00:00:00:00:03", "C").advertise(0x0A, 0);
        new BraceletStandIn("C0:00:00:00:00:04", "D").advertise(0x1A, code == 1 ? 2 : 1);
        LeController.INSTANCE.processScanResults();
        LeController.INSTANCE.processScanResults();
        assertEquals(Arrays.asList(ScanType.EXTRA_1, ScanType.EXTRA_3), sorted(recorder.scans));
    }

    private static List<ScanType> sorted(List<ScanType> scans) {
        ScanType[] array = scans.toArray(new ScanType[0]);
        Arrays.sort(array);
        return Arrays.asList(array);
    }

    /**
     * A QuinticCallback as a future.
     */
    private static final class Result extends CompletableFuture<byte[]> implements LeController.QuinticCallback<byte[]> {
        @Override
        public void onError(Exception e) {
            // completeExceptionally rejects null, so a null error becomes an
            // IllegalStateException.
            completeExceptionally(e != null ? e : new IllegalStateException("not connected"));
        }

        @Override
        public void onComplete(byte[] bytes) {
            complete(bytes);
        }

        @Override
        public void onProgress(int value) {
        }

        @Override
        public byte[] get() throws InterruptedException, java.util.concurrent.ExecutionException {
            try {
                // Bounded to ten seconds, so a missing callback fails the test with "no result"
                // instead of hanging it. A failure the controller reports still comes out as an
                // ExecutionException.
                return super.get(10, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                throw new AssertionError("no result");
            }
        }
    }
}
