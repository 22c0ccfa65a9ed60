/*
 * Checks that the main screen logs the user out to the login screen in two cases: the server
 * rejects a request because the session has ended, and the IM connection reports the account
 * signed in elsewhere. lastStarted drains the application's queue of started screens to get the
 * latest one, and assertLoggedOutToLogin waits until the main screen finishes and the stored login
 * is gone.
 */
package com.obdelix.habits.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.openim.custom.YWConnectionListenerImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.obdelix.habits.BackendCalls.api;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HabitsTestCase {

    /** The last of the screens started so far (the queue is emptied); null when none was. */
    private static Intent lastStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        // Each call removes one intent from the queue, so the loop empties it and keeps the final
        // one.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    private static void assertLoggedOutToLogin(MainActivity main) throws Exception {
        waitFor(() -> main.isFinishing() && !new UserModel(main).isLogin());
        Intent login = lastStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent is read from the application's queue, and Android requires the new-task
        // flag when an activity is started outside an activity context.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anEndedSessionOrAnImKickOutLogsOutToTheLoginScreen() throws Exception {
        // the server no longer knows the session (error 2-10 on the next request)
        signUp("13620000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        // The session ends only on the server, so the app's stored token goes stale and the next
        // request, the feedback send, is rejected.
        api("logout", token());
        FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("hello");
        feedback.findViewById(R.id.btn_enter).performClick();
        assertLoggedOutToLogin(main);
        // The open feedback screen is closed along with the main screen.
        assertTrue(feedback.isFinishing());

        // the IM reports that this account logged in elsewhere (-3)
        signUp("13620000002");
        main = launch(MainActivity.class, new Intent());
        // The queue is drained so the second check cannot see the first login intent.
        lastStarted();
        new YWConnectionListenerImpl().onDisconnect(-3, "kicked");
        assertLoggedOutToLogin(main);
    }
}
