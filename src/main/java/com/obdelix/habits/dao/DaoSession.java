/*
 * Gives one working context over the six DAOs. The constructor copies each DAO's config from
 * DaoMaster, gives the copy an identity scope of the requested type, builds the DAO on it and
 * registers it under its entity class. The getters return these DAOs, and clear empties every
 * identity scope so that entities loaded afterwards are read fresh from the database. Sessions are
 * obtained from DaoMaster.newSession.
 */
package com.obdelix.habits.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.AlarmEntry;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.UserEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are copies owned by this session, and they hold the identity scopes that clear
     * later empties.
     */
    private final DaoConfig alarmEntryDaoConfig;
    private final DaoConfig developDefaultEntryDaoConfig;
    private final DaoConfig developEntryDaoConfig;
    private final DaoConfig groupEntryDaoConfig;
    private final DaoConfig habitEntryDaoConfig;
    private final DaoConfig userEntryDaoConfig;

    private final AlarmEntryDao alarmEntryDao;
    private final DevelopDefaultEntryDao developDefaultEntryDao;
    private final DevelopEntryDao developEntryDao;
    private final GroupEntryDao groupEntryDao;
    private final HabitEntryDao habitEntryDao;
    private final UserEntryDao userEntryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The master's config is cloned so that the identity scope set up next belongs to this
        // session alone. get returns null for a class that DaoMaster did not register, and the
        // constructor would fail at that point.
        alarmEntryDaoConfig = daoConfigMap.get(AlarmEntryDao.class).clone();
        alarmEntryDaoConfig.initIdentityScope(type);

        developDefaultEntryDaoConfig = daoConfigMap.get(DevelopDefaultEntryDao.class).clone();
        developDefaultEntryDaoConfig.initIdentityScope(type);

        developEntryDaoConfig = daoConfigMap.get(DevelopEntryDao.class).clone();
        developEntryDaoConfig.initIdentityScope(type);

        groupEntryDaoConfig = daoConfigMap.get(GroupEntryDao.class).clone();
        groupEntryDaoConfig.initIdentityScope(type);

        habitEntryDaoConfig = daoConfigMap.get(HabitEntryDao.class).clone();
        habitEntryDaoConfig.initIdentityScope(type);

        userEntryDaoConfig = daoConfigMap.get(UserEntryDao.class).clone();
        userEntryDaoConfig.initIdentityScope(type);

        // Every DAO is built only after all the configs exist, and each one receives this session
        // as its owner.
        alarmEntryDao = new AlarmEntryDao(alarmEntryDaoConfig, this);
        developDefaultEntryDao = new DevelopDefaultEntryDao(developDefaultEntryDaoConfig, this);
        developEntryDao = new DevelopEntryDao(developEntryDaoConfig, this);
        groupEntryDao = new GroupEntryDao(groupEntryDaoConfig, this);
        habitEntryDao = new HabitEntryDao(habitEntryDaoConfig, this);
        userEntryDao = new UserEntryDao(userEntryDaoConfig, this);

        // Registering each DAO under its entity class lets the session's generic methods, such as
        // insert or load, find the right DAO from the entity's type alone.
        registerDao(AlarmEntry.class, alarmEntryDao);
        registerDao(DevelopDefaultEntry.class, developDefaultEntryDao);
        registerDao(DevelopEntry.class, developEntryDao);
        registerDao(GroupEntry.class, groupEntryDao);
        registerDao(HabitEntry.class, habitEntryDao);
        registerDao(UserEntry.class, userEntryDao);
    }

    /**
     * Only the caches are emptied: no rows are touched, and entities already held elsewhere keep
     * their current values.
     */
    public void clear() {
        alarmEntryDaoConfig.getIdentityScope().clear();
        developDefaultEntryDaoConfig.getIdentityScope().clear();
        developEntryDaoConfig.getIdentityScope().clear();
        groupEntryDaoConfig.getIdentityScope().clear();
        habitEntryDaoConfig.getIdentityScope().clear();
        userEntryDaoConfig.getIdentityScope().clear();
    }

    public AlarmEntryDao getAlarmEntryDao() {
        return alarmEntryDao;
    }

    public DevelopDefaultEntryDao getDevelopDefaultEntryDao() {
        return developDefaultEntryDao;
    }

    public DevelopEntryDao getDevelopEntryDao() {
        return developEntryDao;
    }

    public GroupEntryDao getGroupEntryDao() {
        return groupEntryDao;
    }

    public HabitEntryDao getHabitEntryDao() {
        return habitEntryDao;
    }

    public UserEntryDao getUserEntryDao() {
        return userEntryDao;
    }

}
