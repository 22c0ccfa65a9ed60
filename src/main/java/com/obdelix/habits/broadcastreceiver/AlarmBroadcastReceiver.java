package com.obdelix.habits.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdelix.habits.activity.AlarmActivity;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.service.AlarmService;

/**
 * 闹钟提醒: set by service/AlarmService with the due DevelopEntry under "entry". Opens the alarm
 * screen, moves the next remind times on and lets AlarmService set the next reminder.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarm = new Intent(context, AlarmActivity.class);
        alarm.putExtra("entry", intent.getSerializableExtra("entry"));
        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarm);

        new DevelopsModel(context).initNextDevelop();
        context.startService(new Intent(context, AlarmService.class));
    }
}
