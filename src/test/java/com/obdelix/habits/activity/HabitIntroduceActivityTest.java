/*
 * Drives the habit introduction screen against the test server: a newly signed-up user finds a
 * habit by search, opens its introduction page, joins it and follows the dialog into the habit's
 * details. Each layer is checked in turn: the URL loaded into the web view, the button label and
 * dialog on screen, the server's record of the join, and the screen started last.
 */
package com.obdelix.habits.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.HabitEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.obdelix.habits.HabitSteps.serverGet;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HabitIntroduceActivityTest extends HabitsTestCase {

    /** H13: the habit's page loads with the token; "join" joins it on the server, the button says "In progress" and "Start now" opens it. */
    @Test
    public void readTheIntroductionAndJoin() throws Exception {
        signUp("13700001301");
        // The first search hit is expected to be the habit with id 5, and the URL and server
        // checks below rely on that.
        HabitEntry habit = new Gson().fromJson(serverGet("habit/search?search=Drink water").getAsJsonObject()
                .getAsJsonArray("habits").get(0), HabitEntry.class);
        final HabitIntroduceActivity activity = launch(HabitIntroduceActivity.class, new Intent().putExtra("entry", habit));
        // The token is read back from the app's own UserModel, so the page URL must carry the same
        // token the sign-up stored.
        assertEquals(Constant.HTML_HOST + "?HABIT-TOKEN=" + new UserModel(RuntimeEnvironment.getApplication()).getToken() + "&id=5&type=1",
                shadowOf((WebView) activity.findViewById(R.id.wv_container)).getLastLoadedUrl());

        activity.findViewById(R.id.ll_getin).performClick();
        final TextView getin = (TextView) activity.findViewById(R.id.tv_getin);
        // Joining finishes asynchronously, so the test polls until both the label reads "In
        // progress" and the follow-up dialog with its enter button is showing; waiting on only one
        // of them could race the other.
        waitFor(() -> activity.getString(R.string.ongoing).equals(getin.getText().toString())
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter) != null);
        // One entry for habit 5 in the user's home list shows the join reached the server, not
        // just the screen.
        assertEquals(1, serverGet("user/habit/home?habit=5").getAsJsonArray().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_enter).performClick();
        final Intent[] next = new Intent[1];
        // The intent is kept by the assignment inside the lambda because getNextStartedActivity
        // removes it from the queue, and a second call would return null.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MyHabitDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("5", ((HabitEntry) next[0].getSerializableExtra("entry")).getId());
    }
}
