/*
 * Tests the screen for a joined habit. It opens on swipeable check-in cards, and marking a card
 * done or not done records a result_state on the server. After the cards, the ViewPager moves to a
 * stats page that shows the streak, the stage, the level and the points to the next level, and its
 * growth badge opens a level screen. Further tests call HabitModel directly through its registered
 * callbacks, and rebuild the activity while the posts page is shown.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.habit.HabitDetailFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitInfoEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.obdelix.habits.HabitSteps.join;
import static com.obdelix.habits.HabitSteps.openDetails;
import static com.obdelix.habits.HabitSteps.serverGet;
import static com.obdelix.habits.HabitSteps.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Habit ids "1" to "4" and their methods, such as "Warm up" and "English words", are what the test
 * server holds for these accounts.
 */
public class MyHabitDetailsActivityTest extends HabitsTestCase {

    /** H5: a joined habit with methods still to do opens on its check-in cards. */
    @Test
    public void openAHabitOnItsCheckInCards() throws Exception {
        signUp("13700000501");
        join("3");
        MyHabitDetailsActivity activity = openDetails("3");
        assertEquals("Running", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_container)).getCurrentItem());
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).contains("Warm up"));
    }

    /** H6: done on the first card, not done on the last: the server keeps both, counts the day, and the stats page comes up. */
    @Test
    public void checkInCardByCard() throws Exception {
        signUp("13700000601");
        join("1");
        MyHabitDetailsActivity activity = openDetails("1");
        // The title of the top card is kept so that the wait below can tell when the card has
        // flown off.
        String first = topTitle(activity);

        activity.findViewById(R.id.ib_do).performClick();
        // the card flies off in an animation once the server has answered
        waitFor(() -> {
            // Each poll moves the main looper 200 ms forward so that the fling animation can run
            // to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !topTitle(activity).equals(first);
        });
        String second = topTitle(activity);
        // After "do", the method on the top card has result_state 1 on the server; the pager stays
        // on the cards (item 0) because one method is still to do.
        assertEquals(Integer.valueOf(1), develops("1").get(first));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_container)).getCurrentItem());

        activity.findViewById(R.id.ib_notdo).performClick();
        // After the last card, the pager moves to item 1, the stats page.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_container)).getCurrentItem() == 1);
        assertEquals(Integer.valueOf(0), develops("1").get(second));
        // With both methods answered, the day counts: continues becomes 1 and check becomes "1",
        // although the second method was marked not done.
        JsonObject habit = serverGet("user/habit/home?habit=1").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, habit.get("continues").getAsInt());
        assertEquals("1", habit.get("check").getAsString());
        // A single day's check-in is worth 10 points in this data.
        assertEquals("10", serverGet("user/habit/info?habitId=1").getAsJsonObject().get("score").getAsString());
    }

    /** H7 and H8: after a check-in the stats page shows the streak, the stage and the points to the next level; the growth badge opens the level screen. */
    @Test
    public void statsAndGrowthLevelAfterACheckIn() throws Exception {
        signUp("13700000701");
        join("4");
        MyHabitDetailsActivity activity = openDetails("4");
        activity.findViewById(R.id.ib_do).performClick();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.vp_container)).getCurrentItem() == 1);
        View stats = stats(activity);
        // The stats page fills in after a server reply, so the test polls until the executed-days
        // count reads "1".
        waitFor(() -> "1".equals(text(stats, R.id.tv_execute_days)));
        assertEquals("Stage 1 · day 1/7", text(stats, R.id.tv_phase));
        // The gap of 40 is the test data's first level threshold minus the 10 points of this
        // check-in.
        assertEquals("Only 40 more points to level up", text(stats, R.id.tv_score_gap));
        assertEquals("Seed", text(stats, R.id.tv_level_name));

        stats.findViewById(R.id.fl_growth).performClick();
        Activity grow = follow(activity);
        assertTrue(grow instanceof HabitGrowDetailActivity);
        assertTrue(visibleTexts(grow).toString(), visibleTexts(grow).contains("English words"));
        assertTrue(visibleTexts(grow).toString(), visibleTexts(grow).contains("40 points to the next level"));
        ViewPager pager = (ViewPager) grow.findViewById(R.id.vp_grow_detail);
        pager.setCurrentItem(1);
        // One second of looper time lets the pager settle on the second page before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visibleTexts(grow).toString(), visibleTexts(grow).contains("Lv.7  Great tree  1200"));
    }

    /** What the habit model allows: the info of a habit not joined here, and a check-in that names no method. */
    @Test
    public void infoOfAnotherHabitAndACheckInWithoutAMethod() throws Exception {
        signUp("13700000801");
        join("4");
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        // Slot 0 receives the info reply and slot 1 the achieve reply; each slot holds the entry
        // or count on success and the message String on failure, so a failure makes a cast below
        // throw.
        Object[] replies = new Object[2];
        model.putCallback(HabitModel.InfoCallBack.class, new HabitModel.InfoCallBack() {
            public void success(HabitInfoEntry entry) {
                replies[0] = entry;
            }

            public void onFailure(String message) {
                replies[0] = message;
            }
        });
        model.putCallback(HabitModel.AchieveCallBack.class, new HabitModel.AchieveCallBack() {
            public void success(int total) {
                replies[1] = total;
            }

            public void onFailure(String message) {
                replies[1] = message;
            }
        });
        model.info("2");
        // The last argument, where a method would go, is null; the server still answers with a
        // total of 10 points.
        model.achieve("4", "1", "1", null);
        waitFor(() -> replies[0] != null && replies[1] != null);
        assertEquals("0", ((HabitInfoEntry) replies[0]).getScore());
        assertEquals(10, replies[1]);
        // The model's local copy of habit 4 is marked as checked after achieve returns.
        assertEquals("1", model.getHabit("4").getCheck());
    }

    /** The screen rebuilt (as on a rotation) while the posts are shown: back on the details, the cards are there. */
    @Test
    public void cardsComeBackAfterTheScreenIsRebuiltOnThePosts() throws Exception {
        signUp("13700000802");
        join("3");
        // The intent carries the habit entry read from the local model store, which the join above
        // filled.
        ActivityController<MyHabitDetailsActivity> details = Robolectric.buildActivity(MyHabitDetailsActivity.class,
                new Intent().putExtra("entry", new HabitModel(RuntimeEnvironment.getApplication()).getHabit("3"))).setup();
        waitFor(() -> visibleTexts(details.get()).contains("Warm up"));
        // Switches the screen to its posts fragment; the looper idle lets the transaction finish
        // before the rebuild.
        details.get().showDyanmicFragment();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.recreate();
        int detailPages = 0;
        // After recreate, exactly one HabitDetailFragment is expected, so a restored fragment and
        // a newly added one would make the count 2 and fail.
        for (Object fragment : details.get().getSupportFragmentManager().getFragments()) {
            detailPages += fragment instanceof HabitDetailFragment ? 1 : 0;
        }
        assertEquals(1, detailPages);
        // Back leaves the posts and returns to the details, where the cards must show again.
        details.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visibleTexts(details.get()).toString(), visibleTexts(details.get()).contains("Warm up"));
    }

    /**
     * Finds the page that holds the executed-days view and returns its root, so later lookups
     * search the whole page; the loop only ever takes the first match.
     */
    private static View stats(Activity activity) {
        for (View v : views(activity.getWindow().getDecorView(), R.id.tv_execute_days)) {
            return v.getRootView();
        }
        throw new AssertionError("no stats page");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title of the card that the swipe view has on top.
     */
    private static String topTitle(Activity activity) {
        TextView title = (TextView) ((com.obdelix.habits.view.widgets.flingswipe.SwipeFlingAdapterView) activity.findViewById(R.id.sv_develops))
                .getSelectedView().findViewById(R.id.tv_title);
        return title.getText().toString();
    }

    /** result_state of each method of the habit on the server, by title. */
    private static Map<String, Integer> develops(String habitId) throws Exception {
        Map<String, Integer> states = new HashMap<>();
        for (JsonElement e : serverGet("user/habit/getDevelops?habitIds=" + habitId).getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject();
            // A missing or JSON-null result_state maps to -1, so a method with no answer stays
            // distinct from 0, which means not done.
            states.put(d.get("title").getAsString(), d.has("result_state") && !d.get("result_state").isJsonNull() ? d.get("result_state").getAsInt() : -1);
        }
        return states;
    }
}
