/* Stand-in for the IM SDK: its server environments. The stand-in runs in-process, as the online one. */
package com.alibaba.tcms.env;

public enum YWEnvType {
    ONLINE
}
