/*
 * Tests SearchHabitActivity. Banners and catalog tabs load from the server, and tapping a habit
 * card opens a dialog whose enter button starts MyHabitDetailsActivity with the habit entry. A
 * search lists similar habits with a join button, or offers to create a habit named by the query.
 * Further tests check that search results replace the recommended pages, and that a refreshed
 * catalog shows each habit only once.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.habit.SearchHabitResultsFragment;
import com.obdelix.habits.models.entry.HabitEntry;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.obdelix.habits.HabitSteps.views;
import static com.obdelix.habits.HabitSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchHabitActivityTest extends HabitsTestCase {

    /** H2: banners and catalog tabs come from the server; tapping a habit joins it and "Start now" opens it. */
    @Test
    public void discoverAHabitByCatalogAndJoinIt() throws Exception {
        signUp("13700000201");
        final SearchHabitActivity activity = launch(SearchHabitActivity.class, new Intent());
        final View root = activity.getWindow().getDecorView();
        final ViewPager banners = (ViewPager) root.findViewById(R.id.vp_banner);
        final TabLayout tabs = (TabLayout) root.findViewById(R.id.tl_tags);
        // The test data gives 2 banners and 4 catalog tabs, and the first tab's grid holds "Early
        // rising".
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2 && tabs.getTabCount() == 4
                && withText(root, R.id.cv_habit, "Early rising") != null);
        assertEquals("Health", tabs.getTabAt(0).getText().toString());

        withText(root, R.id.cv_habit, "Early rising").performClick();
        // The dialog is built after a server reply, so the test waits until it is showing and has
        // its enter button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_enter) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_val)).getText().toString().contains("Early rising"));
        dialog.findViewById(R.id.tv_enter).performClick();
        // A one-slot array lets the lambda store the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MyHabitDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("Early rising", ((HabitEntry) next[0].getSerializableExtra("entry")).getName());
    }

    /** H3: a search lists the similar habits to join; a name with no habit offers to create it. */
    @Test
    public void searchJoinsASimilarHabitOrOffersToCreateIt() throws Exception {
        signUp("13700000202");
        final SearchHabitActivity activity = launch(SearchHabitActivity.class, new Intent());
        final View root = activity.getWindow().getDecorView();
        search(activity, "read");
        // A search for "read" matches exactly one habit.
        waitFor(() -> views(root, R.id.btn_getin).size() == 1);
        TextView join = (TextView) views(root, R.id.btn_getin).get(0);
        join.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the join dialog must not undo the join: the button then turns disabled and
        // reads "ongoing".
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> !views(root, R.id.btn_getin).get(0).isEnabled());
        assertEquals(activity.getString(R.string.ongoing), ((TextView) views(root, R.id.btn_getin).get(0)).getText().toString());

        search(activity, "Origami");
        // No habit matches "Origami", so the join list empties and the create message, which
        // quotes the query, takes its place.
        waitFor(() -> views(root, R.id.btn_getin).isEmpty());
        String message = ((TextView) root.findViewById(R.id.tv_create_message)).getText().toString();
        assertTrue(message, message.contains("Origami") && message.contains(activity.getString(R.string.not_create_habit_message)));
        root.findViewById(R.id.btn_create).performClick();
        // The create button starts HabitSetupActivity directly, so the intent is read without
        // waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HabitSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HabitSetupActivity.Type.HABIT_CREATE, next.getSerializableExtra("type"));
        assertEquals("Origami", next.getStringExtra("name"));
    }

    /** The banner and catalog pages go with the recommendations when a search's results take their place. */
    @Test
    public void searchResultsReplaceTheRecommendedPages() throws Exception {
        signUp("13700000204");
        SearchHabitActivity activity = launch(SearchHabitActivity.class, new Intent());
        final View root = activity.getWindow().getDecorView();
        waitFor(() -> withText(root, R.id.cv_habit, "Early rising") != null);
        search(activity, "read");
        waitFor(() -> views(root, R.id.btn_getin).size() == 1);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The support FragmentManager can keep null entries where fragments were removed, so
            // null passes; any remaining recommended page fails.
            assertTrue(String.valueOf(fragment), fragment == null || fragment instanceof SearchHabitResultsFragment);
        }
    }

    /** A catalog tab pulled down to refresh shows its habits once each, all of them. */
    @Test
    public void aRefreshedCatalogShowsEachHabitOnce() throws Exception {
        signUp("13700000203");
        final SearchHabitActivity activity = launch(SearchHabitActivity.class, new Intent());
        final View root = activity.getWindow().getDecorView();
        waitFor(() -> withText(root, R.id.cv_habit, "Early rising") != null);
        View grid = withText(root, R.id.cv_habit, "Early rising");
        // Climbs from a card up to the UltimateRecyclerView that holds it, to reach its refresh
        // layout.
        while (!(grid instanceof UltimateRecyclerView)) {
            grid = (View) grid.getParent();
        }
        final UltimateRecyclerView list = (UltimateRecyclerView) grid;
        pullDown(list.mSwipeRefreshLayout);
        // Stops as soon as a duplicate card appears or the refresh ends, whichever comes first.
        waitFor(() -> cards(root, "Early rising") > 1 || !list.mSwipeRefreshLayout.isRefreshing());
        for (String name : new String[]{"Early rising", "Running", "Drink water"}) {
            assertEquals(name, 1, cards(root, name));
        }
    }

    /**
     * Counts the habit cards whose name view reads exactly this name.
     */
    private static int cards(View root, String name) {
        int count = 0;
        for (View card : views(root, R.id.cv_habit)) {
            if (withText(card, R.id.tv_name, name) != null) {
                count++;
            }
        }
        return count;
    }

    /** A pull down the list: the refresh that the list's spinner starts once it is in place. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field, and setRefreshing(true) shows
        // the spinner without calling it, so the listener is read by reflection and called by
        // hand, as a real pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void search(Activity activity, String text) {
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        box.setText(text);
        // Firing the search action on the keyboard runs the same search as the on-screen button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
