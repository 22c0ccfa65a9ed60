package com.obdelix.habits.openim.custom;

import android.content.Intent;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.main.HabitGroupFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NotificationInitSampleHelperTest extends HabitsTestCase {

    /** A tribe message's notification opens the groups tab: straight in the foreground, through the launcher in the background. */
    @Test
    public void aTribeMessageOpensTheGroups() {
        NotificationInitSampleHelper notification = new NotificationInitSampleHelper(null);

        HabitApplication.isRunInBackground = false;
        Intent open = notification.getCustomNotificationIntent(null, null, 1);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HabitGroupFragment.TAG, open.getStringExtra("tag"));

        HabitApplication.isRunInBackground = true;
        open = notification.getCustomNotificationIntent(null, null, 1);
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HabitGroupFragment.TAG, open.getStringExtra("tag"));
        HabitApplication.isRunInBackground = false;
    }
}
