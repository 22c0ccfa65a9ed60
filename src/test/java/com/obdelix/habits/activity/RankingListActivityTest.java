/*
 * Tests the group ranking screen. Two accounts join habit 1, only one of them checks in, and both
 * share a group. RankingListActivity then lists the caller's own row first, followed by every
 * member ordered by points.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupTestCase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RankingListActivityTest extends GroupTestCase {

    @Test
    public void ranksTheGroupsMembersByTheHabitsPoints() throws Exception {
        String other = user("13990000701");
        api(other, "user/habit/add", "habitId", "1");
        // One check-in gives this member 10 points, so they rank above the caller, who has 0.
        api(other, "user/habit/achieve", "habitId", "1", "stepType", "1");
        String groupId = group(other, "Larks", "1").get("groupId").getAsString();
        String me = user("13990000702");
        api(me, "user/habit/add", "habitId", "1");
        api(me, "user/group/add", "groupId", groupId);
        // Loads the caller's data into local storage before the screen is opened.
        loadMyData(1, 1);

        RankingListActivity ranking = launch(RankingListActivity.class,
                new Intent().putExtra("groupId", groupId).putExtra("id", "1"));
        RecyclerView list = (RecyclerView) ranking.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Lets the list lay out its rows before the children are read by position.
        settle();
        // my own row first, then everyone by points; levels and points beside the names
        assertEquals(Arrays.asList("用户0702", "1", "0"), texts(list.getChildAt(0)));
        // Row 1 is the leader with 10 points, and row 2 repeats the caller's own row of row 0.
        assertEquals(Arrays.asList("用户0701", "1", "10"), texts(list.getChildAt(1)));
        assertEquals(Arrays.asList("用户0702", "1", "0"), texts(list.getChildAt(2)));
        ImageView medal = (ImageView) list.getChildAt(0).findViewById(R.id.iv_ranking);
        // The own row's medal is the second-place drawable, since the caller ranks second of the
        // two.
        assertEquals(R.drawable.ic_ranking_no_2, shadowOf(medal.getDrawable()).getCreatedFromResId());
    }
}
