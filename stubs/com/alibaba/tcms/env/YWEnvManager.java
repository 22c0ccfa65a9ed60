/* Stand-in for the IM SDK: the current environment (always online); the context is kept for the store. */
package com.alibaba.tcms.env;

import android.content.Context;

import com.alibaba.mobileim.conversation.IMStore;

public class YWEnvManager {

    public static YWEnvType getEnv(Context context) {
        IMStore.app = context.getApplicationContext();
        return YWEnvType.ONLINE;
    }
}
