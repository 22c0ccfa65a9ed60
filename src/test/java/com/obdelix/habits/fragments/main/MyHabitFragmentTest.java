/*
 * Checks that a habit joined and checked in only through the API shows on the My Habits tab after
 * the app's HOME data load, and that tapping its card opens MyHabitDetailsActivity for that habit.
 */
package com.obdelix.habits.fragments.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.service.AppDataService;

import org.junit.Test;

import static com.obdelix.habits.BackendCalls.api;
import static com.obdelix.habits.BackendCalls.startDataService;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyHabitFragmentTest extends HabitsTestCase {

    @Test
    public void myHabitsShowTodaysStateAfterTheHomeRefreshAndACardOpensTheHabit() throws Exception {
        signUp("13630000001");
        MainActivity main = launch(MainActivity.class, new Intent());
        // The search button is on show on the main screen as launched.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_search).getVisibility());

        // joined and checked in today (e.g. on another device); the app's HOME load brings it in
        api("user/habit/add?habitId=2", token());
        api("user/habit/achieve?habitId=2&stepType=1", token());
        // Only this HOME load brings the API's changes into the app, so the card is waited for
        // after it.
        startDataService(AppDataService.Type.HOME);
        waitFor(() -> main.findViewById(R.id.cv_habit) != null);

        View card = main.findViewById(R.id.cv_habit);
        assertEquals("Reading", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        // The single check-in counts as one day in a row, and iv_doit is on show for today's
        // state.
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_continue_days)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_doit).getVisibility());

        // The tap opens the details screen, whose intent carries the habit's entry with id "2".
        card.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyHabitDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", ((HabitEntry) detail.getSerializableExtra("entry")).getId());
    }
}
