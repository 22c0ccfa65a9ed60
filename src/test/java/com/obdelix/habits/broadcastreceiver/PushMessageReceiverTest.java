/*
 * Tests how the app handles push messages. A message is sent as a MessageReceiver broadcast, and
 * the notification it posts is read from the shadow NotificationManager. A habit push opens that
 * habit's details, even while another habit's notification is still shown. A push with no habit
 * opens WelcomeActivity, and a message push opens the message center and, after AppDataService
 * runs, updates the Me tab badge.
 */
package com.obdelix.habits.broadcastreceiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.MessageCenterActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.service.AppDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends PostsTestCase {

    /** The push service hands the app a message; returns the notification it shows. */
    private static Notification push(String content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before sending lets the wait spot the new notification, even when earlier ones
        // are still shown.
        int before = shadowOf(manager).getAllNotifications().size();
        // Setting the package keeps the broadcast inside the app so that its receiver gets it.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_CONTENT, content));
        waitFor(() -> shadowOf(manager).getAllNotifications().size() > before);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification is the last one in the list.
        return shown.get(shown.size() - 1);
    }

    private static Intent tap(Notification notification) {
        // Returns the intent the notification's tap would start, without starting it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** A habit's push opens that habit, also with another habit's push still shown; one that names no habit opens the app. */
    @Test
    public void aHabitPushOpensTheHabit() throws Exception {
        login("13810000051");
        String habit = newHabit("Pushed");
        String other = newHabit("Other");

        // A push for the other habit comes first, so that the second notification must open its
        // own habit and not the first.
        push("{id:'" + other + "',name:'Habits',message:'Time for Other',type:'1'}");
        Notification notification = push("{id:'" + habit + "',name:'Habits',message:'Time for Pushed',type:'1'}");
        assertEquals("Time for Pushed", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Building the details from the tap intent shows which habit the notification opens.
        Activity details = Robolectric.buildActivity(MyHabitDetailsActivity.class, tap(notification)).setup().get();
        assertEquals("Pushed", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());

        // A push without an id opens the app through WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), tap(push("{type:'1',message:'Time to start'}")).getComponent().getClassName());
    }

    /** A like's push counts on the Me tab at once and opens the message center. */
    @Test
    public void aMessagePushCountsAndOpensTheMessageCenter() throws Exception {
        signUp("13810000052");
        String bee = token();
        login("13810000053");
        String post = api(token(), "user/activity/add", "habitId=" + newHabit("Liked") + "&content=post%20liked")
                .getAsJsonObject().get("id").getAsString();
        MainActivity main = launch(MainActivity.class, new Intent());
        // The Me tab is open before the like, so the badge has to update while the tab is showing.
        main.findViewById(R.id.ll_me).performClick();
        api(bee, "user/activity/approval", "activityId=" + post + "&isMyLike=1");

        // A push of type '2' carries no id and opens the message center.
        Notification notification = push("{name:'Habits',message:'Bee liked your post',type:'2'}");
        assertEquals(MessageCenterActivity.class.getName(), tap(notification).getComponent().getClassName());
        // The badge changes only once AppDataService has run.
        runStartedService(AppDataService.class);
        waitFor(() -> "[1]".equals(badges(main.getWindow().getDecorView()).toString()));
    }
}
