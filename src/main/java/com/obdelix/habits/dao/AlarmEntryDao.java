/*
 * Maps AlarmEntry objects to rows of the eleven-column ALARM_ENTRY table and back for greenDAO,
 * keyed by the remindId string that the entity supplies itself. Properties names each column with
 * its position, createTable and dropTable manage the table, bindValues writes an entity into an
 * insert or update statement, and readKey and the two readEntity methods rebuild a key or an
 * entity from a cursor row. All of them share one column order: Property ordinal n is cursor
 * column offset+n and statement parameter n+1. Adding, removing or moving a column therefore means
 * changing every one of these methods together.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.AlarmEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "ALARM_ENTRY".
*/
public class AlarmEntryDao extends AbstractDao<AlarmEntry, String> {

    /**
     * The same name is written literally in the SQL of createTable and dropTable, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "ALARM_ENTRY";

    /**
     * Properties of entity AlarmEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is the only property whose primary-key flag is true, and its ordinal 0 is why
         * readKey reads column offset+0 and bindValues binds it at index 1.
         */
        public final static Property RemindId = new Property(0, String.class, "remindId", true, "REMIND_ID");
        public final static Property OwnerUserId = new Property(1, String.class, "ownerUserId", false, "OWNER_USER_ID");
        /**
         * Integer-typed properties are stored as SQLite INTEGER through bindLong and read back
         * with getInt; because they are boxed, a field that was never set stays null.
         */
        public final static Property IsOpen = new Property(2, Integer.class, "isOpen", false, "IS_OPEN");
        public final static Property SoundName = new Property(3, String.class, "soundName", false, "SOUND_NAME");
        public final static Property Memo = new Property(4, String.class, "memo", false, "MEMO");
        public final static Property HabitId = new Property(5, String.class, "habitId", false, "HABIT_ID");
        public final static Property RemindDay = new Property(6, String.class, "remindDay", false, "REMIND_DAY");
        public final static Property RemindTime = new Property(7, String.class, "remindTime", false, "REMIND_TIME");
        public final static Property RemindTimeNumber = new Property(8, Integer.class, "remindTimeNumber", false, "REMIND_TIME_NUMBER");
        /**
         * nextRemindTime is the only Long property, and it is read with getLong so values wider
         * than an int survive the round trip.
         */
        public final static Property NextRemindTime = new Property(9, Long.class, "nextRemindTime", false, "NEXT_REMIND_TIME");
        public final static Property IsVibration = new Property(10, Integer.class, "isVibration", false, "IS_VIBRATION");
    };


    public AlarmEntryDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this form, passing itself as the owning session.
     */
    public AlarmEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if the table already exists;
        // DaoMaster.OpenHelper.onCreate calls it this way on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns follow Properties ordinals 0 to 10, and because REMIND_ID is TEXT PRIMARY
        // KEY NOT NULL, an entity with a null remindId cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_ENTRY\" (" + //
                "\"REMIND_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: remindId
                "\"OWNER_USER_ID\" TEXT ," + // 1: ownerUserId
                "\"IS_OPEN\" INTEGER ," + // 2: isOpen
                "\"SOUND_NAME\" TEXT ," + // 3: soundName
                "\"MEMO\" TEXT ," + // 4: memo
                "\"HABIT_ID\" TEXT ," + // 5: habitId
                "\"REMIND_DAY\" TEXT ," + // 6: remindDay
                "\"REMIND_TIME\" TEXT ," + // 7: remindTime
                "\"REMIND_TIME_NUMBER\" INTEGER ," + // 8: remindTimeNumber
                "\"NEXT_REMIND_TIME\" INTEGER ," + // 9: nextRemindTime
                "\"IS_VIBRATION\" INTEGER );"); // 10: isVibration
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error, which DevOpenHelper relies on when
        // it drops every table before recreating them.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlarmEntry entity) {
        // The statement object can be reused from one entity to the next, so its bindings are
        // cleared first; otherwise a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // Each field binds at its Property ordinal plus one because SQLite parameters count from
        // 1; a null field is left unbound and is therefore stored as NULL.
        String remindId = entity.getRemindId();
        if (remindId != null) {
            stmt.bindString(1, remindId);
        }
        String ownerUserId = entity.getOwnerUserId();
        if (ownerUserId != null) {
            stmt.bindString(2, ownerUserId);
        }
        // Integer fields are widened to long for bindLong, so an isOpen of 1 is bound as the long
        // 1 at index 3.
        Integer isOpen = entity.getIsOpen();
        if (isOpen != null) {
            stmt.bindLong(3, isOpen);
        }
        String soundName = entity.getSoundName();
        if (soundName != null) {
            stmt.bindString(4, soundName);
        }
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(5, memo);
        }
        String habitId = entity.getHabitId();
        if (habitId != null) {
            stmt.bindString(6, habitId);
        }
        String remindDay = entity.getRemindDay();
        if (remindDay != null) {
            stmt.bindString(7, remindDay);
        }
        String remindTime = entity.getRemindTime();
        if (remindTime != null) {
            stmt.bindString(8, remindTime);
        }
        Integer remindTimeNumber = entity.getRemindTimeNumber();
        if (remindTimeNumber != null) {
            stmt.bindLong(9, remindTimeNumber);
        }
        Long nextRemindTime = entity.getNextRemindTime();
        if (nextRemindTime != null) {
            stmt.bindLong(10, nextRemindTime);
        }
        Integer isVibration = entity.getIsVibration();
        if (isVibration != null) {
            stmt.bindLong(11, isVibration);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code can read
        // rows whose columns begin later.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AlarmEntry readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull before it is read, because getInt and getLong would
        // return 0 for NULL and turn an unset value into a real zero. The argument order must
        // match the AlarmEntry constructor exactly.
        AlarmEntry entity = new AlarmEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // remindId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerUserId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // isOpen
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // soundName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // memo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // habitId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remindDay
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remindTime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // remindTimeNumber
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // nextRemindTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // isVibration
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlarmEntry entity, int offset) {
        // Fills an existing entity in place using the same mapping as the constructor form, so a
        // cached object can be refreshed without creating a new one.
        entity.setRemindId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOwnerUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsOpen(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSoundName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHabitId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemindDay(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemindTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemindTimeNumber(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setNextRemindTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIsVibration(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AlarmEntry entity, long rowId) {
        // The key is the remindId string the entity already holds, so the SQLite rowId from the
        // insert is ignored.
        return entity.getRemindId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(AlarmEntry entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRemindId();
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
