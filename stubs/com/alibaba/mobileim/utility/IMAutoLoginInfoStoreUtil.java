/* Stand-in for the IM SDK: the last logged-in user and app key, kept in the app's SharedPreferences. */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.conversation.IMStore;

public class IMAutoLoginInfoStoreUtil {

    private static SharedPreferences prefs() {
        return IMStore.app == null ? null : IMStore.app.getSharedPreferences("im_auto_login", Context.MODE_PRIVATE);
    }

    public static String getLoginUserId() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString("userId", "");
    }

    public static String getAppkey() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString("appKey", "");
    }

    public static void save(String userId, String appKey) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("userId", userId).putString("appKey", appKey).apply();
        }
    }
}
