/*
 * Tests how HabitManager stores HabitEntry rows and the home-screen paging that HabitModel builds
 * on them. The first test round-trips every column, replaces rows by id and deletes them. The
 * second stores seven habits with rising update times and reads them back page by page.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.dao.HabitEntryDao;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HabitManagerTest extends HabitsTestCase {

    private final HabitManager manager = new HabitManager(RuntimeEnvironment.getApplication());

    @Test
    public void storesEveryColumnAndDeletes() throws Exception {
        HabitEntry first = Columns.fill(new HabitEntry(), HabitEntryDao.class, 1);
        HabitEntry second = Columns.fill(new HabitEntry(), HabitEntryDao.class, 2);
        List<HabitEntry> list = new ArrayList<>();
        list.add(first);
        list.add(second);
        manager.insert(list);

        Columns.assertSameColumns(HabitEntryDao.class, first, manager.queryById(first.getId()));
        Columns.assertSameColumns(HabitEntryDao.class, second, manager.queryById(second.getId()));

        // a second write of the same habit replaces the row
        first.setContinues(99);
        // The same list is written again after first was changed; the row is replaced, so the
        // count stays at 2.
        manager.insert(list);
        assertEquals(Integer.valueOf(99), manager.queryById(first.getId()).getContinues());
        assertEquals(2, manager.queryAll().size());

        manager.deleteById(first.getId());
        assertNull(manager.queryById(first.getId()));
        assertEquals(1, manager.queryAll().size());
        manager.deleteAll();
        assertTrue(manager.queryAll().isEmpty());
    }

    @Test
    public void homePagesAreNewestFirstAndASavedHabitComesFirst() throws Exception {
        List<HabitEntry> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            HabitEntry entry = new HabitEntry("h" + i);
            entry.setUpdateTime(1000L * i);
            list.add(entry);
        }
        manager.insert(list);
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());

        // Pages start at 1 and hold five habits each, newest updateTime first: h6 at 6000 down to
        // h2 at 2000, then h1 and h0.
        assertEquals("[h6, h5, h4, h3, h2]", ids(model.queryHomeHabitByPage(1)));
        assertEquals("[h1, h0]", ids(model.queryHomeHabitByPage(2)));

        manager.insert(manager.queryById("h0"));
        // h0 still has the updateTime of 0 set above, yet once it is written again it leads page 1
        // and pushes h2 to page 2.
        assertEquals("[h0, h6, h5, h4, h3]", ids(model.queryHomeHabitByPage(1)));
    }

    private static String ids(List<HabitEntry> list) {
        List<String> ids = new ArrayList<>();
        for (HabitEntry entry : list) {
            ids.add(entry.getId());
        }
        return ids.toString();
    }
}
