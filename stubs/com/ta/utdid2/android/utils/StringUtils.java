/* Stand-in for the device-id library bundled with the IM SDK: string checks. */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
