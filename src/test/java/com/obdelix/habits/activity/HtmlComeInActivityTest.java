/*
 * Opens the app from an invitation link the way a browser would, with a view intent on the habit
 * host address. A valid invitation made by another account joins the new user to that group,
 * closes the link screen and starts the main screen; an unknown one shows a reload view and starts
 * nothing.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.net.Uri;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.group.GroupTestCase;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.service.AppDataService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HtmlComeInActivityTest extends GroupTestCase {

    @Test
    public void anInvitationLinkJoinsTheGroupAndGoesToTheMainScreen() throws Exception {
        String other = user("13990000401");
        String groupId = group(other, "Early birds", "1").get("groupId").getAsString();
        String invitation = api(other, "friend/createInvitation", "groupId", groupId, "supervise", "0").getAsString();
        String me = user("13990000402");

        HtmlComeInActivity link = launch(HtmlComeInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.HABIT_HOST.replace("**", invitation))));
        waitFor(() -> link.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        // The server side is checked before any screen: the group is already in the new account's
        // list.
        assertEquals("Early birds", api(me, "user/group/list").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        // the load the link started last, run as the system would; then the Groups tab holds the group
        runStartedService(AppDataService.class);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        waitFor(() -> find(main.findViewById(R.id.rv_groups), "Early birds") != null);
    }

    @Test
    public void anUnknownInvitationOffersARetry() throws Exception {
        user("13990000403");
        HtmlComeInActivity link = launch(HtmlComeInActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.HABIT_HOST.replace("**", "nope"))));
        waitFor(() -> link.findViewById(R.id.ll_reload).getVisibility() == android.view.View.VISIBLE);
        // After a failed invitation the user stays on the link screen and no other screen was
        // started.
        assertEquals(null, shadowOf(link).getNextStartedActivity());
    }
}
