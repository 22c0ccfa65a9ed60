/*
 * Customizes operations on the group @-message list page so that a chat opened from that page uses
 * GroupChatActivity as the chat screen.
 */
package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.obdelix.habits.activity.GroupChatActivity;

public class AtMsgListOperationSample extends IMTribeAtPageOperation {
	public AtMsgListOperationSample(Pointcut jp) {
		super(jp);
	}

	@Override
	public Class getChattingActivityClass() {
		return GroupChatActivity.class;
	}
}
