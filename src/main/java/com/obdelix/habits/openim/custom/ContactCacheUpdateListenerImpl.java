/*
 * Implements the contact cache update callback with an empty body, so a friend cache update notice
 * triggers no action here.
 */
package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;

/**
 * 接收联系人信息更新通知类，用户在自己的好友或群发生改变后，会收到该通知
 *
 */

public class ContactCacheUpdateListenerImpl implements IYWContactCacheUpdateListener {

	@Override
	public void onFriendCacheUpdate(String parseUserId, String appkey) {
	}

}
