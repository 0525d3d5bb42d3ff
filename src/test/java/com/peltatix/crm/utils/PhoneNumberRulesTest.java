/*
 * Checks that StringUtils.getNumber strips separators and a leading +86 or 0086, keeps a
 * landline's leading 0, and maps null to null. Also checks that MyTools.isMobile accepts only 11
 * digits that start with 13 to 19.
 */
package com.peltatix.crm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How numbers from the call log, the address book and the login form are read.
 */
public class PhoneNumberRulesTest {

    @Test
    public void getNumberKeepsOnlyTheDigitsWithoutCountryCode() {
        assertEquals("13812345678", StringUtils.getNumber("+86 138-1234-5678"));
        assertEquals("13812345678", StringUtils.getNumber("008613812345678"));
        // The area code's 0 stays; only the country code is dropped.
        assertEquals("01088886666", StringUtils.getNumber("(010) 8888-6666"));
        assertNull(StringUtils.getNumber(null));
    }

    @Test
    public void isMobileWantsElevenDigitsStartingWith13To19() {
        assertTrue(MyTools.isMobile("13812345678"));
        assertTrue(MyTools.isMobile("19912345678"));
        assertFalse(MyTools.isMobile("12812345678"));
        assertFalse(MyTools.isMobile("1381234567"));
        assertFalse(MyTools.isMobile("138123456789"));
        assertFalse(MyTools.isMobile("1381234567a"));
        assertFalse(MyTools.isMobile(null));
    }
}
