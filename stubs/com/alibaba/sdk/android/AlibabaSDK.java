/* Stand-in for the Alibaba cloud SDK entry point: hands out the push service, whose device id is this install's id. */
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class AlibabaSDK {

    // 本进程内固定的设备号
    private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

    private static final CloudPushService PUSH = new CloudPushService() {
        @Override
        public String getDeviceId() {
            return DEVICE_ID;
        }
    };

    /** Returns the service of the given type, or null for a service this stand-in does not have. */
    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(PUSH) : null;
    }
}
