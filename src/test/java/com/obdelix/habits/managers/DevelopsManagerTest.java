/*
 * Tests how DevelopsManager stores DevelopEntry rows. Every column is written and replaced by id
 * through Columns, then six entries are queried per habit, as valid, as the next reminder and with
 * one id left out, and finally deleted by habit and by list.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.dao.DevelopEntryDao;
import com.obdelix.habits.models.entry.DevelopEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DevelopsManagerTest extends HabitsTestCase {

    private final DevelopsManager manager = new DevelopsManager(RuntimeEnvironment.getApplication());

    @Test
    public void storesEveryColumnAndReplacesById() throws Exception {
        DevelopEntry entry = Columns.fill(new DevelopEntry(), DevelopEntryDao.class, 1);
        manager.insert(entry);
        Columns.assertSameColumns(DevelopEntryDao.class, entry, manager.queryById(entry.getId()));

        DevelopEntry changed = Columns.fill(new DevelopEntry(), DevelopEntryDao.class, 2);
        changed.setId(entry.getId());
        manager.insert(Arrays.asList(changed));
        Columns.assertSameColumns(DevelopEntryDao.class, changed, manager.queryById(entry.getId()));

        manager.deleteById(entry.getId());
        assertNull(manager.queryById(entry.getId()));
    }

    @Test
    public void queriesOfAHabitAndOfTheNextReminder() {
        manager.insert(Arrays.asList(
                develop("a", "h1", 1, "09:00", 300L, 1),
                develop("b", "h1", 0, "08:00", 100L, 1),
                develop("c", "h1", 1, "07:00", 200L, 1),
                develop("d", "h1", 1, "06:00", 50L, 0),
                develop("e", "h1", 1, null, 10L, 1),
                develop("f", "h2", 1, "10:00", 150L, 1)));

        assertEquals("[a, b, c, d, e]", set(manager.queryByHabitId("h1")));
        // queryValid keeps the h1 entries with state 1 and drops b. queryNext below also leaves
        // out d and e, though their nextRemindTime of 50 and 10 come before f's 150, because d's
        // alarm is off and e has no remind time.
        assertEquals("[a, c, d, e]", set(manager.queryValid("h1")));
        // state 1, a remind time and an open alarm, soonest first, over all habits
        assertEquals("[f, c, a]", ids(manager.queryNext()));
        // queryByHabitIdWithOutId drops only the named id, whatever its state.
        assertEquals("[a, c, d, e]", set(manager.queryByHabitIdWithOutId("h1", "b")));

        manager.deleteByHabitId("h1");
        // Once the h1 rows are deleted, f is the only next reminder left.
        assertEquals("[f]", ids(manager.queryNext()));
        manager.delete(manager.queryByHabitId("h2"));
        assertTrue(manager.queryNext().isEmpty());
    }

    private static DevelopEntry develop(String id, String habitId, int state, String remindTime, Long next, int alarmOpen) {
        DevelopEntry entry = new DevelopEntry(id);
        entry.setHabitId(habitId);
        entry.setState(state);
        entry.setRemindTime(remindTime);
        entry.setNextRemindTime(next);
        entry.setIsAlarmOpen(alarmOpen);
        return entry;
    }

    /**
     * Keeps the list order, for the queries whose order is checked.
     */
    private static String ids(List<DevelopEntry> list) {
        List<String> ids = new ArrayList<>();
        for (DevelopEntry entry : list) {
            ids.add(entry.getId());
        }
        return ids.toString();
    }

    /** The ids in alphabetical order, for queries that name no order. */
    private static String set(List<DevelopEntry> list) {
        List<String> ids = new ArrayList<>();
        for (DevelopEntry entry : list) {
            ids.add(entry.getId());
        }
        Collections.sort(ids);
        return ids.toString();
    }
}
