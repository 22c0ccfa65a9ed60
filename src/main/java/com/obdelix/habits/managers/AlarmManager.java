/*
 * Reads and writes alarm reminder records in the local database. Every public method follows one
 * pattern: initializeDB opens the shared database and fetches the alarm DAO from a fresh session,
 * one DAO call runs, and closeDb clears the DAO and closes the shared handle. The DAO field is
 * only non-null between those two calls, so any new method must open before and close after using
 * it.
 */
package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.dao.AlarmEntryDao;
import com.obdelix.habits.models.entry.AlarmEntry;

import java.util.List;

@Deprecated
public class AlarmManager extends BaseManager {
    private AlarmEntryDao alarmEntryDao;

    public AlarmManager(Context context) {
        super(context);
    }

    /**
     * insert multiple alarm entries
     */
    public void insert(List<AlarmEntry> alarmList) {
        initializeDB();
        // Entries whose key already exists overwrite the stored row, and the whole list is written
        // in one transaction.
        alarmEntryDao.insertOrReplaceInTx(alarmList);
        closeDb();
    }

    /**
     * insert single alarm entry
     */
    public void insert(AlarmEntry alarmEntry) {
        initializeDB();
        alarmEntryDao.insertOrReplace(alarmEntry);
        closeDb();
    }

    /**
     * query alarms by habit id
     */
    public List<AlarmEntry> queryByHabitId(String habitId) {
        initializeDB();
        // Sorting by RemindTimeNumber ascending returns a habit's alarms in time order.
        List<AlarmEntry> list = alarmEntryDao.queryBuilder()
                .where(AlarmEntryDao.Properties.HabitId.eq(habitId))
                .orderAsc(AlarmEntryDao.Properties.RemindTimeNumber)
                .list();
        closeDb();
        return list;
    }

    /**
     * query alarms of a habit, excluding the given remind id
     */
    public List<AlarmEntry> queryByHabitIdWithOut(String habitId, String alarmId) {
        initializeDB();
        // The two conditions are combined with AND, giving the habit's alarms minus the one whose
        // RemindId equals alarmId.
        List<AlarmEntry> list = alarmEntryDao.queryBuilder()
                .where(AlarmEntryDao.Properties.HabitId.eq(habitId), AlarmEntryDao.Properties.RemindId.notEq(alarmId))
                .orderAsc(AlarmEntryDao.Properties.RemindTimeNumber)
                .list();
        closeDb();
        return list;
    }

    /**
     * query open alarm reminders
     */
    public List<AlarmEntry> queryOpen() {
        initializeDB();
        List<AlarmEntry> list = alarmEntryDao.queryBuilder()
                .where(AlarmEntryDao.Properties.IsOpen.eq(1))
                .list();
        closeDb();
        return list;
    }

    /**
     * query open alarm reminders ordered by next remind time
     */
    public List<AlarmEntry> queryNext() {
        initializeDB();
        // Same filter as queryOpen but sorted by NextRemindTime ascending, so the first element is
        // the soonest upcoming reminder.
        List<AlarmEntry> list = alarmEntryDao.queryBuilder()
                .where(AlarmEntryDao.Properties.IsOpen.eq(1))
                .orderAsc(AlarmEntryDao.Properties.NextRemindTime)
                .list();
        closeDb();
        return list;
    }

    /**
     * query by alarm id
     */
    public AlarmEntry queryById(String alarmId) {
        initializeDB();
        // load looks up by primary key and returns null when no row matches.
        AlarmEntry item = alarmEntryDao.load(alarmId);
        closeDb();
        return item;
    }

    /**
     * delete alarm reminder by its id
     */
    public void deleteById(String itemId) {
        initializeDB();
        alarmEntryDao.deleteByKey(itemId);
        closeDb();
    }

    /**
     * delete the given alarm reminders
     */
    public void delete(List<AlarmEntry> list) {
        initializeDB();
        alarmEntryDao.deleteInTx(list);
        closeDb();
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        // The DAO comes from the session the base class has just created, so super must run first.
        alarmEntryDao = mDaoSession.getAlarmEntryDao();
    }

    @Override
    public void closeDb() {
        // Cleared before the handle is closed so the field never points at a DAO over a closed
        // database.
        alarmEntryDao = null;
        super.closeDb();
    }

    public void deleteAll() {
        initializeDB();
        alarmEntryDao.deleteAll();
        closeDb();
    }
}
