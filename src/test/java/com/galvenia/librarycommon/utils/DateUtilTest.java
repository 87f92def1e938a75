/*
 * Checks the DateUtil clock and format helpers under a fixed Asia/Shanghai default zone, so the
 * expected local strings do not depend on the machine. setUp saves and replaces the default zone
 * and tearDown restores it. The at helper builds millisecond instants in that zone. Tests divide
 * by 1000 wherever the helper under test takes int seconds, and pass milliseconds where it takes
 * those.
 */
package com.galvenia.librarycommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galvenia.librarycommon.LibraryCommonManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Message times are seconds, real time and call-log dates milliseconds; days are local days. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        // The JVM-wide default is kept here so tearDown can put it back and later tests see the
        // zone they started with.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current milliseconds and other fields, so each instant lands on a
        // whole second and the formatted seconds match exactly.
        c.clear();
        // Calendar months count from zero, so March is passed in as 3 and set as 2.
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void currentTimeIsMillisecondsAndSecondsOnOneClock() {
        long before = System.currentTimeMillis();
        long real = DateUtil.getRealTime();
        int seconds = DateUtil.sk_time_current_time();
        // getRealTime is expected to be the system time shifted by LibraryCommonManager.timeDiff.
        // With the shift taken off, it must fall between the earlier reading and 5000 ms after it.
        assertTrue(real - LibraryCommonManager.timeDiff >= before && real - LibraryCommonManager.timeDiff - before < 5000);
        // One second of slack allows the two calls to straddle a second boundary.
        assertTrue(Math.abs(seconds - real / 1000) <= 1);
    }

    @Test
    public void dayHeaderChangesAtLocalMidnight() {
        // 23:59:59 and 08:00 on 14 March must share a header, and 00:00 on 15 March must get a
        // different one.
        int lastSecond = (int) (at(2023, 3, 14, 23, 59, 59) / 1000);
        int morning = (int) (at(2023, 3, 14, 8, 0, 0) / 1000);
        int nextDay = (int) (at(2023, 3, 15, 0, 0, 0) / 1000);
        assertEquals("2023-03-14", DateUtil.sk_time_s_long_2_str(lastSecond));
        assertEquals(DateUtil.sk_time_s_long_2_str(morning), DateUtil.sk_time_s_long_2_str(lastSecond));
        assertNotEquals(DateUtil.sk_time_s_long_2_str(lastSecond), DateUtil.sk_time_s_long_2_str(nextDay));
    }

    @Test
    public void chatAndListTimesShortenForTodayAndThisYear() {
        Calendar now = Calendar.getInstance();
        // On 1 January, "today" and the new-year instant would be the same day and both would show
        // time only, so the test is skipped that day.
        Assume.assumeTrue(now.get(Calendar.DAY_OF_YEAR) > 1);
        int year = now.get(Calendar.YEAR);
        long today = at(year, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 0, 5, 0);
        long newYear = at(year, 1, 1, 9, 30, 0);
        long older = at(2019, 12, 31, 23, 59, 0);

        // Seconds in: a time today gives HH:mm, another day this year gives MM-dd HH:mm, and an
        // earlier year gives the full date and time.
        assertEquals("00:05", DateUtil.sk_time_long_to_chat_time_str((int) (today / 1000)));
        assertEquals("01-01 09:30", DateUtil.sk_time_long_to_chat_time_str((int) (newYear / 1000)));
        assertEquals("2019-12-31 23:59", DateUtil.sk_time_long_to_chat_time_str((int) (older / 1000)));

        // convert_before takes milliseconds, not seconds. For days other than today it drops the
        // time of day.
        assertEquals("00:05", DateUtil.convert_before(today));
        assertEquals("01-01", DateUtil.convert_before(newYear));
        assertEquals("2019-12-31", DateUtil.convert_before(older));
    }

    @Test
    public void callLogDateAndReadListFormats() {
        long ms = at(2023, 3, 14, 16, 7, 9);
        assertEquals("2023-03-14 16:07", DateUtil.long_to_yMdHm_str(String.valueOf(ms)));
        // Input that is not a number gives an empty string instead of an exception.
        assertEquals("", DateUtil.long_to_yMdHm_str("not a date"));
        // The instant goes through int seconds as message times do. The int is then multiplied by
        // the long 1000L, so the product is computed as a long and cannot overflow int.
        assertEquals("2023-03-14 16:07:09", DateFormatUtil.getStrTime((int) (ms / 1000) * 1000L, "yyyy-MM-dd HH:mm:ss"));
    }
}
