/* Stand-in for the IM SDK's utilities: whether this is the app's main process (other processes are "package:name"). */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.os.Build;

public class SysUtil {

    public static boolean isMainProcess() {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return name == null || !name.contains(":");
    }
}
