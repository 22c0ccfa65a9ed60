package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMContactsUI;

/**
 * 联系人界面的UI定制. The app shows no contacts screen, so the defaults are kept.
 */
public class ContactsUICustomSample extends IMContactsUI {

    public ContactsUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
