/*
 * Drives group creation through the screens. One test starts from the main screen's group tab and
 * opens the create menu. It fills in picture, catalog, name, habit and introduction, then checks
 * the new group in the list and on the backend, including that its avatar downloads. The other
 * test taps save with fields missing and checks that name, habits and catalog are asked for in
 * that order, with nothing reaching the server.
 */
package com.obdelix.habits.fragments.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.activity.CreateGroupActivity;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.fragments.main.HabitGroupFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreateGroupFragmentTest extends GroupTestCase {

    /**
     * Opens the catalog chooser and waits for its "Friends" entry, since it may not be shown at
     * once. It then taps the entry and confirms with the title bar's right button.
     */
    private static void pickCatalog(Activity create) throws Exception {
        click(create, R.id.ll_catalog);
        waitFor(() -> find(create.getWindow().getDecorView(), "Friends") != null);
        tap(create, "Friends");
        click(create, R.id.ll_right);
    }

    /**
     * Opens the edit screen behind a row, types into its text field and confirms; the name and
     * introduction steps both use it.
     */
    private static void enter(Activity create, int row, String text) {
        click(create, row);
        ((EditText) create.findViewById(R.id.ed_val)).setText(text);
        click(create, R.id.ll_right);
    }

    /**
     * Ticks the first checkbox in the habit list, which holds the one habit this user added, and
     * confirms.
     */
    private static void pickHabit(Activity create) {
        click(create, R.id.ll_habits);
        create.findViewById(R.id.checkbox).performClick();
        click(create, R.id.ll_right);
    }

    @Test
    public void createsAGroupThatShowsInMyGroups() throws Exception {
        String me = user("13990001201");
        api(me, "user/habit/add", "habitId", "2");
        loadMyData(0, 1);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        settle();
        ((android.view.ViewGroup) main.findViewById(R.id.vp_main)).getChildAt(1).findViewById(R.id.ll_right).performClick();
        menu(main.getString(R.string.menu_create_group));
        Activity create = follow(main);

        click(create, R.id.ll_image);
        pickPhoto(create);
        // Waits until tv_image stops being visible, a sign that the cropped picture has been taken
        // in.
        waitFor(() -> create.findViewById(R.id.tv_image).getVisibility() != View.VISIBLE);
        pickCatalog(create);
        enter(create, R.id.ll_name, "Readers");
        pickHabit(create);
        enter(create, R.id.ll_introduce, "We read");
        click(create, R.id.ll_right);
        // Saving finishes the create screen; the settle after it lets the main screen refresh its
        // list.
        waitFor(create::isFinishing);
        settle();

        List<String> shown = texts(((android.view.ViewGroup) main.findViewById(R.id.vp_main)).getChildAt(1));
        assertTrue(shown.toString(), shown.contains("Readers"));
        JsonObject group = api(me, "user/group/list").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject stored = api(me, "group/property", "groupId", group.get("groupId").getAsString()).getAsJsonObject();
        // Joining the four stored fields gives one assertion with a readable failure: "Friends" is
        // the picked catalog and "Reading" the user's only habit.
        assertEquals("Readers / Friends / Reading / We read", stored.get("groupName").getAsString() + " / "
                + stored.get("groupCatalog").getAsString() + " / " + stored.get("groupHabits").getAsString()
                + " / " + stored.get("introduction").getAsString());
        // Reading one byte proves the uploaded avatar is served from the image host.
        assertTrue(new URL(Constant.IMAGE_HOST + stored.get("avatar").getAsString()).openStream().read() >= 0);
    }

    @Test
    public void aGroupNeedsANameHabitsAndACatalog() throws Exception {
        String me = user("13990001202");
        api(me, "user/habit/add", "habitId", "2");
        loadMyData(0, 1);
        CreateGroupActivity create = launch(CreateGroupActivity.class, new Intent());

        // Each save shows a toast for the first field still missing, so the checks walk name, then
        // habits, then catalog.
        click(create, R.id.ll_right);
        assertEquals(create.getString(R.string.no_groupname), ShadowToast.getTextOfLatestToast());
        enter(create, R.id.ll_name, "Nameless no more");
        click(create, R.id.ll_right);
        assertEquals(create.getString(R.string.no_group_habits), ShadowToast.getTextOfLatestToast());
        pickHabit(create);
        click(create, R.id.ll_right);
        assertEquals(create.getString(R.string.no_groupCatalog), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // None of the rejected saves created a group.
        assertEquals(0, api(me, "user/group/list").getAsJsonArray().size());
    }
}
