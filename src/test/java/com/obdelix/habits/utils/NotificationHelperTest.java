package com.obdelix.habits.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MessageCenterActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.models.entry.PushMessageEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHelperTest extends PostsTestCase {

    /** Shows the push as the push receiver would, and returns what a tap on it starts. */
    private static Intent tap(String push) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationHelper.getInstance().showNotification(app, new Gson().fromJson(push, PushMessageEntry.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushOpensTheScreenItNames() throws Exception {
        login("13810000051");
        String habit = newHabit("Pushed");

        assertEquals(MessageCenterActivity.class.getName(),
                tap("{type:'2',name:'Habits',message:'Bee liked your post'}").getComponent().getClassName());
        assertEquals(WelcomeActivity.class.getName(), tap("{type:'1',message:'Time to start'}").getComponent().getClassName());

        Intent open = tap("{type:'1',id:'" + habit + "',message:'Time for Pushed'}");
        Activity details = Robolectric.buildActivity(MyHabitDetailsActivity.class, open).setup().get();
        assertEquals("Pushed", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
    }
}
