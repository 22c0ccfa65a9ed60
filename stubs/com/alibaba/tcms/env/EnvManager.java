/* Stand-in for the IM SDK: the push channel's current environment (always online). */
package com.alibaba.tcms.env;

import android.content.Context;

public class EnvManager {

    private static final EnvManager INSTANCE = new EnvManager();

    public static EnvManager getInstance() {
        return INSTANCE;
    }

    public TcmsEnvType getCurrentEnvType(Context context) {
        return TcmsEnvType.ONLINE;
    }
}
