/*
 * Tests how GroupManager stores GroupEntry rows. Two filled entries are found by group id and by
 * tribe id, an insert with an existing group id replaces that row, and deleting by id and then
 * deleting all rows empties the table.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.dao.GroupEntryDao;
import com.obdelix.habits.models.entry.GroupEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupManagerTest extends HabitsTestCase {

    private final GroupManager manager = new GroupManager(RuntimeEnvironment.getApplication());

    @Test
    public void storesEveryColumnAndFindsAGroupByItsTribe() throws Exception {
        GroupEntry first = Columns.fill(new GroupEntry(), GroupEntryDao.class, 1);
        GroupEntry second = Columns.fill(new GroupEntry(), GroupEntryDao.class, 2);
        manager.insert(Arrays.asList(first, second));

        Columns.assertSameColumns(GroupEntryDao.class, first, manager.queryByGroupId(first.getGroupId()));
        // queryByTribeId takes a String, so the filled tribe id is converted with String.valueOf.
        Columns.assertSameColumns(GroupEntryDao.class, second, manager.queryByTribeId(String.valueOf(second.getTribeId())));
        assertNull(manager.queryByTribeId("404"));

        first.setName("renamed");
        manager.insert(first);
        assertEquals("renamed", manager.queryByGroupId(first.getGroupId()).getName());
        // There are still two rows, so the renamed insert replaced the first row rather than
        // adding one.
        assertEquals(2, manager.queryAll().size());

        manager.deleteById(first.getGroupId());
        assertNull(manager.queryByGroupId(first.getGroupId()));
        manager.deleteAll();
        assertTrue(manager.queryAll().isEmpty());
    }
}
