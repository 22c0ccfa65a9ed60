/*
 * Tests how AlarmManager stores AlarmEntry rows. The first test fills every greenDAO column
 * through Columns, writes one entry, then writes a list holding an entry with the same remind id,
 * and expects that row to be replaced and then deleted. The second test checks which rows each
 * query returns and in what order.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.dao.AlarmEntryDao;
import com.obdelix.habits.models.entry.AlarmEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AlarmManagerTest extends HabitsTestCase {

    private final AlarmManager manager = new AlarmManager(RuntimeEnvironment.getApplication());

    @Test
    public void storesEveryColumnAndReplacesById() throws Exception {
        AlarmEntry entry = Columns.fill(new AlarmEntry(), AlarmEntryDao.class, 1);
        manager.insert(entry);
        Columns.assertSameColumns(AlarmEntryDao.class, entry, manager.queryById(entry.getRemindId()));

        AlarmEntry changed = Columns.fill(new AlarmEntry(), AlarmEntryDao.class, 2);
        // Giving the seed-2 entry the first entry's remind id makes the list insert replace that
        // row instead of adding a new one.
        changed.setRemindId(entry.getRemindId());
        manager.insert(Arrays.asList(changed));
        Columns.assertSameColumns(AlarmEntryDao.class, changed, manager.queryById(entry.getRemindId()));

        manager.deleteById(entry.getRemindId());
        assertNull(manager.queryById(entry.getRemindId()));
    }

    @Test
    public void queriesByHabitTimeOfDayAndNextReminder() {
        manager.insert(Arrays.asList(
                alarm("a", "h1", 1, 900, 300L),
                alarm("b", "h1", 0, 700, 100L),
                alarm("c", "h1", 1, 800, 200L),
                alarm("d", "h2", 1, 600, 150L)));

        // queryByHabitId returns the three h1 alarms by remindTimeNumber ascending: b 700, c 800,
        // a 900.
        assertEquals("[b, c, a]", ids(manager.queryByHabitId("h1")));
        assertEquals("[b, a]", ids(manager.queryByHabitIdWithOut("h1", "c")));
        // queryNext leaves out b, which is closed even though it has the soonest nextRemindTime of
        // 100, and orders the open ones by nextRemindTime: d 150, c 200, a 300.
        assertEquals("[d, c, a]", ids(manager.queryNext()));
        List<String> open = names(manager.queryOpen());
        // The test does not check the order queryOpen returns, so the ids are sorted before
        // comparing.
        Collections.sort(open);
        assertEquals("[a, c, d]", open.toString());

        manager.delete(manager.queryByHabitId("h2"));
        assertEquals("[c, a]", ids(manager.queryNext()));
        manager.deleteAll();
        assertTrue(manager.queryOpen().isEmpty());
    }

    private static AlarmEntry alarm(String id, String habitId, int open, int timeNumber, Long next) {
        AlarmEntry entry = new AlarmEntry();
        entry.setRemindId(id);
        entry.setHabitId(habitId);
        entry.setIsOpen(open);
        entry.setRemindTimeNumber(timeNumber);
        entry.setNextRemindTime(next);
        return entry;
    }

    private static String ids(List<AlarmEntry> list) {
        return names(list).toString();
    }

    private static List<String> names(List<AlarmEntry> list) {
        List<String> ids = new ArrayList<>();
        for (AlarmEntry entry : list) {
            ids.add(entry.getRemindId());
        }
        return ids;
    }
}
