/*
 * Sends app-wide refresh signals as ordinary system broadcasts, each with a fixed action string
 * that the matching receivers must filter on. Two methods first work out the unread total, which
 * is likes plus comments from MessageModel plus chat unread from ConversationHelper. They push
 * that total to the launcher icon badge through the IM kit before broadcasting.
 */
package com.obdelix.habits.utils;

import android.content.Context;
import android.content.Intent;

import com.obdelix.habits.models.MessageModel;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;

public class BroadcastreveiverUtils {
	/**
	 * 刷新首页
	 * 
	 * @param context
	 */
	public static void refreshHabitList(Context context) {
		Intent intent = new Intent("com.obdelix.habits.service.HOME");
		// Context.sendBroadcast goes through the system, so receivers must be registered on a
		// Context; a receiver registered with LocalBroadcastManager will not get it.
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新首页习惯培养列表
	 * 
	 * @param context
	 */
	public static void refreshHabitDevelopList(Context context) {
		Intent intent = new Intent("com.obdelix.habits.develop.list.update");
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新习惯详情中的养成值
	 * 
	 * @param context
	 */
	public static void refreshHabitScoreList(Context context, int score) {
		Intent intent = new Intent("com.obdelix.habits.score.update");
		// The score travels as an int under the key val, so receivers must read it with
		// getIntExtra.
		intent.putExtra("val", score);
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新群聊的未读消息条数
	 * 
	 * @param context
	 */
	public static void refreshGroupUnread(Context context) {
		MessageModel messageModel = new MessageModel(context);
		// Example: 2 likes, 3 comments and 4 unread chat messages give a badge of 9.
		int badge = messageModel.getLike() + messageModel.getComment();

		ConversationHelper conversationHelper = new ConversationHelper();
		badge += conversationHelper.getTotalUnreadCount();

		LoginSampleHelper.getInstance().getIMKit().setShortcutBadger(badge);


		Intent intent = new Intent("com.obdelix.chat.unread.update");
		context.sendBroadcast(intent);

	}

	/**
	 * 刷新消息中心、主页右上角消息提示图标信息
	 *
	 */
	public static void refreshAppMessageUnread(Context context) {
		MessageModel messageModel = new MessageModel(context);
		int badge = messageModel.getLike() + messageModel.getComment();

		ConversationHelper conversationHelper = new ConversationHelper();
		badge += conversationHelper.getTotalUnreadCount();

		LoginSampleHelper.getInstance().getIMKit().setShortcutBadger(badge);

		// The badge is worked out the same way as in refreshGroupUnread; only the broadcast action
		// differs.
		Intent intent = new Intent("com.obdelix.messageCenter.unread.update");
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新群信息（习惯数）
	 * 
	 * @param context
	 */
	public static void refreshGroupHabitsUpdate(Context context, String typeId) {
		Intent intent = new Intent("com.obdelix.group.habits.update");
		// Here val holds a String, unlike the int in the score broadcast, so receivers need
		// getStringExtra.
		intent.putExtra("val", typeId);
		context.sendBroadcast(intent);
	}

	/**
	 * 刷新群列表
	 * 
	 * @param context
	 */
	public static void refreshGroupList(Context context) {
		Intent intent = new Intent("com.obdelix.habits.HabitGroupFragment.GroupChangerBroadcastReceiver");
		context.sendBroadcast(intent);
	}
}
