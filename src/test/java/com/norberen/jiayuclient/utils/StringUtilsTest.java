/*
 * Pins StringUtils' phone and plate rules with boundary cases: a valid value, one character short
 * or long, a wrong first character, a letter where a digit belongs, and null for the phone.
 */
package com.norberen.jiayuclient.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void aPhoneIsElevenDigitsStartingWith1() {
        assertTrue(StringUtils.isValidCellphone("13800000000"));
        assertFalse(StringUtils.isValidCellphone("1380000000"));
        assertFalse(StringUtils.isValidCellphone("23800000000"));
        assertFalse(StringUtils.isValidCellphone("1380000000a"));
        // Null yields false rather than an exception.
        assertFalse(StringUtils.isValidCellphone(null));
    }

    @Test
    public void aPlateIsAProvinceALetterAndFiveLettersOrDigits() {
        // the car screens upper-case what is typed after the province
        assertTrue(StringUtils.isValidCarNo("浙A12345"));
        // Letters and digits may mix in the last five characters.
        assertTrue(StringUtils.isValidCarNo("浙B1C2D3"));
        assertFalse(StringUtils.isValidCarNo("浙A1234"));
        assertFalse(StringUtils.isValidCarNo("浙A123456"));
        assertFalse(StringUtils.isValidCarNo("AA12345"));
        // The second character must be a letter; a digit there fails.
        assertFalse(StringUtils.isValidCarNo("浙112345"));
    }
}
