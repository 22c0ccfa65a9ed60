/*
 * Controls status-bar notifications for incoming IM messages. The quiet, vibrate and sound
 * switches live in static fields shared by every instance. init copies them from app shared
 * preferences, the setters overwrite them, and the need* callbacks return them for any
 * conversation or message. The notification text shows an unread count and the icon is the
 * launcher icon. A tap opens the welcome screen when the app runs in the background and the main
 * screen otherwise.
 */
package com.obdelix.habits.openim.custom;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.managers.sharedpreferences.AppSharedPreferences;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;

public class NotificationInitSampleHelper extends IMNotification {

    /**
     * These defaults hold until init reads preferences: quiet off, vibration and sound on.
     */
    private static boolean mNeedQuiet = false;
    private static boolean mNeedVibrator = true;
    private static boolean mNeedSound = true;

    public NotificationInitSampleHelper(Pointcut pointcut) {
        super(pointcut);
    }

    public static void init() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Without an IM kit, preferences are not read and the current switch values stay as they
        // are.
        if (imKit == null) {
            return;
        }

        AppSharedPreferences appSharedPreferences = AppSharedPreferences.newInstance(HabitApplication.getApplication());
        mNeedSound = appSharedPreferences.getNeedSound();
        mNeedVibrator = appSharedPreferences.getNeedVibration();
        mNeedQuiet = appSharedPreferences.getNeedQuiet();
    }

    public void setNeedQuiet(boolean needQuiet) {
        // Although called through an instance, this writes the static field. The change therefore
        // reaches every instance and lasts until the next init call overwrites it; the two setters
        // below behave the same way.
        this.mNeedQuiet = needQuiet;
    }

    public void setNeedVibrator(boolean needVibrator) {
        this.mNeedVibrator = needVibrator;
    }

    public void setNeedSound(boolean needSound) {
        this.mNeedSound = needSound;
    }

    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return mNeedQuiet;
    }

    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return mNeedVibrator;
    }

    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return mNeedSound;
    }

    @Override
    public int getNotificationIconResID() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getTicker(YWConversation conversation, YWMessage message, int count) {
        return null;
    }


    @Override
    public CharSequence getNotificationTips(YWConversation conversation, YWMessage message, int unReadCount, IMSmilyCache smilyCache) {
        // With 3 unread messages, the tip is the unread_message string followed by "3". The
        // message content itself never appears in the notification.
        String notification = HabitApplication.getApplication().getString(R.string.unread_message) + unReadCount;
        return notification;
    }

    @Override
    public int getNotificationSoundResId() {
        // 0 names no custom sound resource.
        return 0;
    }

    @Override
    public String getAppName() {
        return HabitApplication.getApplication().getResources().getString(R.string.app_name);
    }

    @Override
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage message, int count) {
        Intent intent;
        // In the background, the welcome screen is started as a main-action launch in a new task.
        // In the foreground, MainActivity is started with SINGLE_TOP, so an instance already on
        // top of the stack is reused instead of recreated.
        if (HabitApplication.isRunInBackground) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(HabitApplication.getApplication(), WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both branches carry the same "tag" extra, HabitGroupFragment.TAG.
            intent.putExtra("tag", HabitGroupFragment.TAG);
        } else {
            intent = new Intent(HabitApplication.getApplication(), MainActivity.class);
            intent.putExtra("tag", HabitGroupFragment.TAG);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
