/*
 * Checks Tools.isDND(start, end, now) on "HH:mm" times: the start counts as inside and the end as
 * outside. A start later than the end wraps past midnight, and equal bounds or an empty start give
 * false.
 */
package com.syveria.ble.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The do-not-disturb window of the bracelet pushes. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void windowAcrossMidnightHoldsLateEveningAndEarlyMorning() {
        assertTrue(Tools.isDND("23:00", "08:00", "23:00"));
        assertTrue(Tools.isDND("23:00", "08:00", "00:30"));
        assertTrue(Tools.isDND("23:00", "08:00", "07:59"));
        // Eight o'clock itself ends the window.
        assertFalse(Tools.isDND("23:00", "08:00", "08:00"));
        assertFalse(Tools.isDND("23:00", "08:00", "12:00"));
    }

    @Test
    public void windowWithinOneDayAndUnreadableTimes() {
        assertTrue(Tools.isDND("12:00", "14:00", "13:15"));
        assertFalse(Tools.isDND("12:00", "14:00", "23:30"));
        assertFalse(Tools.isDND("12:00", "12:00", "12:00"));
        assertFalse(Tools.isDND("", "08:00", "01:00"));
    }
}
