package com.obdelix.habits.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilsTest {

    /** The length the name and introduction limits count in: ASCII 1, anything else 2, as ChineseInputFilter. */
    @Test
    public void getLengthCountsWideCharactersTwice() {
        assertEquals(0, StringUtils.getLength(null));
        assertEquals(0, StringUtils.getLength(""));
        assertEquals(6, StringUtils.getLength("abc123"));
        assertEquals(4, StringUtils.getLength("早起"));
        assertEquals(5, StringUtils.getLength("早a起"));
        assertEquals(2, StringUtils.getLength("é"));
        assertEquals(20, StringUtils.getLength("一二三四五六七八九十"));
    }
}
