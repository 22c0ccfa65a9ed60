/* Stand-in for the IM SDK: advice base for the conversation list's actions. */
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation {

    public IMConversationListOperation(Pointcut pointcut) {
    }

    /** true = handled here. */
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** null / 0 = the default head and name. */
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    public String getConversationName(Fragment fragment, YWConversation conversation) {
        return null;
    }
}
