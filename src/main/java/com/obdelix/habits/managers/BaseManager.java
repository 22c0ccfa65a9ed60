/*
 * Opens the app's SQLite database, kept in the static HabitApplication.db so every manager shares
 * one handle, and builds a DaoMaster and a new DaoSession over it for subclasses. closeDb closes
 * that shared handle, so closing in one manager affects any other manager using it at the same
 * time.
 */
package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.dao.DaoMaster;
import com.obdelix.habits.dao.DaoSession;

public class BaseManager {
    protected DaoMaster mDaoMaster;
    protected DaoSession mDaoSession;
    protected Context mContext;

    public BaseManager(Context context) {
        mContext = context;
    }

    /**
     * open the database and create a new session
     */
    public void initializeDB() {
        DaoMaster.DevOpenHelper mDevOpenHelper = new DaoMaster.DevOpenHelper(mContext, "habit.db", null);
        if (HabitApplication.db == null) {
            HabitApplication.db = mDevOpenHelper.getWritableDatabase();
        } else {
            if (!HabitApplication.db.isOpen()) {
                HabitApplication.db = mDevOpenHelper.getWritableDatabase();
            }
        }
        HabitApplication.db = mDevOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(HabitApplication.db);
        // A new session is made on every open, and subclasses read their DAO from it right after
        // this returns.
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * close Db
     */
    public void closeDb() {
        HabitApplication.db.close();
    }
}
