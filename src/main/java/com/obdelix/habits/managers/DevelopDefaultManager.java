/*
 * Keeps the default development entries as one replaceable set: insertAll wipes the table and
 * writes the given list, and queryAll reads every row back. Each method opens the shared database,
 * uses the DAO fetched in initializeDB, then closes it through closeDb.
 */
package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.dao.DevelopDefaultEntryDao;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;

import java.util.List;

/**
 * development default manager
 */
public class DevelopDefaultManager extends BaseManager {
    private DevelopDefaultEntryDao developDefaultEntryDao;

    public DevelopDefaultManager(Context context) {
        super(context);
    }

    /**
     * replace all default persistence data
     */
    public void insertAll(List<DevelopDefaultEntry> items) {
        initializeDB();
        // Clearing first leaves the table holding only the passed list afterwards; an empty list
        // leaves it empty.
        developDefaultEntryDao.deleteAll();
        developDefaultEntryDao.insertInTx(items);
        closeDb();
    }

    /**
     * query all default data
     */
    public List<DevelopDefaultEntry> queryAll() {
        initializeDB();
        List<DevelopDefaultEntry> list = developDefaultEntryDao.loadAll();
        closeDb();
        return list;
    }

    @Override
    public void initializeDB() {
        super.initializeDB();
        developDefaultEntryDao = mDaoSession.getDevelopDefaultEntryDao();
    }

    @Override
    public void closeDb() {
        developDefaultEntryDao = null;
        super.closeDb();
    }
}
