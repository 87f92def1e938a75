/*
 * Checks PhoneNumberUtil.parse on numbers from the phone book and dial intents. A mainland +86,
 * 0086 or bare 86 prefix and the separators are removed, while other numbers keep their digits,
 * plus sign and star marks. The imported helper repeats the ContactsUtils steps, so the tests also
 * show which parsed numbers ValidateUtil lets through.
 */
package com.galvenia.librarycommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Numbers from the phone book and dial intents, as ContactsUtils imports them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberUtilTest {

    /** ContactsUtils: strip spaces, parse, strip "-", keep only valid numbers. */
    private static boolean imported(String raw) {
        // Spaces go before parse and "-" after it, so "+86 138 0013 8000" becomes "+8613800138000"
        // and then "13800138000".
        String number = PhoneNumberUtil.parse(raw.replace(" ", "").trim()).replace("-", "").trim();
        return ValidateUtil.validatePhone(number);
    }

    @Test
    public void mainlandPrefixAndSeparatorsAreRemoved() {
        assertEquals("13800138000", PhoneNumberUtil.parse("+86 138-0013-8000"));
        assertEquals("13800138000", PhoneNumberUtil.parse("008613800138000"));
        // A bare "86" is removed from this 13-digit number but kept in the short "86123" below.
        assertEquals("13800138000", PhoneNumberUtil.parse("8613800138000"));
        assertTrue(imported("+86 138 0013 8000"));
    }

    @Test
    public void otherNumbersKeepTheirDigitsAndMarks() {
        assertEquals("86123", PhoneNumberUtil.parse("86123"));
        assertEquals("+85291234567", PhoneNumberUtil.parse("+852 9123 4567"));
        assertEquals("*13800138000*", PhoneNumberUtil.parse("*13800138000*"));
        assertEquals("", PhoneNumberUtil.parse(null));
        // The parsed number keeps "+852", which validatePhone refuses, although the bare
        // "91234567" passes in ValidateUtilTest.
        assertFalse(imported("+852 9123 4567"));
    }
}
