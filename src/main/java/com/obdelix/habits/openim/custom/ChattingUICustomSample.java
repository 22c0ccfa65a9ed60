package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

/**
 * 聊天界面的UI定制. GroupChatActivity supplies the title bar, so the defaults are kept.
 */
public class ChattingUICustomSample extends IMChattingPageUI {

    public ChattingUICustomSample(Pointcut pointcut) {
        super(pointcut);
    }
}
