/*
 * Tests finding a group from the group tab's search button. SearchGroupActivity first shows
 * recommended groups. A typed name then replaces them with results, and tapping a result opens the
 * group's page, where joining stores the group locally and on the server and then offers the
 * group's habits. A second test checks that a search with more results than fit on one page loads
 * the rest when the list is scrolled to its end.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupTestCase;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchGroupActivityTest extends GroupTestCase {

    @Test
    public void findsARecommendedGroupSearchesItByNameAndJoinsIt() throws Exception {
        String other = user("13990000301");
        JsonObject chess = group(other, "Chess club", "2");
        String me = user("13990000302");
        // Local data is loaded empty before MainActivity opens on the group tab.
        loadMyData(0, 0);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        settle();
        main.findViewById(R.id.rv_groups).findViewById(R.id.btn_search).performClick();

        Activity search = follow(main);
        // recommended groups first (the most members first, so not necessarily this one)
        waitFor(() -> ((RecyclerView) find(search.findViewById(R.id.fl_container), RecyclerView.class)).getChildCount() > 0);
        ((EditText) search.findViewById(R.id.et_search)).setText("CHESS");
        click(search, R.id.tv_search);
        waitFor(() -> find(search.findViewById(R.id.fl_container), "Chess club") != null);
        tap(search, "Chess club");

        Activity property = follow(search);
        waitFor(() -> property.findViewById(R.id.btn_group) != null);
        click(property, R.id.btn_group);
        // Joining is done once the local group table holds exactly one row.
        waitFor(() -> new GroupModel(property).queryLocList().size() == 1);
        settle();
        assertEquals("Chess club", new GroupModel(property).queryLocList().get(0).getName());
        // The search screen has already finished by the time the join completes.
        assertTrue(search.isFinishing());
        assertEquals(1, api(me, "user/group/list").getAsJsonArray().size());

        // then the group's habits, each to join
        tap(property, property.getString(R.string.get_into_habit));
        // Joining the group's habit shows in the local habit table; "Reading" is the habit this
        // test data ties to the group.
        waitFor(() -> new HabitModel(property).queryAll().size() == 1);
        assertEquals("Reading", new HabitModel(property).queryAll().get(0).getName());
    }

    @Test
    public void aSearchWithMoreThanAPageLoadsTheRestAtTheEnd() throws Exception {
        String other = user("13990000303");
        // 21 groups with the same prefix are more than the first page of results holds.
        for (int i = 1; i <= 21; i++) {
            group(other, "Runners " + i, "1");
        }
        user("13990000304");
        loadMyData(0, 0);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        settle();
        main.findViewById(R.id.rv_groups).findViewById(R.id.btn_search).performClick();
        Activity search = follow(main);
        ((EditText) search.findViewById(R.id.et_search)).setText("runners");
        click(search, R.id.tv_search);
        waitFor(() -> find(search.findViewById(R.id.fl_container), "Runners 1") != null);
        UltimateRecyclerView list = (UltimateRecyclerView) find(search.findViewById(R.id.fl_container), UltimateRecyclerView.class);
        waitFor(() -> {
            // Each poll scrolls the inner RecyclerView 2000 px further, so the next page loads
            // only once the end is reached.
            list.mRecyclerView.scrollBy(0, 2000);
            return find(list, "Runners 21") != null;
        });
    }
}
