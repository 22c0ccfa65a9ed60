package com.obdelix.habits.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.broadcastreceiver.AlarmBroadcastReceiver;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.models.entry.DevelopEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmServiceTest extends HabitsTestCase {

    private static final long HOUR = 3600 * 1000L;

    /**
     * The reminder set is the soonest one still ahead whose method is on, has its alarm on and a
     * remind time, and was not done today; with none left the reminder is taken off.
     */
    @Test
    public void setsTheSoonestReminderStillDueAndCancelsWhenNoneIs() {
        long now = System.currentTimeMillis();
        DevelopsManager manager = new DevelopsManager(RuntimeEnvironment.getApplication());
        manager.insert(Arrays.asList(
                develop("doneToday", 1, "08:00", now + HOUR, 1, now),
                develop("due", 1, "09:00", now + 2 * HOUR, 1, now - 24 * HOUR),
                develop("later", 1, "10:00", now + 3 * HOUR, 1, null),
                develop("switchedOff", 0, "07:00", now + HOUR / 2, 1, null),
                develop("alarmOff", 1, "07:00", now + HOUR / 2, 0, null),
                develop("past", 1, "06:00", now - HOUR, 1, null),
                develop("noTime", 1, "", now + HOUR / 4, 1, null)));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        Robolectric.buildService(AlarmService.class, new Intent()).create().startCommand(0, 1);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertEquals(now + 2 * HOUR, scheduled.get(0).getTriggerAtMs());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("due", ((DevelopEntry) fired.getSerializableExtra("entry")).getId());

        manager.deleteById("due");
        manager.deleteById("later");
        Robolectric.buildService(AlarmService.class, new Intent()).create().startCommand(0, 2);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static DevelopEntry develop(String id, int state, String remindTime, long next, int alarmOpen, Long lastDone) {
        DevelopEntry entry = new DevelopEntry(id);
        entry.setHabitId("h1");
        entry.setState(state);
        entry.setRemindTime(remindTime);
        entry.setNextRemindTime(next);
        entry.setIsAlarmOpen(alarmOpen);
        entry.setLastExecuteTimeLong(lastDone);
        return entry;
    }
}
