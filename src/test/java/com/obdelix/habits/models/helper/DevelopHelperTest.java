/*
 * Tests how DevelopHelper sees a habit's methods. init(habitId) loads the stored DevelopEntry
 * rows, then sorts and counts them. init() for a new habit builds one method from the server's
 * defaults. Each of three change flags reports a change only once.
 */
package com.obdelix.habits.models.helper;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;
import com.obdelix.habits.models.entry.DevelopEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DevelopHelperTest extends HabitsTestCase {

    /**
     * A habit's methods by time of day; the ones on (state 1) with today's undone first; the
     * counts of methods on and of those not done today.
     */
    @Test
    public void aHabitsMethodsAreSortedByTimeWithTodaysUndoneFirst() {
        long now = System.currentTimeMillis();
        // Five methods: one done now, one last done a day ago, one switched off, one never done,
        // and one belonging to another habit, which appears in no list.
        new DevelopsManager(RuntimeEnvironment.getApplication()).insert(Arrays.asList(
                develop("done9", "h1", 1, "09:00", now),
                develop("undone12", "h1", 1, "12:15", now - 24 * 3600 * 1000L),
                develop("off6", "h1", 0, "06:00", null),
                develop("undone7", "h1", 1, "07:30", null),
                develop("other", "h2", 1, "05:00", null)));

        DevelopHelper helper = DevelopHelper.newInstance();
        helper.init("h1");

        // All of h1's methods by remind time, whatever their state: 06:00, 07:30, 09:00, 12:15.
        assertEquals("[off6, undone7, done9, undone12]", ids(helper.getHabitAllList()));
        assertEquals("[undone7, done9, undone12]", ids(helper.getValidDevelopList()));
        // Methods not done today come first, then done ones, each group by time: undone7 at 07:30
        // and undone12 at 12:15, last done a day ago, come before done9.
        assertEquals("[undone7, undone12, done9]", ids(helper.getSortValidDevelopList()));
        assertEquals(3, helper.getOpenSize());
        // Three methods are on, and two of those are not done today, so isAllDo is false.
        assertEquals(2, helper.getNodoSize());
        assertFalse(helper.isAllDo());
    }

    /** A new habit starts with one method made from a default the server gave, switched on with its alarm. */
    @Test
    public void aNewHabitStartsWithOneMethodFromTheDefaults() throws Exception {
        final DevelopsModel model = new DevelopsModel(RuntimeEnvironment.getApplication());
        model.defaultDevelops();
        waitFor(() -> model.getDefaultDevelops().size() > 0);
        List<String> defaults = new ArrayList<>();
        for (DevelopDefaultEntry entry : model.getDefaultDevelops()) {
            defaults.add(entry.getTitle() + "|" + entry.getName());
        }

        DevelopHelper helper = DevelopHelper.newInstance();
        // init with no habit id takes the new-habit path; the defaults are fetched above so there
        // is something to compare against.
        helper.init();

        assertEquals(1, helper.getCreateList().size());
        DevelopEntry first = helper.getCreateList().get(0);
        assertTrue(defaults.contains(first.getTitle() + "|" + first.getName()));
        assertEquals(1, helper.getCreateOpenSize());
        assertEquals(Integer.valueOf(1), first.getIsAlarmOpen());
    }

    /** A screen that changed the methods tells the others once. */
    @Test
    public void changeFlagsAreReadOnce() {
        DevelopHelper helper = DevelopHelper.newInstance();
        helper.toHabitDevelopsFragmentChanger();
        helper.toHabitSetupFragmentChanger();
        helper.toDevelopListFragmentChanger();

        // Each is-getter returns true once after its to-call and false after that; setting all
        // three before reading any shows that reading one flag leaves the others set.
        assertTrue(helper.isHabitDevelopsFragmentChanger());
        assertFalse(helper.isHabitDevelopsFragmentChanger());
        assertTrue(helper.isHabitSetupFragmentChanger());
        assertFalse(helper.isHabitSetupFragmentChanger());
        assertTrue(helper.isDevelopListFragmentChanger());
        assertFalse(helper.isDevelopListFragmentChanger());
    }

    private static DevelopEntry develop(String id, String habitId, int state, String remindTime, Long lastDone) {
        DevelopEntry entry = new DevelopEntry(id);
        entry.setHabitId(habitId);
        entry.setState(state);
        entry.setRemindTime(remindTime);
        // A null last execution time, as for off6 and undone7, counts as not done today.
        entry.setLastExecuteTimeLong(lastDone);
        return entry;
    }

    private static String ids(List<DevelopEntry> list) {
        List<String> ids = new ArrayList<>();
        for (DevelopEntry entry : list) {
            ids.add(entry.getId());
        }
        return ids.toString();
    }
}
