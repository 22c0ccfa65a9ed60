/*
 * Shows a push message as a system notification, and tapping it opens a screen chosen by the
 * message type. One shared instance keeps the last Context, builder and NotificationManager in
 * fields. showNotification calls init, which gets the manager and builds the notification with its
 * PendingIntent, and then posts it. cancelAll gets its own manager, so it works even if no
 * notification has been shown yet.
 */
package com.obdelix.habits.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.MessageCenterActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.common.NotificationID;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.PushMessageEntry;

public class NotificationHelper {
	private static NotificationHelper helper;
	private Context mContext;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	private PushMessageEntry pushMessageEntry;

	public static NotificationHelper getInstance() {
		if (helper == null) {
			helper = new NotificationHelper();
		}
		return helper;
	}

	private void init(Context context, PushMessageEntry pushMessageEntry) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		build(pushMessageEntry);
	}

	private void build(PushMessageEntry pushMessageEntry) {
		mBuilder = new NotificationCompat.Builder(mContext);
		// The title comes from the message name, and the text and ticker from the message body.
		// Auto-cancel removes the notification when tapped, and vibration is the only default
		// used.
		mBuilder.setContentTitle(pushMessageEntry.getName())
				.setContentText(pushMessageEntry.getMessage())
				.setTicker(pushMessageEntry.getMessage()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE)
				.setSmallIcon(R.mipmap.ic_launcher);

		PendingIntent pendingIntent = getDefalutIntent(pushMessageEntry);
		mBuilder.setContentIntent(pendingIntent);
	}

	private PendingIntent getDefalutIntent(PushMessageEntry pushMessageEntry) {
		Intent intent = new Intent();
		// Type 2 opens the message center. Type 1 opens the habit's details when an id is present,
		// otherwise the welcome screen. Any other type leaves the intent without a target class.
		if ("2".equals(pushMessageEntry.getType())) {
			intent.setClass(mContext, MessageCenterActivity.class);
		}else if ("1".equals(pushMessageEntry.getType())) {
			if (StringUtils.getLength(pushMessageEntry.getId()) > 0) {
				// The habit is looked up by id through HabitModel and passed whole as the entry
				// extra.
				HabitModel habitModel = new HabitModel(mContext);
				HabitEntry habitEntry = habitModel
						.getHabit(pushMessageEntry.getId());
				intent.setClass(mContext, MyHabitDetailsActivity.class);
				intent.putExtra("entry", habitEntry);
			} else {
				intent.setClass(mContext, WelcomeActivity.class);
			}
		}
		// Each notification has its own request code, so intents that differ only in their extras
		// (two habits) don't share one PendingIntent. FLAG_ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NotificationID.getID(),
				intent,
				PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	public void showNotification(Context context,
			PushMessageEntry pushMessageEntry) {
		init(context, pushMessageEntry);
		// Each call overwrites the fields from the previous message, so the builder always holds
		// the latest push.
		mNotificationManager.notify(NotificationID.getID(), mBuilder.build());
	}

	public void cancelAll(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
