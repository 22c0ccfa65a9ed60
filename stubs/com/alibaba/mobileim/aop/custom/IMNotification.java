/* Stand-in for the IM SDK: advice base for status-bar notices of incoming messages. */
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

public class IMNotification {

    public IMNotification(Pointcut pointcut) {
    }

    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return false;
    }

    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return true;
    }

    public boolean needSound(YWConversation conversation, YWMessage message) {
        return true;
    }

    /** 0 / null = the defaults. */
    public int getNotificationIconResID() {
        return 0;
    }

    public String getTicker(YWConversation conversation, YWMessage message, int count) {
        return null;
    }

    public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int unReadCount, IMSmilyCache smilyCache) {
        return null;
    }

    public int getNotificationSoundResId() {
        return 0;
    }

    public String getAppName() {
        return null;
    }

    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int count) {
        return null;
    }
}
