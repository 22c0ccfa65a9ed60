/*
 * Maps DevelopEntry objects to the eighteen-column DEVELOP_ENTRY table for greenDAO, keyed by the
 * id string. Properties gives each column its position and SQL name, createTable and dropTable
 * manage the table, and bindValues writes an entity's non-null fields into an insert or update
 * statement. readKey and the two readEntity methods rebuild a key or an entity from a cursor row,
 * starting at an offset. Every method keeps one order, in which Property ordinal n is cursor
 * column offset+n and statement parameter n+1. A column change therefore has to be made in
 * Properties, the CREATE statement, binding and all the reading code together.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.DevelopEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "DEVELOP_ENTRY".
*/
public class DevelopEntryDao extends AbstractDao<DevelopEntry, String> {

    /**
     * The name also appears literally in the SQL of createTable and dropTable, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "DEVELOP_ENTRY";

    /**
     * Properties of entity DevelopEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * id is the only primary-key property and takes ordinal 0, which is where readKey and
         * getKey expect the key to be.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property HabitId = new Property(3, String.class, "habitId", false, "HABIT_ID");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property SoundUrl = new Property(5, String.class, "soundUrl", false, "SOUND_URL");
        public final static Property VideoUrl = new Property(6, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * state, isVibration, resultState, orderIndex and isAlarmOpen are Integer properties
         * stored as INTEGER; because they are boxed, each one can be null when it is unset.
         */
        public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
        public final static Property RemindTime = new Property(8, String.class, "remindTime", false, "REMIND_TIME");
        /**
         * nextRemindTime and lastExecuteTimeLong are the only Long properties, and they are read
         * with getLong so values beyond the int range are kept.
         */
        public final static Property NextRemindTime = new Property(9, Long.class, "nextRemindTime", false, "NEXT_REMIND_TIME");
        public final static Property SoundId = new Property(10, String.class, "soundId", false, "SOUND_ID");
        public final static Property SoundName = new Property(11, String.class, "soundName", false, "SOUND_NAME");
        public final static Property IsVibration = new Property(12, Integer.class, "isVibration", false, "IS_VIBRATION");
        public final static Property Memo = new Property(13, String.class, "memo", false, "MEMO");
        public final static Property ResultState = new Property(14, Integer.class, "resultState", false, "RESULT_STATE");
        public final static Property LastExecuteTimeLong = new Property(15, Long.class, "lastExecuteTimeLong", false, "LAST_EXECUTE_TIME_LONG");
        public final static Property OrderIndex = new Property(16, Integer.class, "orderIndex", false, "ORDER_INDEX");
        /**
         * isAlarmOpen, at ordinal 17, is the last column, so its bind index 18 is the highest
         * parameter that bindValues sets.
         */
        public final static Property IsAlarmOpen = new Property(17, Integer.class, "isAlarmOpen", false, "IS_ALARM_OPEN");
    };


    public DevelopEntryDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this form, passing itself as the owning session.
     */
    public DevelopEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails on an existing table; DaoMaster's onCreate
        // passes false because it runs on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here matches Property ordinals 0 to 17, and because ID is TEXT PRIMARY
        // KEY NOT NULL, an entity with a null id cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVELOP_ENTRY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"TITLE\" TEXT ," + // 2: title
                "\"HABIT_ID\" TEXT ," + // 3: habitId
                "\"URL\" TEXT ," + // 4: url
                "\"SOUND_URL\" TEXT ," + // 5: soundUrl
                "\"VIDEO_URL\" TEXT ," + // 6: videoUrl
                "\"STATE\" INTEGER ," + // 7: state
                "\"REMIND_TIME\" TEXT ," + // 8: remindTime
                "\"NEXT_REMIND_TIME\" INTEGER ," + // 9: nextRemindTime
                "\"SOUND_ID\" TEXT ," + // 10: soundId
                "\"SOUND_NAME\" TEXT ," + // 11: soundName
                "\"IS_VIBRATION\" INTEGER ," + // 12: isVibration
                "\"MEMO\" TEXT ," + // 13: memo
                "\"RESULT_STATE\" INTEGER ," + // 14: resultState
                "\"LAST_EXECUTE_TIME_LONG\" INTEGER ," + // 15: lastExecuteTimeLong
                "\"ORDER_INDEX\" INTEGER ," + // 16: orderIndex
                "\"IS_ALARM_OPEN\" INTEGER );"); // 17: isAlarmOpen
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is tolerated, as happens during DevOpenHelper's
        // drop-and-recreate.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVELOP_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DevelopEntry entity) {
        // The statement can be reused from one entity to the next, so clearing it first makes
        // every field left unbound below NULL instead of a leftover value.
        stmt.clearBindings();

        // Bind indexes are the Property ordinal plus one because SQLite parameters count from 1;
        // for example, id at ordinal 0 binds at 1 and habitId at ordinal 3 binds at 4.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String habitId = entity.getHabitId();
        if (habitId != null) {
            stmt.bindString(4, habitId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String soundUrl = entity.getSoundUrl();
        if (soundUrl != null) {
            stmt.bindString(6, soundUrl);
        }
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(7, videoUrl);
        }
        // Integer fields are bound with bindLong, so a state of 2 is stored as the integer 2 at
        // parameter 8, while a null state leaves the column NULL.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(9, remindTime);
        }
        // The Long value binds unchanged at parameter 10, keeping its full 64-bit range.
        Long nextRemindTime = entity.getNextRemindTime();
        if (nextRemindTime != null) {
            stmt.bindLong(10, nextRemindTime);
        }
        String soundId = entity.getSoundId();
        if (soundId != null) {
            stmt.bindString(11, soundId);
        }
        String soundName = entity.getSoundName();
        if (soundName != null) {
            stmt.bindString(12, soundName);
        }
        Integer isVibration = entity.getIsVibration();
        if (isVibration != null) {
            stmt.bindLong(13, isVibration);
        }
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(14, memo);
        }
        Integer resultState = entity.getResultState();
        if (resultState != null) {
            stmt.bindLong(15, resultState);
        }
        // lastExecuteTimeLong, at ordinal 15, binds at parameter 16.
        Long lastExecuteTimeLong = entity.getLastExecuteTimeLong();
        if (lastExecuteTimeLong != null) {
            stmt.bindLong(16, lastExecuteTimeLong);
        }
        Integer orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindLong(17, orderIndex);
        }
        // isAlarmOpen is bound last; a null leaves the column NULL rather than 0.
        Integer isAlarmOpen = entity.getIsAlarmOpen();
        if (isAlarmOpen != null) {
            stmt.bindLong(18, isAlarmOpen);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is in the entity's first column and is read at offset, so rows in which this
        // entity's columns start later are handled too.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DevelopEntry readEntity(Cursor cursor, int offset) {
        // isNull is checked before every read, because getInt and getLong would return 0 for NULL
        // and turn an unset value into a stored zero. The argument order must match the
        // DevelopEntry constructor exactly.
        DevelopEntry entity = new DevelopEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // habitId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // soundUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remindTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // nextRemindTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // soundId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // soundName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // isVibration
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // memo
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // resultState
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // lastExecuteTimeLong
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // orderIndex
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // isAlarmOpen
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DevelopEntry entity, int offset) {
        // This uses the same mapping as the constructor form but writes into an existing entity,
        // so a cached object can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHabitId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSoundUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRemindTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNextRemindTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSoundId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSoundName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsVibration(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMemo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setResultState(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setLastExecuteTimeLong(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setOrderIndex(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setIsAlarmOpen(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DevelopEntry entity, long rowId) {
        // The string id supplied by the entity is the key, so the rowId from the insert is ignored
        // and the entity is left unchanged.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DevelopEntry entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
