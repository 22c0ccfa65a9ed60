/* Stand-in for the IM SDK: its push-channel environments. */
package com.alibaba.tcms.env;

public enum TcmsEnvType {
    ONLINE, PRE, TEST
}
