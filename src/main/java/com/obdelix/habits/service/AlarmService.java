/*
 * Keeps one wake-up alarm pointed at the next pending reminder. Each start command reloads the
 * develop entries and picks the first one that qualifies. It then either schedules a broadcast to
 * AlarmBroadcastReceiver at that entry's next remind time or cancels any alarm set earlier. Both
 * paths build their PendingIntent for the same receiver with request code 0, so a new schedule
 * replaces the previous one and a cancel finds it.
 */
package com.obdelix.habits.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obdelix.habits.broadcastreceiver.AlarmBroadcastReceiver;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.AlarmEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.StringUtils;

import java.util.List;

/**
 * 定时计划服务
 */
public class AlarmService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on every start, so callers restart this service whenever the develop data changes in
     * order to reschedule.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DevelopEntry entry = getNext();
        if (entry != null) {
            startAlarm(entry);
        } else {
            cancelAlarm();
        }
        // Nothing is redone if the process is killed; the next explicit start reschedules.
        return START_NOT_STICKY;
    }

    /**
     * 查找到下一个
     *
     * @return
     */
    private DevelopEntry getNext() {
        // Takes the first entry, in the order getNextDevelop returns them, that passes every test
        // below. It returns null on a null or empty list or when none passes.
        DevelopsModel developsModel = new DevelopsModel(getBaseContext());
        List<DevelopEntry> develops = developsModel.getNextDevelop();
        if (develops == null || develops.size() == 0) {
            return null;
        }
        for (DevelopEntry develop : develops) {

            // An entry is skipped if DateUtils.sameDay holds for its last execution time, if its
            // next remind time is not after now, or if it has no remind time text.
            if (!DateUtils.sameDay(develop.getLastExecuteTimeLong()) && develop.getNextRemindTime() > System.currentTimeMillis() && StringUtils.getLength(develop.getRemindTime()) > 0) {
                return develop;
            }
        }
        return null;
    }

    private void startAlarm(DevelopEntry entry) {
        Intent intent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
        intent.putExtra("entry", entry);
        // FLAG_CANCEL_CURRENT drops the earlier PendingIntent with the same target and request
        // code, so the receiver gets the extras of this entry, not stale ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) getApplication().getSystemService(Service.ALARM_SERVICE);
        // RTC_WAKEUP fires at the wall-clock millis of getNextRemindTime and wakes the device if
        // it is asleep.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, entry.getNextRemindTime(), pendingIntent);
    }

    private void cancelAlarm() {
        // PendingIntent matching ignores extras, so this intent matches the one from startAlarm by
        // component and request code 0 even though it carries an empty AlarmEntry.
        Intent anIntent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
        AlarmEntry entry = new AlarmEntry();
        anIntent.putExtra("entry", entry);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, anIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));
        am.cancel(pi);
    }
}
