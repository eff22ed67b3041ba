/*
 * Maps MsgUserModel to the msg_user table for greenDAO. Properties names the nine columns with
 * their indexes, and createTable and dropTable hold the DDL. The two bindValues variants write an
 * entity into a statement, while the readEntity variants build or refill an entity from a cursor
 * row starting at a given column offset. convType is stored as an integer through a
 * ConversationTypeConverter held by the DAO. primaryId is an autoincrement row id that
 * updateKeyAfterInsert writes back into the entity after an insert.
 */
package com.jalsatro.jalsatro_android.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "msg_user".
*/
public class MsgUserModelDao extends AbstractDao<MsgUserModel, Long> {

    public static final String TABLENAME = "msg_user";

    /**
     * Properties of entity MsgUserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column index that readEntity adds to offset. The bind
         * index in bindValues is that number plus one, since statement parameters start at 1, so
         * the order here must match createTable.
         */
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "primaryId");
        public final static Property Id = new Property(1, String.class, "id", false, "id");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "nickname");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Gender = new Property(4, String.class, "gender", false, "gender");
        public final static Property AvatarUrl = new Property(5, String.class, "avatarUrl", false, "avatarUrl");
        public final static Property Desc = new Property(6, String.class, "desc", false, "desc");
        /**
         * Integer rather than the enum type because the column holds the converter's number.
         */
        public final static Property ConvType = new Property(7, Integer.class, "convType", false, "convType");
        public final static Property Menu = new Property(8, String.class, "menu", false, "menu");
    }

    /**
     * Used both ways, convertToDatabaseValue when binding and convertToEntityProperty when
     * reading, so what is written and what is read back go through this one converter.
     */
    private final ConversationTypeConverter convTypeConverter = new ConversationTypeConverter();

    public MsgUserModelDao(DaoConfig config) {
        super(config);
    }
    
    public MsgUserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS and does nothing on an
        // existing table; without it, creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"msg_user\" (" +
                "\"primaryId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primaryId
                "\"id\" TEXT," + // 1: id
                "\"nickname\" TEXT," + // 2: nickname
                "\"name\" TEXT," + // 3: name
                "\"gender\" TEXT," + // 4: gender
                "\"avatarUrl\" TEXT," + // 5: avatarUrl
                "\"desc\" TEXT," + // 6: desc
                "\"convType\" INTEGER," + // 7: convType
                "\"menu\" TEXT);"); // 8: menu
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"msg_user\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgUserModel entity) {
        // Statements are reused and a null field is skipped rather than bound, so without this
        // clear a skipped parameter would keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        // A null primaryId leaves parameter 1 as NULL, which lets SQLite assign the next
        // autoincrement id on insert.
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(6, avatarUrl);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
 
        ConversationType convType = entity.getConvType();
        if (convType != null) {
            // The enum goes in as the converter's number; readEntity reads it back from column 7
            // with getInt and convertToEntityProperty.
            stmt.bindLong(8, convTypeConverter.convertToDatabaseValue(convType));
        }
 
        String menu = entity.getMenu();
        if (menu != null) {
            stmt.bindString(9, menu);
        }
    }

    /**
     * Same bindings as the DatabaseStatement variant above; a column change has to be made in
     * both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgUserModel entity) {
        stmt.clearBindings();
 
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(6, avatarUrl);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
 
        ConversationType convType = entity.getConvType();
        if (convType != null) {
            stmt.bindLong(8, convTypeConverter.convertToDatabaseValue(convType));
        }
 
        String menu = entity.getMenu();
        if (menu != null) {
            stmt.bindString(9, menu);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is primaryId; a NULL key is checked first and returned as null rather
        // than read with getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MsgUserModel readEntity(Cursor cursor, int offset) {
        // offset lets the entity come from a row where its columns do not start at 0. For example,
        // offset 9 reads primaryId from column 9 and menu from column 17. Each NULL column becomes
        // null, and convType then skips the converter.
        MsgUserModel entity = new MsgUserModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gender
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatarUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : convTypeConverter.convertToEntityProperty(cursor.getInt(offset + 7)), // convType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // menu
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MsgUserModel entity, int offset) {
        // Uses the same column order as the constructor variant but updates the caller's instance
        // in place instead of creating one.
        entity.setPrimaryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatarUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConvType(cursor.isNull(offset + 7) ? null : convTypeConverter.convertToEntityProperty(cursor.getInt(offset + 7)));
        entity.setMenu(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MsgUserModel entity, long rowId) {
        // rowId is SQLite's rowid, which for an INTEGER PRIMARY KEY column is the primaryId value
        // itself.
        entity.setPrimaryId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MsgUserModel entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getPrimaryId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MsgUserModel entity) {
        // Unlike getKey there is no null check here, so the entity must not be null.
        return entity.getPrimaryId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets updates run against this table by primary key.
        return true;
    }
    
}
