package com.obdelix.habits.social;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdelix.habits.R;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.utils.SystemUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Singleton listener that passes a social login result on to the app as a local broadcast. An error
 * shows a short toast, and a cancel does nothing.
 */
public class MyUMAuthListener implements UMAuthListener {
	public static String AUTH_BROADCASTRECEIVER = "com.obdelix.habits.social.MyUMAuthListener";
	private static MyUMAuthListener umAuthListener;

	public static MyUMAuthListener newInstance() {
		if (umAuthListener == null) {
			umAuthListener = new MyUMAuthListener();
		}
		return umAuthListener;
	}

	@Override
	public void onComplete(SHARE_MEDIA share_media, int i,
			Map<String, String> map) {
		// Receivers must register with LocalBroadcastManager, filter on AUTH_BROADCASTRECEIVER and
		// read the extras accessToken, openid and platform.
		Intent intent = new Intent(AUTH_BROADCASTRECEIVER);

		intent.putExtra("accessToken", map.get("access_token"));
		// 新浪登入返回的key为uid
		if (SHARE_MEDIA.SINA.equals(share_media)) {
			intent.putExtra("openid", map.get("uid"));
		} else {
			intent.putExtra("openid", map.get("openid"));
		}

		intent.putExtra("platform", share_media);
		// A local broadcast reaches only receivers registered inside this app's own process.
		LocalBroadcastManager.getInstance(HabitApplication.getApplication()).sendBroadcast(intent);
	}

	@Override
	public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
		SystemUtils.toastShort(HabitApplication.getApplication(), HabitApplication.getApplication().getString(R.string.login_failed));
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media, int i) {

	}
}
