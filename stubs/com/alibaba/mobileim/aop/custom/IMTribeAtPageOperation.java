/* Stand-in for the IM SDK: advice base for the @-message list's actions. */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMTribeAtPageOperation {

    public IMTribeAtPageOperation(Pointcut pointcut) {
    }

    /** The activity that opens a chat from the list. */
    public Class getChattingActivityClass() {
        return null;
    }
}
