package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.dao.DevelopEntryDao;
import com.obdelix.habits.models.entry.DevelopEntry;

import java.util.List;

/**
 * performs a series of operations on the persistence layer of development records
 */
public class DevelopsManager extends BaseManager {
    private DevelopEntryDao developEntryDao;

    public DevelopsManager(Context context) {
        super(context);
    }

    /**
     * insert multiple pieces of data
     */
    public void insert(List<DevelopEntry> list) {
        initializeDB();
        // Rows whose id already exists are replaced, and the whole list is written in one
        // transaction.
        developEntryDao.insertOrReplaceInTx(list);
        closeDb();
    }

    /**
     * insert single piece of data
     */
    public void insert(DevelopEntry item) {
        initializeDB();
        developEntryDao.insertOrReplace(item);
        closeDb();
    }

    /**
     * query development records by habit id
     */
    public List<DevelopEntry> queryByHabitId(String habitId) {
        initializeDB();
        List<DevelopEntry> list = developEntryDao.queryBuilder()
                .where(DevelopEntryDao.Properties.HabitId.eq(habitId))
                .list();
        closeDb();
        return list;
    }

    /**
     * query valid records (state 1) of a habit
     */
    public List<DevelopEntry> queryValid(String habitId) {
        initializeDB();
        // Both conditions must hold: State equals 1 and HabitId matches.
        List<DevelopEntry> list = developEntryDao.queryBuilder()
                .where(DevelopEntryDao.Properties.State.eq(1),
                        DevelopEntryDao.Properties.HabitId.eq(habitId))
                .list();
        closeDb();
        return list;
    }

    /**
     * query valid records with a remind time and an open alarm,
     * ordered by next remind time
     */
    public List<DevelopEntry> queryNext() {
        initializeDB();
        // All three conditions must hold: State 1, a non-null RemindTime and IsAlarmOpen 1. The
        // record due soonest by NextRemindTime comes first.
        List<DevelopEntry> list = developEntryDao.queryBuilder()
                .where(DevelopEntryDao.Properties.State.eq(1),
                        DevelopEntryDao.Properties.RemindTime.isNotNull(),
                        DevelopEntryDao.Properties.IsAlarmOpen.eq(1))
                .orderAsc(DevelopEntryDao.Properties.NextRemindTime)
                .list();
        closeDb();
        return list;
    }

    /**
     * query by id
     */
    public DevelopEntry queryById(String id) {
        initializeDB();
        // Returns null when no record has this id.
        DevelopEntry item = developEntryDao.load(id);
        closeDb();
        return item;
    }


    /**
     * delete by id
     */
    public void deleteById(String id) {
        initializeDB();
        developEntryDao.deleteByKey(id);
        closeDb();
    }

    /**
     * delete all records of a habit
     */
    public void deleteByHabitId(String habitId) {
        initializeDB();

        // Matching rows are loaded and then deleted together in one transaction. A habit with no
        // records deletes nothing.
        List<DevelopEntry> list = developEntryDao.queryBuilder()
                .where(DevelopEntryDao.Properties.HabitId.eq(habitId))
                .list();
        developEntryDao.deleteInTx(list);
        closeDb();
    }


    /**
     * delete the given records
     */
    public void delete(List<DevelopEntry> list) {
        initializeDB();
        developEntryDao.deleteInTx(list);
        closeDb();
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        developEntryDao = mDaoSession.getDevelopEntryDao();
    }

    @Override
    public void closeDb() {
        developEntryDao = null;
        super.closeDb();
    }

    public void deleteAll() {
        initializeDB();
        developEntryDao.deleteAll();
        closeDb();
    }

    /**
     * query records of a habit, excluding the record with the given id
     */
    public List<DevelopEntry> queryByHabitIdWithOutId(String habitId, String developId) {
        initializeDB();
        // Only the record whose Id equals developId is left out. If no record matches developId,
        // every record of the habit is returned.
        List<DevelopEntry> list = developEntryDao.queryBuilder()
                .where(DevelopEntryDao.Properties.HabitId.eq(habitId),
                        DevelopEntryDao.Properties.Id.notEq(developId))
                .list();
        closeDb();
        return list;
    }
}
