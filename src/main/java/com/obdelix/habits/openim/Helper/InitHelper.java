/*
 * Sets up the IM SDK once at application start, only in the main process.
 */
package com.obdelix.habits.openim.Helper;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.wxlib.util.SysUtil;
import com.obdelix.habits.openim.custom.CustomSampleHelper;

/**
 * 初始化
 */
public class InitHelper {
    /**
     * 初始化云旺SDK
     */
    public static void initYWSDK(Application application) {
        // Other processes of the app skip all IM initialization, including the custom setup and
        // the log output.
        if (SysUtil.isMainProcess()) {
            CustomSampleHelper.initCustom();
            LoginSampleHelper.getInstance().initSDK_Sample(application);
            //开启sdk log日志输出到本地
            YWAPI.enableSDKLogOutput(true);
        }
    }
}
