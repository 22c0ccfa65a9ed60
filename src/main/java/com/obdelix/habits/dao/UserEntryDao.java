/*
 * Maps UserEntry objects to and from rows of the USER_ENTRY SQLite table through the hooks that
 * greenDAO's AbstractDao calls. createTable and dropTable manage the schema. bindValues writes
 * each non-null field into a prepared statement, and the two readEntity methods rebuild or refill
 * an entity from a cursor row starting at a given offset. Column n, Property ordinal n and
 * statement parameter n + 1 must stay aligned across all methods. The String userId is the primary
 * key, so SQLite's row id is never copied back into the entity.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.UserEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "USER_ENTRY".
*/
public class UserEntryDao extends AbstractDao<UserEntry, String> {

    public static final String TABLENAME = "USER_ENTRY";

    /**
     * Properties of entity UserEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag makes userId the primary key. Ordinals 0 to 7 match the column order used
         * by the CREATE TABLE text and by every cursor read.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        /**
         * A Boolean property stored as an INTEGER column holding 1 or 0.
         */
        public final static Property IsSingle = new Property(4, Boolean.class, "isSingle", false, "IS_SINGLE");
        public final static Property Birthday = new Property(5, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Region = new Property(6, String.class, "region", false, "REGION");
        public final static Property Motto = new Property(7, String.class, "motto", false, "MOTTO");
    };


    public UserEntryDao(DaoConfig config) {
        super(config);
    }

    public UserEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so an existing table
        // is left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ENTRY\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"NICK_NAME\" TEXT ," + // 1: nickName
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"SEX\" INTEGER ," + // 3: sex
                "\"IS_SINGLE\" INTEGER ," + // 4: isSingle
                "\"BIRTHDAY\" TEXT ," + // 5: birthday
                "\"REGION\" TEXT ," + // 6: region
                "\"MOTTO\" TEXT );"); // 7: motto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserEntry entity) {
        // The statement is reused, so bindings are cleared first; a null field is then skipped and
        // its parameter stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null userId leaves parameter 1 NULL, which the NOT NULL primary key column rejects.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
        Integer sex = entity.getSex();
        if (sex != null) {
            // The Integer is widened to long for bindLong.
            stmt.bindLong(4, sex);
        }
        Boolean isSingle = entity.getIsSingle();
        if (isSingle != null) {
            // true is written as 1 and false as 0; a null Boolean stays NULL.
            stmt.bindLong(5, isSingle ? 1L: 0L);
        }
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(6, birthday);
        }
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(7, region);
        }
        String motto = entity.getMotto();
        if (motto != null) {
            stmt.bindString(8, motto);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it is read at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserEntry readEntity(Cursor cursor, int offset) {
        // Values are passed in column order. isSingle is true for any nonzero stored value, and
        // any NULL column becomes a null field rather than 0 or false.
        UserEntry entity = new UserEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isSingle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // birthday
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // region
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // motto
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserEntry entity, int offset) {
        // Overwrites every field of an existing entity, key included, with the same mapping as the
        // constructor path.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsSingle(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setBirthday(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRegion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMotto(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(UserEntry entity, long rowId) {
        // rowId is ignored because the key is the caller-supplied userId.
        return entity.getUserId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(UserEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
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
