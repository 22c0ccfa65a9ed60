/*
 * Checks the group members screen for a habit: one member who has not checked in and one who has,
 * seen by the one who checked in, who then nudges the other. Two accounts are built through the
 * test API, the second joins the first's group and checks in, and a confirmed nudge must land in
 * the first account's supervise messages.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupTestCase;

import org.junit.Test;

import java.util.Arrays;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class HabitPractitionersActivityTest extends GroupTestCase {

    @Test
    public void showsWhoDidAndDidNotCheckInTodayAndNudgesAMember() throws Exception {
        String other = user("13990000801");
        api(other, "user/habit/add", "habitId", "4");
        String groupId = group(other, "Word a day", "4").get("groupId").getAsString();
        String me = user("13990000802");
        api(me, "user/habit/add", "habitId", "4");
        api(me, "user/habit/achieve", "habitId", "4", "stepType", "1");
        api(me, "user/group/add", "groupId", groupId);
        loadMyData(1, 1);

        HabitPractitionersActivity activity = launch(HabitPractitionersActivity.class,
                new Intent().putExtra("groupId", groupId).putExtra("habitId", "4"));
        waitFor(() -> activity.findViewById(R.id.btn_supervision) != null);
        settle();
        // The list sits in an UltimateRecyclerView somewhere under the container, so it is found
        // by type and its inner RecyclerView is read for the rows.
        RecyclerView list = ((UltimateRecyclerView) find(activity.findViewById(R.id.fl_container), UltimateRecyclerView.class)).mRecyclerView;
        // The test expects the member who has not checked in first, with a Nudge button, and the
        // one who has second, showing only the name.
        assertEquals(Arrays.asList("用户0801", "Nudge"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("用户0802"), texts(list.getChildAt(1)));
        click(activity, R.id.btn_supervision);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.supervision_success).equals(ShadowToast.getTextOfLatestToast()));
        // The nudge is checked from the nudged account's side on the server: exactly one supervise
        // message.
        assertEquals(1, api(other, "message/getSuperviseList").getAsJsonArray().size());
    }
}
