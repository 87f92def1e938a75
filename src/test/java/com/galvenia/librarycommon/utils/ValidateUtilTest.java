/*
 * Checks the ValidateUtil rules for phone numbers, passwords, verification codes, job numbers,
 * name characters, nicknames and room-notice text, each with cases on both sides of the rule.
 */
package com.galvenia.librarycommon.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    @Test
    public void phoneNumbersOfTheOfferedAreas() {
        assertTrue(ValidateUtil.validatePhone("13800138000"));
        // Eight digits, and ten digits starting "09", are accepted. Ten digits starting "1" are
        // refused, so the rule depends on the leading digits and not on length alone.
        assertTrue(ValidateUtil.validatePhone("91234567"));
        assertTrue(ValidateUtil.validatePhone("0912345678"));
        assertFalse(ValidateUtil.validatePhone("1380013800"));
        // Separators are refused, so callers must strip "-" first, as the import path in
        // PhoneNumberUtilTest does.
        assertFalse(ValidateUtil.validatePhone("138-0013-8000"));
        assertFalse(ValidateUtil.validatePhone(null));
    }

    @Test
    public void passwordCodeAndJobNumber() {
        assertTrue(ValidateUtil.validatePwd("abc123"));
        // Five characters fail and six pass, so six is the lowest length accepted here.
        assertFalse(ValidateUtil.validatePwd("abc12"));
        assertTrue(ValidateUtil.validateCode("123456"));
        assertFalse(ValidateUtil.validateCode("12a4"));
        // Six digits pass, while a letter or a seventh digit fails the code check.
        assertFalse(ValidateUtil.validateCode("1234567"));
        assertTrue(ValidateUtil.validateJobNumber("A0012"));
        // A space inside the job number makes it invalid.
        assertFalse(ValidateUtil.validateJobNumber("A 0012"));
    }

    @Test
    public void namesRefuseSpecialCharacters() {
        // isExChar is true when a special character is present. Chinese, Latin letters, digits,
        // spaces and "_" do not count as special.
        assertFalse(ValidateUtil.isExChar("张三 Tom_1"));
        assertTrue(ValidateUtil.isExChar("Tom@"));
        assertTrue(ValidateUtil.validateNickname("小明"));
        // A nickname of spaces only is refused, as is one with "<".
        assertFalse(ValidateUtil.validateNickname("  "));
        assertFalse(ValidateUtil.validateNickname("a<b"));
        // room notices may hold ordinary punctuation, but no markup characters
        assertFalse(ValidateUtil.isGroupbanEditChar("明天9:00开会，请准时！(全员)"));
        assertTrue(ValidateUtil.isGroupbanEditChar("<b>notice</b>"));
    }
}
