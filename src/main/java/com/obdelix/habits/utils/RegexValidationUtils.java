package com.obdelix.habits.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexValidationUtils {

    private static final Pattern IMG_SRC = Pattern.compile("src=['\"]([^'\"]*)['\"]");

    /**
     * 手机号: 11 digits starting with 1.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * Only letters and digits.
     */
    public static boolean checkLettersAndMunbers(String s) {
        return s != null && s.matches("[A-Za-z0-9]+");
    }

    /**
     * "<img src='X'>" gives X; text without a src is returned as it is.
     */
    public static String getImgXMLSrc(String xml) {
        Matcher matcher = IMG_SRC.matcher(xml);
        return matcher.find() ? matcher.group(1) : xml;
    }
}
