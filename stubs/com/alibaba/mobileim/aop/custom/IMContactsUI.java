/* Stand-in for the IM SDK: advice base for the contacts screen's look. */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMContactsUI {

    public IMContactsUI(Pointcut pointcut) {
    }
}
