/*
 * The group's admin opens the group-habits screen from the group page and adds a second habit of
 * their own through the "+" picker. The test then checks the habits shown after going back and
 * those stored on the server, both in order.
 */
package com.obdelix.habits.fragments.group;

import android.content.Intent;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class GroupHabitsFragmentTest extends GroupTestCase {

    @Test
    public void theAdminAddsHabitsToTheGroup() throws Exception {
        String me = user("13990001101");
        api(me, "user/habit/add", "habitId", "1");
        api(me, "user/habit/add", "habitId", "5");
        String groupId = group(me, "Healthy", "1").get("groupId").getAsString();
        // Waits for the one group and the two habits just added to be stored before the page
        // opens.
        loadMyData(1, 2);
        GroupPropertyActivity activity = launch(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        waitFor(() -> activity.findViewById(R.id.ll_group_habits) != null);
        click(activity, R.id.ll_group_habits);
        waitFor(() -> find(activity.getWindow().getDecorView(), "Early rising") != null);
        // the admin's "+" picks more of their habits for the group
        click(activity, R.id.ll_right);
        ViewGroup habits = (ViewGroup) activity.findViewById(R.id.rv_my_habits);
        // Rows are matched by their text, so the test does not depend on their order.
        for (int i = 0; i < habits.getChildCount(); i++) {
            if (texts(habits.getChildAt(i)).contains("Drink water")) {
                habits.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        click(activity, R.id.ll_right);
        // The picker list going away marks the save as done.
        waitFor(() -> activity.findViewById(R.id.rv_my_habits) == null);
        settle();
        click(activity, R.id.ll_left);
        assertEquals(Arrays.asList("Early rising", "Drink water"), texts(activity.findViewById(R.id.ll_habits)));
        // The server keeps the habit names as one comma-joined string, in the order they were
        // added.
        assertEquals("Early rising,Drink water", api(me, "group/property", "groupId", groupId).getAsJsonObject().get("groupHabits").getAsString());
    }
}
