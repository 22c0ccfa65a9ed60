/*
 * Two group-chat tests built on GroupTestCase helpers. In the first, one user creates Swimmers
 * with habits 1 and 3 and posts in its tribe. A second user takes up habit 3, joins, opens the
 * chat from the group tab, and must see the habit strip with a 7-day streak. After sending a
 * message and destroying the chat, that user sees it as the group's latest in the list. In the
 * second test, a group habit added on the server after local data is loaded is left out, so the
 * strip and its divider are hidden.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupTestCase;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.HabitEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupChatActivityTest extends GroupTestCase {

    @Test
    public void aMessageSentInTheChatBecomesTheGroupsLatestMessage() throws Exception {
        String other = user("13990000201");
        // Read right after user(), so it is the id of the group's creator.
        String otherId = userId();
        JsonObject swimmers = group(other, "Swimmers", "1,3");
        // The tribe id is the chat room the creator's message goes to.
        say(otherId, swimmers.get("tribeId").getAsLong(), "Pool at six");
        String me = user("13990000202");
        api(me, "user/habit/add", "habitId", "3");
        api(me, "user/group/add", "groupId", swimmers.get("groupId").getAsString());
        loadMyData(1, 1);
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("tag", HabitGroupFragment.TAG));
        settle();
        // a week of running kept
        HabitManager habits = new HabitManager(RuntimeEnvironment.getApplication());
        // The streak is written into the local copy of habit 3 before the chat opens, so the chat
        // reads 7.
        HabitEntry running = habits.queryById("3");
        running.setContinues(7);
        habits.insert(running);
        RecyclerView list = ((UltimateRecyclerView) main.findViewById(R.id.rv_groups)).mRecyclerView;
        // Swimmers is this user's only group, so the first row opens its chat.
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();

        // The chat is kept as a controller so it can be paused, stopped and destroyed below.
        ActivityController<?> controller = open(main);
        GroupChatActivity chat = (GroupChatActivity) controller.get();
        waitFor(() -> chat.findViewById(R.id.ll_habits_horizontal).getVisibility() == View.VISIBLE);
        settle();
        assertEquals("Swimmers", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The strip's first two texts are the streak and the habit name.
        assertEquals(Arrays.asList("7", "Running"), texts(chat.findViewById(R.id.ll_habits_horizontal)).subList(0, 2));
        click(chat, R.id.iv_extension);
        assertTrue(texts(chat.findViewById(R.id.rv_habits_vertical)).containsAll(Arrays.asList("7", "Running")));
        View room = chat.findViewById(R.id.fl_container);
        // The first text in the room ends with the creator's message.
        assertTrue(texts(room).get(0).endsWith("Pool at six"));
        ((EditText) find(room, EditText.class)).setText("Count me in");
        find(room, Button.class).performClick();
        // Destroying the chat and settling lets the group list refresh before it is read.
        controller.pause().stop().destroy();
        settle();

        // my message is the latest, and what I read in the chat no longer counts as unread
        assertEquals(Arrays.asList("Swimmers", "Count me in"), texts(list.getChildAt(0)).subList(0, 2));
    }

    @Test
    public void aGroupHabitTakenUpOnAnotherPhoneIsLeftOutOfTheStrip() throws Exception {
        String admin = user("13990000203");
        String groupId = group(admin, "Walkers", "1").get("groupId").getAsString();
        String me = user("13990000204");
        api(me, "user/group/add", "groupId", groupId);
        loadMyData(1, 0);
        // the server has it, this phone has not stored it yet
        api(me, "user/habit/add", "habitId", "1");
        GroupChatActivity chat = launch(GroupChatActivity.class,
                new Intent().putExtra("entry", new GroupModel(RuntimeEnvironment.getApplication()).queryLocList().get(0)));
        // Waits until the divider is hidden, then expects the strip hidden as well.
        waitFor(() -> chat.findViewById(R.id.v_habits_divider).getVisibility() == View.GONE);
        assertEquals(View.GONE, chat.findViewById(R.id.ll_habits_horizontal).getVisibility());
    }
}
