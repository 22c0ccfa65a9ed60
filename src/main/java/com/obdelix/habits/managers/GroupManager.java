/*
 * Persists group records in the local database, with lookups by group id, by tribe id and over the
 * whole table. Each public method brackets its one DAO call with initializeDB, which opens the
 * shared database and fetches the group DAO, and closeDb, which drops that DAO and closes the
 * handle.
 */
package com.obdelix.habits.managers;

import android.content.Context;

import com.obdelix.habits.dao.GroupEntryDao;
import com.obdelix.habits.models.entry.GroupEntry;

import java.util.List;

public class GroupManager extends BaseManager {
    private GroupEntryDao groupEntryDao;

    public GroupManager(Context context) {
        super(context);
    }

    /**
     * insert multi data
     */
    public void insert(List<GroupEntry> list) {
        initializeDB();
        // Rows whose key already exists are overwritten, and the list is written in one
        // transaction.
        groupEntryDao.insertOrReplaceInTx(list);
        closeDb();
    }

    /**
     * insert data
     */
    public void insert(GroupEntry entry) {
        initializeDB();
        groupEntryDao.insertOrReplace(entry);
        closeDb();
    }

    /**
     * query all data
     */
    public List<GroupEntry> queryAll() {
        initializeDB();
        List<GroupEntry> list = groupEntryDao.loadAll();
        closeDb();
        return list;
    }

    /**
     * delete all data
     */
    public void deleteAll() {
        initializeDB();
        groupEntryDao.deleteAll();
        closeDb();
    }

    /**
     * delete group data by group id
     */
    public void deleteById(String groupId) {
        initializeDB();
        groupEntryDao.deleteByKey(groupId);
        closeDb();
    }

    /**
     * query the first group with the given tribe id, or null
     */
    public GroupEntry queryByTribeId(String tribeId) {
        initializeDB();
        // Several groups may share a tribe id; only the first row the query returns is kept.
        List<GroupEntry> entrys = groupEntryDao.queryBuilder()
                .where(GroupEntryDao.Properties.TribeId.eq(tribeId))
                .list();
        closeDb();
        // An empty result yields null, the same as no match, so callers must handle null.
        return null != entrys && 0 != entrys.size() ? entrys.get(0) : null;
    }

    /**
     * query group data by group id
     */
    public GroupEntry queryByGroupId(String groupId) {
        initializeDB();
        // Looks up by primary key and returns null when no group has this id.
        GroupEntry entry = groupEntryDao.load(groupId);
        closeDb();
        return entry;
    }


    @Override
    public void initializeDB() {
        super.initializeDB();
        groupEntryDao = mDaoSession.getGroupEntryDao();
    }

    @Override
    public void closeDb() {
        groupEntryDao = null;
        super.closeDb();
    }
}
