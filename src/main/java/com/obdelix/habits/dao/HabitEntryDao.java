/*
 * Maps HabitEntry objects to and from the nineteen-column HABIT_ENTRY SQLite table for greenDAO's
 * AbstractDao, which drives these hooks during insert, query and refresh. createTable and
 * dropTable manage the schema. bindValues copies each non-null field into a prepared statement,
 * and readEntity copies cursor columns back, either into a new HabitEntry or into an existing one.
 * Every column appears in the same order in the Properties list, the CREATE TABLE text, the bind
 * indices and the cursor offsets, so adding, removing or reordering one field means changing all
 * four places together. The TEXT id is the primary key.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.HabitEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "HABIT_ENTRY".
*/
public class HabitEntryDao extends AbstractDao<HabitEntry, String> {

    public static final String TABLENAME = "HABIT_ENTRY";

    /**
     * Properties of entity HabitEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag set. Each ordinal in this list is the column's
         * position: for example Creator is ordinal 14, is bound at parameter 15 and is read at
         * offset + 14.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RemindTime = new Property(1, String.class, "remindTime", false, "REMIND_TIME");
        public final static Property StepTime = new Property(2, String.class, "stepTime", false, "STEP_TIME");
        public final static Property StepName = new Property(3, String.class, "stepName", false, "STEP_NAME");
        /**
         * The Integer fields in this list are declared INTEGER in the table, bound with bindLong
         * and read back with getInt.
         */
        public final static Property Continues = new Property(4, Integer.class, "continues", false, "CONTINUES");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        /**
         * unread, check and memberCount are declared String here and TEXT in the table, so they
         * are stored and read as strings, not numbers.
         */
        public final static Property Unread = new Property(7, String.class, "unread", false, "UNREAD");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property Action = new Property(9, String.class, "action", false, "ACTION");
        public final static Property Check = new Property(10, String.class, "check", false, "CHECK");
        public final static Property MemberCount = new Property(11, String.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property IsMyHabit = new Property(12, Integer.class, "isMyHabit", false, "IS_MY_HABIT");
        public final static Property Similar = new Property(13, Integer.class, "similar", false, "SIMILAR");
        public final static Property Creator = new Property(14, String.class, "creator", false, "CREATOR");
        public final static Property Asc = new Property(15, Integer.class, "asc", false, "ASC");
        public final static Property Period = new Property(16, Integer.class, "period", false, "PERIOD");
        /**
         * The two Long fields are the only ones read with getLong, so they keep the full 64-bit
         * range.
         */
        public final static Property UpdateTime = new Property(17, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property LastActionTime = new Property(18, Long.class, "lastActionTime", false, "LAST_ACTION_TIME");
    };


    public HabitEntryDao(DaoConfig config) {
        super(config);
    }

    public HabitEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HABIT_ENTRY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REMIND_TIME\" TEXT ," + // 1: remindTime
                "\"STEP_TIME\" TEXT ," + // 2: stepTime
                "\"STEP_NAME\" TEXT ," + // 3: stepName
                "\"CONTINUES\" INTEGER ," + // 4: continues
                "\"PHOTO\" TEXT ," + // 5: photo
                "\"NAME\" TEXT ," + // 6: name
                "\"UNREAD\" TEXT ," + // 7: unread
                "\"TYPE\" INTEGER ," + // 8: type
                "\"ACTION\" TEXT ," + // 9: action
                "\"CHECK\" TEXT ," + // 10: check
                "\"MEMBER_COUNT\" TEXT ," + // 11: memberCount
                "\"IS_MY_HABIT\" INTEGER ," + // 12: isMyHabit
                "\"SIMILAR\" INTEGER ," + // 13: similar
                "\"CREATOR\" TEXT ," + // 14: creator
                "\"ASC\" INTEGER ," + // 15: asc
                "\"PERIOD\" INTEGER ," + // 16: period
                "\"UPDATE_TIME\" INTEGER ," + // 17: updateTime
                "\"LAST_ACTION_TIME\" INTEGER );"); // 18: lastActionTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error; with false, SQLite fails when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HABIT_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HabitEntry entity) {
        // The statement is reused, so clearing first keeps a null field from inheriting the value
        // bound for the previous entity; each skipped parameter stays NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, which the NOT NULL primary key column rejects.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(2, remindTime);
        }
        String stepTime = entity.getStepTime();
        if (stepTime != null) {
            stmt.bindString(3, stepTime);
        }
        String stepName = entity.getStepName();
        if (stepName != null) {
            stmt.bindString(4, stepName);
        }
        // Integer values are widened to long by bindLong and stored as SQLite INTEGER.
        Integer continues = entity.getContinues();
        if (continues != null) {
            stmt.bindLong(5, continues);
        }
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(6, photo);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
        String unread = entity.getUnread();
        if (unread != null) {
            stmt.bindString(8, unread);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, type);
        }
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(10, action);
        }
        // Bound as text at parameter 11, matching the CHECK TEXT column at position 10.
        String check = entity.getCheck();
        if (check != null) {
            stmt.bindString(11, check);
        }
        String memberCount = entity.getMemberCount();
        if (memberCount != null) {
            stmt.bindString(12, memberCount);
        }
        Integer isMyHabit = entity.getIsMyHabit();
        if (isMyHabit != null) {
            stmt.bindLong(13, isMyHabit);
        }
        Integer similar = entity.getSimilar();
        if (similar != null) {
            stmt.bindLong(14, similar);
        }
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(15, creator);
        }
        Integer asc = entity.getAsc();
        if (asc != null) {
            stmt.bindLong(16, asc);
        }
        Integer period = entity.getPeriod();
        if (period != null) {
            stmt.bindLong(17, period);
        }
        // updateTime and lastActionTime take the last two parameters, 18 and 19, matching columns
        // 17 and 18.
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(18, updateTime);
        }
        Long lastActionTime = entity.getLastActionTime();
        if (lastActionTime != null) {
            stmt.bindLong(19, lastActionTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The primary key is the first column of this entity's block, so it is read at offset
        // itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public HabitEntry readEntity(Cursor cursor, int offset) {
        // The constructor takes the nineteen values in column order. A NULL column becomes a null
        // field rather than 0 or an empty string, and offset lets this block start at any column
        // of a wider cursor.
        HabitEntry entity = new HabitEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remindTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // stepTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stepName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // continues
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // unread
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // action
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // check
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // memberCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // isMyHabit
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // similar
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // creator
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // asc
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // period
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updateTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // lastActionTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HabitEntry entity, int offset) {
        // Overwrites every field of an existing entity, key included, with the same column mapping
        // as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRemindTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStepTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStepName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContinues(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPhoto(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnread(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAction(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCheck(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMemberCount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsMyHabit(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSimilar(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCreator(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // asc and period are read with getInt, like every other Integer field.
        entity.setAsc(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setPeriod(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUpdateTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setLastActionTime(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HabitEntry entity, long rowId) {
        // rowId is ignored because the key is the caller-supplied String id, not SQLite's row id.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(HabitEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh and update entities through the in-place
        // readEntity overload.
        return true;
    }

}
