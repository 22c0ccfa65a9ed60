package com.obdelix.habits.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexValidationUtilsTest {

    @Test
    public void mobileIsElevenDigitsStartingWithOne() {
        assertTrue(RegexValidationUtils.checkMobile("13812345678"));
        assertTrue(RegexValidationUtils.checkMobile("19912345678"));
        assertFalse(RegexValidationUtils.checkMobile("1381234567"));
        assertFalse(RegexValidationUtils.checkMobile("138123456789"));
        assertFalse(RegexValidationUtils.checkMobile("23812345678"));
        assertFalse(RegexValidationUtils.checkMobile("1381234567a"));
        assertFalse(RegexValidationUtils.checkMobile(" 13812345678"));
        assertFalse(RegexValidationUtils.checkMobile(""));
        assertFalse(RegexValidationUtils.checkMobile(null));
    }

    /** The password rule of register, login and reset (with a length of at least 6 beside it). */
    @Test
    public void passwordIsLettersAndDigitsOnly() {
        assertTrue(RegexValidationUtils.checkLettersAndMunbers("abc123"));
        assertTrue(RegexValidationUtils.checkLettersAndMunbers("ABCdef"));
        assertTrue(RegexValidationUtils.checkLettersAndMunbers("123456"));
        assertFalse(RegexValidationUtils.checkLettersAndMunbers("abc 123"));
        assertFalse(RegexValidationUtils.checkLettersAndMunbers("abc_123"));
        assertFalse(RegexValidationUtils.checkLettersAndMunbers("密码abc123"));
        assertFalse(RegexValidationUtils.checkLettersAndMunbers(""));
        assertFalse(RegexValidationUtils.checkLettersAndMunbers(null));
    }

    /** An emoji's short cut is built from the src of its img tag (SmilyEntry). */
    @Test
    public void imgSrcIsTakenFromTheTag() {
        assertEquals("ee_1.png", RegexValidationUtils.getImgXMLSrc("<img src='ee_1.png'>"));
        assertEquals("ee_2.png", RegexValidationUtils.getImgXMLSrc("<img class=\"e\" src=\"ee_2.png\"/>"));
        assertEquals("plain", RegexValidationUtils.getImgXMLSrc("plain"));
    }
}
