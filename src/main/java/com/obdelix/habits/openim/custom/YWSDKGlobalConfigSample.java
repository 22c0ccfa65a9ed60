/*
 * Subclass that only forwards its pointcut to the YWSDKGlobalConfig constructor and overrides no
 * method.
 */
package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

/**
 * 个性化全局配置, the defaults are kept.
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig {

    public YWSDKGlobalConfigSample(Pointcut pointcut) {
        super(pointcut);
    }
}
