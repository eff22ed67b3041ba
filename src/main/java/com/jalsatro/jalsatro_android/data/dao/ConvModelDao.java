/*
 * Maps ConvModel objects to rows of the "conversation" SQLite table and back, on top of greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. The two bindValues overloads write
 * entity fields into statement slots 1 to 8, and the two readEntity methods read cursor columns
 * offset+0 to offset+7; both follow the column order that the Properties indexes and createTable
 * declare. BigId and ConversationType fields pass through converters into INTEGER columns. The
 * autoincrement primaryId is the key: updateKeyAfterInsert copies the new row id into the entity,
 * and getKey and hasKey report it.
 */
package com.jalsatro.jalsatro_android.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalsatro.jalsatro_android.data.models.chat.ConvModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigIdConverter;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationTypeConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "conversation".
*/
public class ConvModelDao extends AbstractDao<ConvModel, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "conversation";

    /**
     * Properties of entity ConvModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and its cursor offset in
         * readEntity, so adding or moving a column means changing all three together.
         */
        public final static Property PrimaryId = new Property(0, Long.class, "primaryId", true, "primaryId");
        public final static Property Id = new Property(1, Long.class, "id", false, "id");
        public final static Property UnReadCount = new Property(2, Integer.class, "unReadCount", false, "unReadCount");
        public final static Property Time = new Property(3, Long.class, "time", false, "time");
        /**
         * A primitive boolean, so the column is declared NOT NULL and bindValues binds it on every
         * write.
         */
        public final static Property IsMute = new Property(4, boolean.class, "isMute", false, "isMute");
        /**
         * The column name is spelled with a capital C, unlike the property name, and matches the
         * column declared in createTable.
         */
        public final static Property ConversationType = new Property(5, Integer.class, "conversationType", false, "ConversationType");
        public final static Property TargetId = new Property(6, String.class, "targetId", false, "targetId");
        public final static Property LastDeletedMsgId = new Property(7, Long.class, "lastDeletedMsgId", false, "lastDeletedMsgId");
    }

    /**
     * Turns BigId values into the long stored in the id column and back again.
     */
    private final BigIdConverter idConverter = new BigIdConverter();
    private final ConversationTypeConverter conversationTypeConverter = new ConversationTypeConverter();
    /**
     * A separate converter instance for lastDeletedMsgId, which is stored the same way as id.
     */
    private final BigIdConverter lastDeletedMsgIdConverter = new BigIdConverter();


    /**
     * Builds a DAO with no owning session.
     */
    public ConvModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this form, so the DAO is tied to that session.
     */
    public ConvModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "conversation"
        // (...), so it is harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here sets the bind slot numbers (index + 1) and the cursor offsets used
        // below.
        db.execSQL("CREATE TABLE " + constraint + "\"conversation\" (" +
                "\"primaryId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primaryId
                "\"id\" INTEGER," + // 1: id
                "\"unReadCount\" INTEGER," + // 2: unReadCount
                "\"time\" INTEGER," + // 3: time
                "\"isMute\" INTEGER NOT NULL ," + // 4: isMute
                "\"ConversationType\" INTEGER," + // 5: conversationType
                "\"targetId\" TEXT," + // 6: targetId
                "\"lastDeletedMsgId\" INTEGER);"); // 7: lastDeletedMsgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "conversation".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"conversation\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConvModel entity) {
        // Null fields skip their bind call, so clearing first leaves those slots NULL instead of
        // keeping values from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            // When primaryId is null, slot 1 stays NULL and SQLite's AUTOINCREMENT picks the key.
            stmt.bindLong(1, primaryId);
        }
 
        BigId id = entity.getId();
        if (id != null) {
            // The BigId is stored as the long that the converter produces.
            stmt.bindLong(2, idConverter.convertToDatabaseValue(id));
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(3, unReadCount);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }
        // Binds true as 1 and false as 0, matching the nonzero test in readEntity.
        stmt.bindLong(5, entity.getIsMute() ? 1L: 0L);
 
        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            // The enum is stored as the number the converter gives it, and readEntity turns it
            // back with the same converter.
            stmt.bindLong(6, conversationTypeConverter.convertToDatabaseValue(conversationType));
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(7, targetId);
        }
 
        BigId lastDeletedMsgId = entity.getLastDeletedMsgId();
        if (lastDeletedMsgId != null) {
            stmt.bindLong(8, lastDeletedMsgIdConverter.convertToDatabaseValue(lastDeletedMsgId));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConvModel entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; the
        // two must be kept identical.
        stmt.clearBindings();
 
        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(1, primaryId);
        }
 
        BigId id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, idConverter.convertToDatabaseValue(id));
        }
 
        Integer unReadCount = entity.getUnReadCount();
        if (unReadCount != null) {
            stmt.bindLong(3, unReadCount);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, time);
        }
        stmt.bindLong(5, entity.getIsMute() ? 1L: 0L);
 
        ConversationType conversationType = entity.getConversationType();
        if (conversationType != null) {
            stmt.bindLong(6, conversationTypeConverter.convertToDatabaseValue(conversationType));
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(7, targetId);
        }
 
        BigId lastDeletedMsgId = entity.getLastDeletedMsgId();
        if (lastDeletedMsgId != null) {
            stmt.bindLong(8, lastDeletedMsgIdConverter.convertToDatabaseValue(lastDeletedMsgId));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConvModel readEntity(Cursor cursor, int offset) {
        // The offset is added to each index so the entity's columns can begin anywhere in the
        // cursor; with offset 0, targetId comes from column 6. A NULL in a nullable column becomes
        // null and never reaches a converter.
        ConvModel entity = new ConvModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryId
            cursor.isNull(offset + 1) ? null : idConverter.convertToEntityProperty(cursor.getLong(offset + 1)), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // unReadCount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time
            cursor.getShort(offset + 4) != 0, // isMute
            cursor.isNull(offset + 5) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // conversationType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetId
            cursor.isNull(offset + 7) ? null : lastDeletedMsgIdConverter.convertToEntityProperty(cursor.getLong(offset + 7)) // lastDeletedMsgId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConvModel entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor form
        // above.
        entity.setPrimaryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : idConverter.convertToEntityProperty(cursor.getLong(offset + 1)));
        entity.setUnReadCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // Any nonzero stored value reads as muted.
        entity.setIsMute(cursor.getShort(offset + 4) != 0);
        entity.setConversationType(cursor.isNull(offset + 5) ? null : conversationTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setTargetId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastDeletedMsgId(cursor.isNull(offset + 7) ? null : lastDeletedMsgIdConverter.convertToEntityProperty(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ConvModel entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates or deletes can
        // find the row by primaryId.
        entity.setPrimaryId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConvModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getPrimaryId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ConvModel entity) {
        // Tells whether the entity already has a primary key, for example after
        // updateKeyAfterInsert has run.
        return entity.getPrimaryId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, which lets the base class update existing rows of this table.
        return true;
    }
    
}
