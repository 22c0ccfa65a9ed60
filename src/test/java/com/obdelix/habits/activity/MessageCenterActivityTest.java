/*
 * Tests the message center end to end. A second account likes and comments on a post by the
 * logged-in account. The message center then shows the comment and counts the unread like, the Me
 * tab badge tracks what is unread, and tapping the like opens the post's detail screen. A second
 * test rebuilds, pauses and stops the screen while the server holds its reply, then checks that
 * the summary appears once the screen returns.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.message.MessageCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageCenterActivityTest extends PostsTestCase {

    /**
     * Reads the text of a view that the caller knows is a TextView; any other view type makes the
     * cast fail.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Bee likes and comments on my post; the message center counts them and opens the post. */
    @Test
    public void showsLikesAndCommentsAndOpensThePost() throws Exception {
        // Bee's account is created first and its token kept, so that Bee's likes and comments can
        // be sent after the test logs in as the post's owner.
        signUp("13810000031");
        String bee = token();
        api(bee, "user/nickName", "textValue=Bee");
        login("13810000032");
        String habit = newHabit("Told");
        // The id of the new post is read from the server's reply and reused for the like and the
        // comment.
        String post = api(token(), "user/activity/add", "habitId=" + habit + "&content=post%20one").getAsJsonObject().get("id").getAsString();
        api(bee, "user/activity/approval", "activityId=" + post + "&isMyLike=1");
        api(bee, "user/activity/addComment", "activityId=" + post + "&text=Well%20done");

        // MainActivity is built through a controller so that it can be stopped while the center is
        // open and later restarted to read the badge.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.ll_me).performClick();
        main.get().findViewById(R.id.rl_message_center).performClick();
        // The center is the activity that the Me tab's message entry started.
        Activity center = follow(main.get());
        main.pause().stop();
        waitForText(center, "Bee回复了你：Well done");
        // the comments show first and so are read; the like is still unread
        assertEquals(center.getString(R.string.ui_message_comment), text(center, R.id.tv_comment));
        assertEquals(center.getString(R.string.ui_message_like) + "(1)", text(center, R.id.tv_like));
        // back on the Me tab, the badge counts what is still unread
        main.restart().resume();
        assertEquals("[1]", badges(main.get().getWindow().getDecorView()).toString());

        center.findViewById(R.id.fl_like).performClick();
        waitForText(center, "Bee");
        assertEquals(center.getString(R.string.ui_message_like), text(center, R.id.tv_like));

        card(center, "Bee").performClick();
        // The card starts the detail screen through the server round trip, so the test polls until
        // a start is recorded rather than reading it at once.
        waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
        Activity detail = follow(center);
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("post one"));
        assertTrue(texts.toString(), texts.toString().contains("Well done"));
    }

    /** The summary comes back after the screen was rotated and then left for home; it shows on return. */
    @Test
    public void aSummaryArrivingAfterARotationOrWhileAwayShowsOnReturn() throws Exception {
        signUp("13810000033");
        ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class, new Intent());
        // Every lifecycle step runs while the server reply is held back, so the summary can only
        // arrive after a rotation and a save of state.
        whileServerWaits(() -> center.setup().recreate().pause().saveInstanceState(new Bundle()).stop());
        // The fragment is looked up by its tag; the wait passes only once it has been re-attached
        // to the rebuilt activity.
        waitFor(() -> center.get().getSupportFragmentManager().findFragmentByTag(MessageCenterFragment.TAG) != null);

        center.restart().resume();
        waitFor(() -> center.get().findViewById(R.id.tv_comment) != null);
        assertEquals(center.get().getString(R.string.ui_message_comment), text(center.get(), R.id.tv_comment));
    }
}
