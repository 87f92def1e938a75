/*
 * Pairs a BraceletStandIn with LeController, turns on SMS and call pushes in pushInfo, and calls
 * the SMS and phone-state receivers directly, checking the bytes the bracelet last received. A
 * second push waits until the bracelet answers the first, and with do-not-disturb covering the
 * current time the SMS is not written at all.
 */
package com.syveria.ble.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.syveria.ble.bluetooth.push.PhoneStateReceiver;
import com.syveria.ble.bluetooth.push.SmsBroadcastReceiver;
import com.syveria.ble.entity.PushInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/**
 * J15: an incoming SMS (then a ringing call) is pushed to the connected bracelet as PushInfo,
 * one push after the other; inside the do-not-disturb window nothing is pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletPushTest {
    /** An SMS-DELIVER from +31641600986, "How are you?". */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /**
     * Robolectric's Application, from which each receiver gets its context and the telephony
     * service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BraceletStandIn bracelet;

    @Before
    public void setUp() throws Exception {
        // The shared controller is prepared before the bracelet pairs with it.
        BraceletStandIn.prepareController();
        // Granted up front so the phone-state receiver may read the call state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fresh push setting per test, with SMS and call pushes turned on.
        LeController.INSTANCE.pushInfo = new PushInfoEntity();
        LeController.INSTANCE.pushInfo.setSms_switch("Y");
        LeController.INSTANCE.pushInfo.setPhone_switch("Y");
        bracelet = new BraceletStandIn("C0:11:22:33:44:99", "KEYBAND-05");
        // Leaves the bracelet connected and paired, so pushes are written to it.
        bracelet.connectAndPair();
    }

    @After
    public void tearDown() {
        // Resets the shared controller so the next test pairs from scratch.
        LeController.INSTANCE.sdkDestroy();
    }

    @Test
    public void smsThenCallArePushedOneAfterTheOther() {
        new SmsBroadcastReceiver().onReceive(app, sms());
        // The SMS push is written straight away.
        assertArrayEquals(new byte[]{0x30, 0x02, 0x01, 0x01, 0x34}, bracelet.lastWrite());

        // The shadow TelephonyManager reports ringing before the broadcast, so the receiver sees a
        // ringing call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        new PhoneStateReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // still waiting for the bracelet to take the SMS push
        assertArrayEquals(new byte[]{0x30, 0x02, 0x01, 0x01, 0x34}, bracelet.lastWrite());
        // The bracelet takes the SMS push, and the queued call push is written next.
        bracelet.answer(0x30, 0x00);
        assertArrayEquals(new byte[]{0x30, 0x02, 0x00, 0x01, 0x33}, bracelet.lastWrite());
    }

    @Test
    public void nothingIsPushedInsideTheDoNotDisturbWindow() {
        long now = System.currentTimeMillis();
        LeController.INSTANCE.pushInfo.setDnd_switch("Y");
        // The window runs from an hour before now to an hour after, formatted with hhmmFormat: at
        // 14:30 it spans 13:30 to 15:30, so the SMS arrives inside it.
        LeController.INSTANCE.pushInfo.setDnd_start(LeController.hhmmFormat.format(new Date(now - 3600_000L)));
        LeController.INSTANCE.pushInfo.setDnd_end(LeController.hhmmFormat.format(new Date(now + 3600_000L)));

        new SmsBroadcastReceiver().onReceive(app, sms());
        // The last write is still the pair-code response from pairing, so nothing was pushed.
        assertArrayEquals(TransUtil.ResponseWithPairCode(), bracelet.lastWrite());
    }

    /**
     * Turns the hex PDU into bytes two digits at a time, e.g. "F0" gives 240, kept as the byte
     * -16.
     */
    private static Intent sms() {
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The "pdus" extra holds an Object array of byte arrays, the shape an SMS_RECEIVED
        // broadcast carries.
        intent.putExtra("pdus", new Object[]{pdu});
        return intent;
    }
}
