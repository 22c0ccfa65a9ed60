/*
 * Tests another user's profile in UserInfoActivity. A first account joins habit 2 and creates a
 * group with it, then a second account opens that profile. The profile shows the first account's
 * habit and group under two tabs, and tapping the habit and confirming the dialog joins it for the
 * viewer, as the server's list of home habits shows.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.obdelix.habits.BackendCalls.api;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertEquals;

public class UserInfoActivityTest extends HabitsTestCase {

    private static String text(UserInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherUsersProfileShowsTheirHabitsAndGroupsAndAHabitCanBeJoined() throws Exception {
        signUp("13660000001");
        // The first account's id is read before the second sign-up replaces the stored user.
        String other = new UserModel(RuntimeEnvironment.getApplication()).getUserId();
        // This api takes the path with its query string first and the token second.
        api("user/habit/add?habitId=2", token());
        api("group/create?groupName=Readers&groupCatalogId=1&habitIds=2", token());
        signUp("13660000002");

        UserInfoActivity info = launch(UserInfoActivity.class, new Intent().putExtra("id", other));
        waitFor(() -> info.findViewById(R.id.cv_habit) != null);
        // The name shown is the server's default nickname for the first account.
        assertEquals("用户0001", text(info, R.id.tv_title));
        assertEquals("Reading", text(info, R.id.tv_name));

        info.findViewById(R.id.fl_habit_group).performClick();
        waitFor(() -> info.findViewById(R.id.tv_group_name) != null);
        assertEquals("Readers", text(info, R.id.tv_group_name));

        // their habit is not mine: tapping it offers to join
        info.findViewById(R.id.fl_habit).performClick();
        waitFor(() -> info.findViewById(R.id.cv_habit) != null);
        info.findViewById(R.id.cv_habit).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A CommonDialog follows once the join has succeeded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        JsonArray mine = api("user/habit/home", token()).getAsJsonArray("result");
        assertEquals(1, mine.size());
        assertEquals("2", mine.get(0).getAsJsonObject().get("id").getAsString());
    }
}
