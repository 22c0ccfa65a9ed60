/*
 * Checks the group tab of MainActivity: one user makes two groups and another joins both, then
 * messages in one group put it at the top with its unread count and last message, and the tab
 * shows the unread total.
 */
package com.obdelix.habits.fragments.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.fragments.group.GroupTestCase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class HabitGroupFragmentTest extends GroupTestCase {

    @Test
    public void listsMyGroupsByLatestMessageWithUnreadCountsAndTheTabBadge() throws Exception {
        String other = user("13990000101");
        String otherId = userId();
        JsonObject quiet = group(other, "Quiet readers", "2");
        JsonObject runners = group(other, "Runners", "3");
        String me = user("13990000102");
        api(me, "user/group/add", "groupId", quiet.get("groupId").getAsString());
        api(me, "user/group/add", "groupId", runners.get("groupId").getAsString());
        loadMyData(2, 0);

        // The "tag" extra opens MainActivity straight on the group tab.
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        settle();
        // Two messages from the other user into the runners group's tribe, so its unread count
        // becomes 2.
        say(otherId, runners.get("tribeId").getAsLong(), "Run at seven");
        say(otherId, runners.get("tribeId").getAsLong(), "Who is in?");
        settle();

        RecyclerView list = ((UltimateRecyclerView) main.findViewById(R.id.rv_groups)).mRecyclerView;
        List<String> first = texts(list.getChildAt(0));
        // The first row leads with the unread count, then the group name and the latest message.
        assertEquals(Arrays.asList("2", "Runners", "Who is in?"), first.subList(0, 3));
        // The group with no messages shows only its name, below the one with the latest message.
        assertEquals(Collections.singletonList("Quiet readers"), texts(list.getChildAt(1)));
        // The tab's badge carries the same total of 2.
        assertEquals(Arrays.asList("Groups", "2"), texts(main.findViewById(R.id.ll_habitgroup)));
    }
}
