/*
 * Maps DevelopDefaultEntry objects to the four-column DEVELOP_DEFAULT_ENTRY table for greenDAO:
 * uuId (the text primary key), name, title and url. Properties fixes each column's position,
 * bindValues writes an entity into an insert or update statement, and readKey and the readEntity
 * methods rebuild a key or an entity from a cursor row at a given offset. All of them share one
 * order, in which Property ordinal n is cursor column offset+n and statement parameter n+1, so
 * changing a column means changing every method.
 */
package com.obdelix.habits.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.obdelix.habits.models.entry.DevelopDefaultEntry;

// In the form greenDAO 2.1.0 generates.

/**
 * DAO for table "DEVELOP_DEFAULT_ENTRY".
*/
public class DevelopDefaultEntryDao extends AbstractDao<DevelopDefaultEntry, String> {

    public static final String TABLENAME = "DEVELOP_DEFAULT_ENTRY";

    /**
     * Properties of entity DevelopDefaultEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is the only primary-key property, and its ordinal 0 puts the key in the first
         * column, which readKey depends on.
         */
        public final static Property UuId = new Property(0, String.class, "uuId", true, "UU_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
    };


    public DevelopDefaultEntryDao(DaoConfig config) {
        super(config);
    }

    public DevelopDefaultEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because UU_ID is NOT NULL, an entity whose uuId is null cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVELOP_DEFAULT_ENTRY\" (" + //
                "\"UU_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuId
                "\"NAME\" TEXT ," + // 1: name
                "\"TITLE\" TEXT ," + // 2: title
                "\"URL\" TEXT );"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVELOP_DEFAULT_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DevelopDefaultEntry entity) {
        // Clearing first makes any field left unbound below NULL, instead of a value left over
        // from the statement's previous use.
        stmt.clearBindings();

        // The bind index is the ordinal plus one, so uuId at ordinal 0 binds at 1.
        String uuId = entity.getUuId();
        if (uuId != null) {
            stmt.bindString(1, uuId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String url = entity.getUrl();
        if (url != null) {
            // url has ordinal 3, so it binds at parameter 4.
            stmt.bindString(4, url);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read at offset, so the same code works when this entity's columns start later
        // in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DevelopDefaultEntry readEntity(Cursor cursor, int offset) {
        // Every column is a string, so each isNull test only separates NULL from text; an empty
        // string is kept as an empty string.
        DevelopDefaultEntry entity = new DevelopDefaultEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DevelopDefaultEntry entity, int offset) {
        // Refreshes an existing entity in place, using the same column order as the constructor
        // form.
        entity.setUuId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DevelopDefaultEntry entity, long rowId) {
        // The uuId the entity already holds is its key, so the SQLite rowId is not used.
        return entity.getUuId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DevelopDefaultEntry entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUuId();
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
