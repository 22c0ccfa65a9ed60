/* Stand-in for the Alibaba cloud push service interface: only the device id the app sends in its headers. */
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    String getDeviceId();
}
