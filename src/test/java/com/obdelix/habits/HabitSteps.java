/*
 * Helpers for the habit tests, each run on the Robolectric main looper. join and fetch drive the
 * app's own HabitModel and DevelopsModel through their callbacks. A one-slot String array holds
 * the outcome: null while pending, "ok" on success, otherwise the failure message, which becomes
 * an AssertionError. HabitsTestCase.waitFor idles the main looper until that slot is filled, or
 * fails after 15 seconds. openDetails needs the habit to be stored locally first, so it follows
 * join or fetch. views and withText search a view tree by id and text.
 */
package com.obdelix.habits;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.fragments.habit.HabitDetailFragment;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps the habit tests share: joining a habit as the app does, reading the server, finding views. */
public final class HabitSteps {

    private HabitSteps() {
    }

    /** The join flow and the detail chain's fetch, through the app's models: add, home, getDevelops. */
    public static void join(String habitId) throws Exception {
        // The slot is an array because the anonymous callbacks can only capture effectively final
        // locals.
        final String[] done = new String[1];
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        model.putCallback(HabitModel.AddCallBack.class, new HabitModel.AddCallBack() {
            public void success() {
                done[0] = "ok";
            }

            public void onFailure(String message) {
                done[0] = message;
            }
        });
        model.add(habitId);
        HabitsTestCase.waitFor(() -> done[0] != null);
        if (!"ok".equals(done[0])) {
            throw new AssertionError(done[0]);
        }
        // The join counts as done only once home and the develops have also been fetched.
        fetch(habitId);
    }

    /** What AppDataService(HABIT) and the detail chain fetch: home(habitId), then its develops. */
    public static void fetch(String habitId) throws Exception {
        final String[] done = new String[1];
        final HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        model.putCallback(HabitModel.HomeCallBack.class, new HabitModel.HomeCallBack() {
            public void success() {
                // The develops are requested only after home succeeds, so done stays null until
                // the develops answer or home fails.
                DevelopsModel develops = new DevelopsModel(RuntimeEnvironment.getApplication());
                develops.putCallback(DevelopsModel.GetDevelopsCallBack.class, new DevelopsModel.GetDevelopsCallBack() {
                    public void success(List<DevelopEntry> list) {
                        done[0] = "ok";
                    }

                    public void onFailure(String failure) {
                        done[0] = failure;
                    }
                });
                develops.getDevelops(habitId);
            }

            public void onFailure(String message) {
                done[0] = message;
            }
        });
        model.home(habitId);
        HabitsTestCase.waitFor(() -> done[0] != null);
        if (!"ok".equals(done[0])) {
            throw new AssertionError(done[0]);
        }
    }

    /** MyHabitDetailsActivity as a push opens it: the stored habit as "entry", the info fetched there. */
    public static MyHabitDetailsActivity openDetails(String habitId) throws Exception {
        // getHabit reads what the app stored locally, so a join or fetch must come first.
        HabitEntry entry = new HabitModel(RuntimeEnvironment.getApplication()).getHabit(habitId);
        MyHabitDetailsActivity activity = HabitsTestCase.launch(MyHabitDetailsActivity.class,
                new Intent().putExtra("entry", entry));
        // HabitsTestCase clears this static field after each test, so a fragment from an earlier
        // test cannot satisfy the wait.
        HabitsTestCase.waitFor(() -> HabitDetailFragment.mhHabitDetailFragment != null
                && HabitDetailFragment.mhHabitDetailFragment.isResumed());
        return activity;
    }

    /** The method templates MainActivity fetches on start. */
    public static void loadDefaultDevelops() throws Exception {
        final DevelopsModel model = new DevelopsModel(RuntimeEnvironment.getApplication());
        model.defaultDevelops();
        // Finishes only on a non-empty list; if the server has no templates, the wait times out.
        HabitsTestCase.waitFor(() -> !model.getDefaultDevelops().isEmpty());
    }

    /** The "result" of a call to the backend as the logged-in user. */
    public static JsonElement serverGet(String path) throws Exception {
        // The token is read from UserManager at call time, so this acts as whoever is logged in
        // now; the result is null if the reply has no "result".
        return BackendCalls.api(path, BackendCalls.token()).get("result");
    }

    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // Depth-first and including root; isShown drops matches that are hidden themselves or
        // under a hidden ancestor.
        if (root.getId() == id && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The shown view with this id that holds, or is, a TextView with this text. */
    public static View withText(View root, int id, String text) {
        // The first match in tree order wins; null if none has the text.
        for (View v : views(root, id)) {
            if (hasText(v, text)) {
                return v;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        // The whole text must match exactly, with no trimming, and any descendant counts whatever
        // its visibility.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
