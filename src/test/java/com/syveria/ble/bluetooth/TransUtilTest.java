package com.syveria.ble.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BLE key device's command frames: command, sub-command, data, then a signed-byte checksum. */
@RunWith(RobolectricTestRunner.class)
public class TransUtilTest {

    @Test
    public void framesCarryCommandDataAndChecksumOnSdk35() {
        assertEquals(35, Build.VERSION.SDK_INT);
        assertArrayEquals(new byte[]{0x16, 0x01, 0x01, 0x18}, TransUtil.SendAntiLost((byte) 1));
        // no data: the checksum is command + sub-command
        assertArrayEquals(new byte[]{0x02, 0x00, 0x02}, TransUtil.ResponseWithPairCode());
        assertArrayEquals(new byte[]{(byte) 0x80, 0x00, (byte) 0x80}, TransUtil.DISCONNECT());
        // data bytes add as signed values and the sum keeps its low 8 bits
        assertEquals(0x56, TransUtil.calcuCheckSum(0x50, 0x06, new byte[]{0x10, (byte) 0xF0}));
        assertEquals(9, TransUtil.SendSyncTime().length);
    }
}
