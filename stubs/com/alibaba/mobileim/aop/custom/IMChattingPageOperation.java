/* Stand-in for the IM SDK: advice base for the chat screen's actions. */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMChattingPageOperation {

    public IMChattingPageOperation(Pointcut pointcut) {
    }
}
