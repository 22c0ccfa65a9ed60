/*
 * Maps GroupEntry objects to and from rows of the GROUP_ENTRY SQLite table by filling in the hooks
 * that greenDAO's AbstractDao calls during insert, load and refresh. createTable and dropTable
 * manage the schema. bindValues writes an entity's fields into a prepared statement, and the two
 * readEntity methods build or refill an entity from a cursor row. Column position n, Property
 * ordinal n and statement parameter n + 1 must stay in step across all of these. The String
 * groupId is the primary key, so SQLite's row id is never copied back into the entity.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.GroupEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "GROUP_ENTRY".
*/
public class GroupEntryDao extends AbstractDao<GroupEntry, String> {

    public static final String TABLENAME = "GROUP_ENTRY";

    /**
     * Properties of entity GroupEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks this as the primary key. Ordinals 0 to 4 equal the column positions
         * that the read methods fetch at offset + ordinal.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property IsTop = new Property(3, Boolean.class, "isTop", false, "IS_TOP");
        public final static Property TribeId = new Property(4, Long.class, "tribeId", false, "TRIBE_ID");
    };


    public GroupEntryDao(DaoConfig config) {
        super(config);
    }

    public GroupEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing schema does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_ENTRY\" (" + //
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
                "\"NAME\" TEXT ," + // 1: name
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"IS_TOP\" INTEGER ," + // 3: isTop
                "\"TRIBE_ID\" INTEGER );"); // 4: tribeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupEntry entity) {
        // The statement is reused from one entity to the next, so its bindings are cleared first.
        // A null field is then skipped and its parameter stays NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        // A null groupId leaves parameter 1 NULL, which the NOT NULL primary key column rejects.
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(1, groupId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
        Boolean isTop = entity.getIsTop();
        if (isTop != null) {
            // Stored as INTEGER 1 for true and 0 for false; a null Boolean stays NULL.
            stmt.bindLong(4, isTop ? 1L: 0L);
        }
        Long tribeId = entity.getTribeId();
        if (tribeId != null) {
            stmt.bindLong(5, tribeId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it sits exactly at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GroupEntry readEntity(Cursor cursor, int offset) {
        // An offset lets these five columns start anywhere in the cursor. isTop becomes true for
        // any nonzero stored value, and NULL stays null rather than turning into false.
        GroupEntry entity = new GroupEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isTop
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // tribeId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupEntry entity, int offset) {
        // Overwrites every field of an existing entity, including the key, using the same column
        // layout as the constructor path.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsTop(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setTribeId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GroupEntry entity, long rowId) {
        // rowId is ignored because the key is the caller-supplied groupId, not SQLite's row id.
        return entity.getGroupId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(GroupEntry entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getGroupId();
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
