/*
 * Stores habit records in the local database and reads them back all at once, by id, or a page at
 * a time. Each method opens the shared database through initializeDB, which also fetches the habit
 * DAO, makes one DAO call and then closes through closeDb. Single-habit inserts stamp the update
 * time, which is also the paging sort key, so a newly saved habit lands on page one.
 */
package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.dao.HabitEntryDao;
import com.obdelix.habits.models.entry.HabitEntry;

import java.util.List;

/**
 * habit manager
 */
public class HabitManager extends BaseManager {
    private HabitEntryDao habitEntryDao;

    public HabitManager(Context context) {
        super(context);
    }

    /**
     * insert multiple habits
     */
    public void insert(List<HabitEntry> list) {
        initializeDB();
        habitEntryDao.insertOrReplaceInTx(list);
        closeDb();
    }

    /**
     * insert single habit, stamping its update time
     */
    public void insert(HabitEntry entry) {
        // Set before writing so the stored row carries the current time in milliseconds; the list
        // insert leaves update times as they are.
        entry.setUpdateTime(System.currentTimeMillis());
        initializeDB();
        habitEntryDao.insertOrReplace(entry);
        closeDb();
    }

    /**
     * query all habits
     */
    public List<HabitEntry> queryAll() {
        initializeDB();
        List<HabitEntry> list = habitEntryDao.loadAll();
        closeDb();
        return list;
    }

    /**
     * delete all data in persistence layer
     */
    public void deleteAll() {
        initializeDB();
        habitEntryDao.deleteAll();
        closeDb();
    }

    /**
     * delete by id
     */
    public void deleteById(String id) {
        initializeDB();
        habitEntryDao.deleteByKey(id);
        closeDb();
    }

    /**
     * query a page (1-based) ordered by update time, newest first
     */
    public List<HabitEntry> queryPage(int pageNum, int pageSize) {
        initializeDB();
        // pageNum counts from 1: with pageSize 20, page 1 skips 0 rows, and page 3 skips (3-1)*20
        // = 40 rows and returns rows 41 to 60 by newest update time.
        List<HabitEntry> list = habitEntryDao.queryBuilder()
                .offset((pageNum - 1) * pageSize)
                .limit(pageSize)
                .orderDesc(HabitEntryDao.Properties.UpdateTime)
                .list();
        closeDb();
        return list;
    }

    /**
     * query by id
     */
    public HabitEntry queryById(String id) {
        initializeDB();
        HabitEntry entry = habitEntryDao.load(id);
        closeDb();
        return entry;
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        habitEntryDao = mDaoSession.getHabitEntryDao();
    }

    @Override
    public void closeDb() {
        habitEntryDao = null;
        super.closeDb();
    }
}
