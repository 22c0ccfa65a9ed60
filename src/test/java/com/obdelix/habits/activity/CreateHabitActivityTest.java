/*
 * Tests the habit create form. The first test puts SetAlarmFragment over the form by hand, trips
 * its ring and weekday checks, and sees the saved alarm land in the activity's alarmList. The
 * second test checks that a recreated activity holds one HabitSetupFragment. The third test picks
 * two rings in a row and leaves the page after playback. Each test signs up a new user and loads
 * the default develops before the form is launched.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.habit.HabitSetupFragment;
import com.obdelix.habits.fragments.habit.SetAlarmFragment;
import com.obdelix.habits.models.entry.AlarmEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.obdelix.habits.HabitSteps.loadDefaultDevelops;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateHabitActivityTest extends HabitsTestCase {

    /**
     * H14: the create form from tab 0, and a weekly alarm set on it: a ring and a day are required,
     * then the alarm joins the form's list, open. No screen opens SetAlarmFragment, so it is put on the form here.
     */
    @Test
    public void setAWeeklyAlarmOnANewHabit() throws Exception {
        signUp("13700001401");
        loadDefaultDevelops();
        // Every ring reports 1000 ms and no preparation delay, so a preview can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CreateHabitActivity activity = launch(CreateHabitActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.ll_type).isShown());

        // The fragment replaces the content view and goes on the back stack, so a successful save
        // pops it and the form's ll_type shows again.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                SetAlarmFragment.newInstance(SetAlarmFragment.Type.CREATE, SetAlarmFragment.Type.HABIT_CREATE, new AlarmEntry()))
                .addToBackStack(null).commit();
        waitFor(() -> root.findViewById(R.id.rg_ringtone) != null);
        // Saving with no ring picked must show the select_bell toast and stay.
        root.findViewById(R.id.ll_right).performClick();
        assertEquals(activity.getString(R.string.select_bell), ShadowToast.getTextOfLatestToast());
        RadioGroup rings = (RadioGroup) root.findViewById(R.id.rg_ringtone);
        // Picks the group's second button as the ring, which gets past the ring check.
        rings.check(rings.getChildAt(1).getId());
        // Clears all seven days, whatever the defaults, so the next save fails only on the day
        // rule.
        for (int id : new int[]{R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday,
                R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday}) {
            ((CheckBox) root.findViewById(id)).setChecked(false);
        }
        root.findViewById(R.id.ll_right).performClick();
        assertEquals(activity.getString(R.string.select_week), ShadowToast.getTextOfLatestToast());

        ((CheckBox) root.findViewById(R.id.cb_monday)).setChecked(true);
        // With Monday alone checked, the save succeeds and returns to the form.
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_type) != null && root.findViewById(R.id.ll_type).isShown());
        assertEquals(1, activity.alarmList.size());
        AlarmEntry alarm = activity.alarmList.get(0);
        // The single stored alarm is open (1), and Monday alone is stored as remindDay "0".
        assertEquals(Integer.valueOf(1), alarm.getIsOpen());
        assertEquals("0", alarm.getRemindDay());
    }

    /** The create form, recreated as after a rotation, is shown once. */
    @Test
    public void aRecreatedFormIsShownOnce() throws Exception {
        signUp("13700001402");
        loadDefaultDevelops();
        ActivityController<CreateHabitActivity> controller = Robolectric.buildActivity(CreateHabitActivity.class, new Intent()).setup();
        // Recreating restores the fragments, so a count of 1 shows the form is not added a second
        // time on top of the restored one.
        controller.recreate();
        int forms = 0;
        for (Object fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HabitSetupFragment) {
                forms++;
            }
        }
        assertEquals(1, forms);
        assertTrue(controller.get().findViewById(R.id.ll_type).isShown());
    }

    /** A second ring picked while the first still loads plays instead; once it has played out, the page can be left. */
    @Test
    public void ringPreviewsOneAfterAnother() throws Exception {
        signUp("13700001403");
        loadDefaultDevelops();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // calls a player's state does not allow throw, as on a phone
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        CreateHabitActivity activity = launch(CreateHabitActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                SetAlarmFragment.newInstance(SetAlarmFragment.Type.CREATE, SetAlarmFragment.Type.HABIT_CREATE, new AlarmEntry()))
                .addToBackStack(null).commit();
        waitFor(() -> root.findViewById(R.id.rg_ringtone) != null);
        RadioGroup rings = (RadioGroup) root.findViewById(R.id.rg_ringtone);
        rings.check(rings.getChildAt(1).getId());
        // The second ring is picked at once, with no looper run between the two picks.
        rings.check(rings.getChildAt(2).getId());
        // Advancing the main looper 2 s covers the 1000 ms preview, so it has played out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Leaving the page must pop back to the form.
        root.findViewById(R.id.ll_left).performClick();
        waitFor(() -> root.findViewById(R.id.ll_type) != null && root.findViewById(R.id.ll_type).isShown());
    }
}
