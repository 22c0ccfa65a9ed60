/*
 * Stand-in for the IM SDK: its entry point. All kits and cores of the process share one in-memory store. init starts
 * the SDK in a (new) process; the first kit built there, if for the user of the stored auto-login, gets that
 * session back.
 */
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

public class YWAPI {

    private static boolean autoLogin;

    public static void init(Application application, String appKey) {
        IMStore.app = application;
        IMStore.startProcess();
        autoLogin = true;
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = new YWIMKit(createIMCore(userId, appKey));
        if (autoLogin && userId.equals(IMAutoLoginInfoStoreUtil.getLoginUserId())
                && appKey.equals(IMAutoLoginInfoStoreUtil.getAppkey())) {
            kit.getLoginService().restore();
        }
        autoLogin = false;
        return kit;
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(userId, appKey);
    }

    public static void enableSDKLogOutput(boolean enable) {
        IMStore.logOutput = enable;
    }
}
