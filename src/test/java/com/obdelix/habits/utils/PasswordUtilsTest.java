package com.obdelix.habits.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class PasswordUtilsTest {

    /** MD5 as 32 lower-case hex digits, leading zeros kept (the IM password is MD5 of the user id). */
    @Test
    public void md5IsThirtyTwoHexDigits() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", PasswordUtils.encodeByMD5(""));
        assertEquals("e99a18c428cb38d5f260853678922e03", PasswordUtils.encodeByMD5("abc123"));
        assertEquals("c4ca4238a0b923820dcc509a6f75849b", PasswordUtils.encodeByMD5("1"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", PasswordUtils.encodeByMD5("密码"));
    }

    /** What register, login and reset send: the same for the same password, never the password itself. */
    @Test
    public void encryptionIsStableAndHidesThePassword() {
        String once = PasswordUtils.getInstance().encryption("abc123");
        assertEquals(once, PasswordUtils.getInstance().encryption("abc123"));
        assertNotEquals("abc123", once);
        assertNotEquals(once, PasswordUtils.getInstance().encryption("abc124"));
    }
}
