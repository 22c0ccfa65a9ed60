/*
 * Follows a habit reminder end to end: joining habit 2 queues AlarmService, the test runs it,
 * reads the wake-up alarm it schedules, hands that alarm's saved intent to AlarmBroadcastReceiver,
 * and launches the resulting alarm-screen intent twice to try its busy and do-it buttons.
 * PostedPhoneState defers each phone-state listener registration to the main looper, so the
 * activity gets the call state only after onCreate. A second test checks that an intent with no
 * entry closes the screen.
 */
package com.obdelix.habits.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.broadcastreceiver.AlarmBroadcastReceiver;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.service.AlarmService;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static com.obdelix.habits.HabitSteps.join;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AlarmActivityTest.PostedPhoneState.class)
public class AlarmActivityTest extends HabitsTestCase {

    /** As on a phone, a new listener gets the current call state through its looper, after onCreate. */
    @Implements(TelephonyManager.class)
    public static class PostedPhoneState extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected void listen(final PhoneStateListener listener, final int events) {
            // Posting rather than calling directly means the real listen, which reports the
            // current state, runs only when the main looper next runs, after the caller has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> super.listen(listener, events));
        }
    }

    /** H11: AlarmService sets the next reminder; when it goes off the alarm screen opens; "do it" opens the habit, "busy" closes. */
    @Test
    public void aReminderGoesOffAndOpensTheHabit() throws Exception {
        signUp("13700001101");
        Application app = RuntimeEnvironment.getApplication();
        join("2");
        // Joining only records the service start in the shadow application; nothing runs it, so it
        // is built and started by hand with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);

        // The next scheduled alarm is the one AlarmService just set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The reminder is due today at 21:00, unless the hour is already 21 or later; at 22:30,
        // for example, it is expected tomorrow.
        Calendar due = Calendar.getInstance();
        if (due.get(Calendar.HOUR_OF_DAY) >= 21) {
            due.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(due.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // The PendingIntent's saved intent is what the system would broadcast, so passing it to a
        // new receiver replays the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmBroadcastReceiver().onReceive(app, fired);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // The alarm intent carries a DevelopEntry titled "Read", while the details screen below
        // gets a HabitEntry named "Reading".
        assertEquals("Read", ((DevelopEntry) screen.getSerializableExtra("entry")).getTitle());

        // Every media source reports a 1000 ms duration and no preparation delay, so the alarm
        // sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmActivity busy = launch(AlarmActivity.class, screen);
        busy.findViewById(R.id.btn_busy).performClick();
        assertTrue(busy.isFinishing());

        // The same intent is launched again as a fresh activity, because the first one is
        // finishing.
        AlarmActivity doIt = launch(AlarmActivity.class, screen);
        doIt.findViewById(R.id.btn_doit).performClick();
        // A one-element array lets the lambda store the intent it polls for; a local variable
        // cannot be assigned inside it.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(doIt).getNextStartedActivity()) != null);
        assertEquals(MyHabitDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Reading", ((HabitEntry) next[0].getSerializableExtra("entry")).getName());
    }

    /** An alarm screen started without an entry closes at once. */
    @Test
    public void anAlarmWithoutItsMethodCloses() {
        assertTrue(launch(AlarmActivity.class, new Intent()).isFinishing());
    }
}
