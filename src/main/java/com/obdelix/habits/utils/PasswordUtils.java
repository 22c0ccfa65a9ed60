/*
 * Hashes passwords with MD5 and renders the digest as hex. The lazily created singleton exposes
 * the same hash through encryption.
 */
package com.obdelix.habits.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密
 */
public class PasswordUtils {

    private static PasswordUtils instance;

    public static PasswordUtils getInstance() {
        if (instance == null) {
            instance = new PasswordUtils();
        }
        return instance;
    }

    /**
     * The password as sent to the server and stored locally.
     */
    public String encryption(String password) {
        return encodeByMD5(password);
    }

    /**
     * MD5 as 32 lower-case hex digits.
     */
    public static String encodeByMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so a negative byte still prints as
                // two digits; -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both exceptions are checked, but Java requires MD5 and UTF-8 to be present, so they
            // are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
