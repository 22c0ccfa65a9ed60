/*
 * Customizes the conversation list. Long presses are declined, and only group conversations are
 * claimed on tap; such a tap installs a logging-only avatar click listener on the contact service.
 * Every conversation gets a fixed remote avatar path chosen by conversation type, and no custom
 * default avatar or name.
 */
package com.obdelix.habits.openim.custom;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;

public class ConversationListOperationCustomSample extends IMConversationListOperation {

	public ConversationListOperationCustomSample(Pointcut jp) {
		super(jp);
	}

	@Override
	public boolean onConversationItemLongClick(final Fragment fragment, final YWConversation conversation) {

		// Returning false reports the long press as not handled here.
		return false;
	}

	@Override
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {

		// Stays false for all non-group conversations, so those taps are reported as not handled.
		boolean handled=false;

		if(conversation.getConversationType() == YWConversationType.Tribe){
			handled=true;
			// Each tap on a group conversation builds a new anonymous listener and hands it to the
			// contact service setter. Its three callbacks only write log lines with the raw
			// arguments.
			YWIMKit ywimKit= LoginSampleHelper.getInstance().getIMKit();
			IYWContactService contactService=ywimKit.getContactService();
			//用于点击操作
			contactService.setContactHeadClickListener(new IYWContactHeadClickListener() {
				@Override
				public void onUserHeadClick(Fragment fragment, YWConversation ywConversation, String s, String s1, boolean b) {
					Log.e("头像点击","onUserHeadClick: s:"+s+";s1:"+s1);
				}

				@Override
				public void onTribeHeadClick(Fragment fragment, YWConversation ywConversation, long l) {
					Log.e("头像点击","onTribeHeadClick: l:"+l);
				}

				@Override
				public void onCustomHeadClick(Fragment fragment, YWConversation ywConversation) {
					Log.e("头像点击","onCustomHeadClick: ");
				}
			});
		}
		return handled;
	}

	@Override
	public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
		String headPath=null;

		// Tribe conversations get the group avatar path; every other conversation type, including
		// one-on-one chats, gets the user avatar path.
		if(conversation.getConversationType() == YWConversationType.Tribe){
			headPath = "http://images.example/res/tribe_head.png";
		} else {
			headPath = "http://images.example/res/user_head.png";
		}

		return headPath;
	}

	@Override
	public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
		// 0 names no custom default avatar resource.
		return 0;
	}

	@Override
	public String getConversationName(Fragment fragment, YWConversation conversation) {
		// null supplies no custom conversation name.
		return null;
	}
}
