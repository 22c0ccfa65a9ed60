package com.obdelix.habits.openim.custom;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.WelcomeActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationInitSampleHelperTest extends HabitsTestCase {

    private static final long TRIBE = 4200011L;

    /**
     * Another member's tribe message is posted in the status bar; it opens the groups tab, straight in the
     * foreground, through the launcher in the background. A muted tribe posts nothing.
     */
    @Test
    public void aTribeMessageNotifiesAndOpensTheGroups() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        signUp("13200000011");
        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        kit.getConversationService().getTribeConversation(TRIBE);

        say(TRIBE, "hi");
        Intent open = shadowOf(notice(manager).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HabitGroupFragment.TAG, open.getStringExtra("tag"));

        HabitApplication.isRunInBackground = true;
        say(TRIBE, "anyone?");
        Notification notice = notice(manager);
        open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HabitGroupFragment.TAG, open.getStringExtra("tag"));
        assertEquals(app.getString(R.string.unread_message) + 2, notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        manager.cancelAll();
        kit.getTribeService().receiveNotAlertTribeMsg(IMStore.tribe(TRIBE, null), null);
        say(TRIBE, "muted");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** After a restart with the stored login, the IM's session is back: another member's message is posted. */
    @Test
    public void aRestartedAppIsStillToldOfTribeMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signUp("13200000012");
        LoginSampleHelper.getInstance().getIMKit().getConversationService().getTribeConversation(TRIBE + 1);

        forgetProcessState();
        app.onCreate();
        launch(WelcomeActivity.class, new Intent());
        say(TRIBE + 1, "still there?");
        notice((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Another member, on another phone, says something in the tribe. */
    private static void say(long tribe, String text) throws Exception {
        YWAPI.getIMKitInstance("t2-member", "YOUR_OPENIM_APP_KEY").getConversationService().getTribeConversation(tribe)
                .sendMessage(YWMessageChannel.createTextMessage(text), null);
        waitFor(() -> true);
    }

    /** The one notice in the status bar. */
    private static Notification notice(NotificationManager manager) {
        List<Notification> notices = shadowOf(manager).getAllNotifications();
        assertEquals(1, notices.size());
        return notices.get(0);
    }
}
