package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;

/**
 * 好友请求通知. The app has no friends feature, so nothing is handled.
 */
public class ContactOperateNotifyListenerImpl implements IYWContactOperateNotifyListener {
}
