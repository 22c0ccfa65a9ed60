/* Stand-in for the IM SDK: its entry point. All kits and cores of the process share one in-memory store. */
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.conversation.IMStore;

public class YWAPI {

    public static void init(Application application, String appKey) {
        IMStore.app = application;
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(createIMCore(userId, appKey));
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(userId, appKey);
    }

    public static void enableSDKLogOutput(boolean enable) {
        IMStore.logOutput = enable;
    }
}
