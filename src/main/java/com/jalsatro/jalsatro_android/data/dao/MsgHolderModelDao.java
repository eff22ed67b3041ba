/*
 * Maps MsgHolderModel chat message objects to rows of the SQLite table "message" for greenDAO, and
 * back again. bindValues writes an entity's fifteen fields into statement parameters. readEntity
 * and readKey rebuild an entity from a cursor row. Fields typed as ContentType, SentStatus,
 * ConversationType and BigId are stored as integers through the converter fields. Four things must
 * stay in the same order: the Properties ordinals, the columns in createTable, the bind indexes
 * (ordinal plus one) and the cursor offsets (offset plus ordinal). After an insert,
 * updateKeyAfterInsert copies the row id that SQLite assigned into primaryId.
 */
package com.jalsatro.jalsatro_android.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigIdConverter;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentTypeConverter;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationTypeConverter;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatusConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "message".
 */
public class MsgHolderModelDao extends AbstractDao<MsgHolderModel, Long> {

    /**
     * The table name is also written out as a literal in createTable and dropTable, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "message";

    /**
     * Properties of entity MsgHolderModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, which is also the cursor offset
         * used when reading. The fourth argument marks the primary key, and the last is the SQL
         * column name.
         */
        public final static Property RequestId = new Property(0, String.class, "requestId", false, "requestId");
        public final static Property ContentType = new Property(1, Integer.class, "contentType", false, "contentType");
        public final static Property Content = new Property(2, String.class, "content", false, "content");
        public final static Property SentStatus = new Property(3, Integer.class, "sentStatus", false, "sentStatus");
        public final static Property SenderConvType = new Property(4, Integer.class, "senderConvType", false, "senderConvType");
        public final static Property SenderId = new Property(5, String.class, "senderId", false, "senderId");
        public final static Property TargetConvType = new Property(6, Integer.class, "targetConvType", false, "targetConvType");
        public final static Property TargetId = new Property(7, String.class, "targetId", false, "targetId");
        /**
         * FromMe is a primitive boolean, so it can never be null; it maps to the only NOT NULL
         * column and is bound on every write.
         */
        public final static Property FromMe = new Property(8, boolean.class, "fromMe", false, "fromMe");
        public final static Property CreatedAt = new Property(9, Long.class, "createdAt", false, "createdAt");
        public final static Property PrevId = new Property(10, Long.class, "prevId", false, "prevId");
        /**
         * Id holds a BigId stored as an integer and is a separate value from the row key;
         * PrimaryId is the only property with the primary-key flag set.
         */
        public final static Property Id = new Property(11, Long.class, "id", false, "id");
        public final static Property Brief = new Property(12, String.class, "brief", false, "brief");
        public final static Property PrimaryId = new Property(13, Long.class, "primaryId", true, "primaryId");
        public final static Property LastId = new Property(14, Long.class, "lastId", false, "lastId");
    }

    ;

    /**
     * One converter instance per converted column, created once per DAO and reused across all
     * reads and writes. Sender and target use separate instances of the same converter type.
     */
    private final ContentTypeConverter contentTypeConverter = new ContentTypeConverter();
    private final SentStatusConverter sentStatusConverter = new SentStatusConverter();
    private final ConversationTypeConverter senderConvTypeConverter = new ConversationTypeConverter();
    private final ConversationTypeConverter targetConvTypeConverter = new ConversationTypeConverter();
    private final BigIdConverter prevIdConverter = new BigIdConverter();
    private final BigIdConverter idConverter = new BigIdConverter();
    private final BigIdConverter lastIdConverter = new BigIdConverter();


    public MsgHolderModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session form lets the base class reach the owning DaoSession; the one-argument form
     * builds the DAO without one.
     */
    public MsgHolderModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals. Because primaryId is INTEGER
        // PRIMARY KEY AUTOINCREMENT, inserting it as NULL makes SQLite assign the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"message\" (" +
                "\"requestId\" TEXT," + // 0: requestId
                "\"contentType\" INTEGER," + // 1: contentType
                "\"content\" TEXT," + // 2: content
                "\"sentStatus\" INTEGER," + // 3: sentStatus
                "\"senderConvType\" INTEGER," + // 4: senderConvType
                "\"senderId\" TEXT," + // 5: senderId
                "\"targetConvType\" INTEGER," + // 6: targetConvType
                "\"targetId\" TEXT," + // 7: targetId
                "\"fromMe\" INTEGER NOT NULL ," + // 8: fromMe
                "\"createdAt\" INTEGER," + // 9: createdAt
                "\"prevId\" INTEGER," + // 10: prevId
                "\"id\" INTEGER," + // 11: id
                "\"brief\" TEXT," + // 12: brief
                "\"primaryId\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 13: primaryId
                "\"lastId\" INTEGER);"); // 14: lastId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgHolderModel entity) {
        // The compiled statement is reused between entities, so old bindings are cleared first.
        // Otherwise a null field would keep the previous entity's value; after clearing, a skipped
        // parameter is written as NULL.
        stmt.clearBindings();

        String requestId = entity.getRequestId();
        if (requestId != null) {
            // SQLite parameters are 1-based, so each field binds at its ordinal plus one;
            // requestId, ordinal 0, goes to index 1.
            stmt.bindString(1, requestId);
        }

        ContentType contentType = entity.getContentType();
        if (contentType != null) {
            // The enum goes through its converter to an integer. Reading passes that integer back
            // through the same converter, so both directions must agree.
            stmt.bindLong(2, contentTypeConverter.convertToDatabaseValue(contentType));
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        SentStatus sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindLong(4, sentStatusConverter.convertToDatabaseValue(sentStatus));
        }

        ConversationType senderConvType = entity.getSenderConvType();
        if (senderConvType != null) {
            stmt.bindLong(5, senderConvTypeConverter.convertToDatabaseValue(senderConvType));
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(6, senderId);
        }

        ConversationType targetConvType = entity.getTargetConvType();
        if (targetConvType != null) {
            stmt.bindLong(7, targetConvTypeConverter.convertToDatabaseValue(targetConvType));
        }

        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(8, targetId);
        }
        // Stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(9, entity.getFromMe() ? 1L : 0L);

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt);
        }

        BigId prevId = entity.getPrevId();
        if (prevId != null) {
            // BigId values are stored as a long through BigIdConverter; the same pattern is used
            // for id and lastId.
            stmt.bindLong(11, prevIdConverter.convertToDatabaseValue(prevId));
        }

        BigId id = entity.getId();
        if (id != null) {
            stmt.bindLong(12, idConverter.convertToDatabaseValue(id));
        }

        String brief = entity.getBrief();
        if (brief != null) {
            stmt.bindString(13, brief);
        }

        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            // A new entity usually has a null primaryId. The parameter then stays NULL and the
            // AUTOINCREMENT column receives a generated id.
            stmt.bindLong(14, primaryId);
        }

        BigId lastId = entity.getLastId();
        if (lastId != null) {
            stmt.bindLong(15, lastIdConverter.convertToDatabaseValue(lastId));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgHolderModel entity) {
        // Same as the DatabaseStatement overload but for the Android SQLiteStatement; the two must
        // stay field-for-field identical.
        stmt.clearBindings();

        String requestId = entity.getRequestId();
        if (requestId != null) {
            stmt.bindString(1, requestId);
        }

        ContentType contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindLong(2, contentTypeConverter.convertToDatabaseValue(contentType));
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        SentStatus sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindLong(4, sentStatusConverter.convertToDatabaseValue(sentStatus));
        }

        ConversationType senderConvType = entity.getSenderConvType();
        if (senderConvType != null) {
            stmt.bindLong(5, senderConvTypeConverter.convertToDatabaseValue(senderConvType));
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(6, senderId);
        }

        ConversationType targetConvType = entity.getTargetConvType();
        if (targetConvType != null) {
            stmt.bindLong(7, targetConvTypeConverter.convertToDatabaseValue(targetConvType));
        }

        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(8, targetId);
        }
        stmt.bindLong(9, entity.getFromMe() ? 1L : 0L);

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(10, createdAt);
        }

        BigId prevId = entity.getPrevId();
        if (prevId != null) {
            stmt.bindLong(11, prevIdConverter.convertToDatabaseValue(prevId));
        }

        BigId id = entity.getId();
        if (id != null) {
            stmt.bindLong(12, idConverter.convertToDatabaseValue(id));
        }

        String brief = entity.getBrief();
        if (brief != null) {
            stmt.bindString(13, brief);
        }

        Long primaryId = entity.getPrimaryId();
        if (primaryId != null) {
            stmt.bindLong(14, primaryId);
        }

        BigId lastId = entity.getLastId();
        if (lastId != null) {
            stmt.bindLong(15, lastIdConverter.convertToDatabaseValue(lastId));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // primaryId sits at ordinal 13, so with offset 0 the key is read from column 13. A NULL
        // column gives a null key rather than 0.
        return cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MsgHolderModel readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets its columns
        // start later in a wider row. Constructor arguments must follow the MsgHolderModel
        // constructor's parameter order, which matches the ordinals.
        MsgHolderModel entity = new MsgHolderModel( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // requestId
                cursor.isNull(offset + 1) ? null : contentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // contentType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
                cursor.isNull(offset + 3) ? null : sentStatusConverter.convertToEntityProperty(cursor.getInt(offset + 3)), // sentStatus
                cursor.isNull(offset + 4) ? null : senderConvTypeConverter.convertToEntityProperty(cursor.getInt(offset + 4)), // senderConvType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderId
                cursor.isNull(offset + 6) ? null : targetConvTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // targetConvType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // targetId
                cursor.getShort(offset + 8) != 0, // fromMe
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createdAt
                cursor.isNull(offset + 10) ? null : prevIdConverter.convertToEntityProperty(cursor.getLong(offset + 10)), // prevId
                cursor.isNull(offset + 11) ? null : idConverter.convertToEntityProperty(cursor.getLong(offset + 11)), // id
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // brief
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // primaryId
                cursor.isNull(offset + 14) ? null : lastIdConverter.convertToEntityProperty(cursor.getLong(offset + 14)) // lastId
        );
        // The returned object is new; the three-argument readEntity below refills an existing
        // instance instead.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MsgHolderModel entity, int offset) {
        // Every setter runs, so after this call no field of the passed entity keeps its earlier
        // value; NULL columns set the field to null.
        entity.setRequestId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContentType(cursor.isNull(offset + 1) ? null : contentTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSentStatus(cursor.isNull(offset + 3) ? null : sentStatusConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
        entity.setSenderConvType(cursor.isNull(offset + 4) ? null : senderConvTypeConverter.convertToEntityProperty(cursor.getInt(offset + 4)));
        entity.setSenderId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTargetConvType(cursor.isNull(offset + 6) ? null : targetConvTypeConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setTargetId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // No isNull check here because the column is NOT NULL; a stored 1 yields true and 0 yields
        // false.
        entity.setFromMe(cursor.getShort(offset + 8) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPrevId(cursor.isNull(offset + 10) ? null : prevIdConverter.convertToEntityProperty(cursor.getLong(offset + 10)));
        entity.setId(cursor.isNull(offset + 11) ? null : idConverter.convertToEntityProperty(cursor.getLong(offset + 11)));
        entity.setBrief(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Overwrites the key along with the other fields, so the entity ends up pointing at the
        // row that was read.
        entity.setPrimaryId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLastId(cursor.isNull(offset + 14) ? null : lastIdConverter.convertToEntityProperty(cursor.getLong(offset + 14)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MsgHolderModel entity, long rowId) {
        // Example: the first insert into an empty table gets rowId 1, so the entity's primaryId
        // becomes 1 and 1 is returned as its key.
        entity.setPrimaryId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MsgHolderModel entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getPrimaryId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(MsgHolderModel entity) {
        // An entity whose primaryId is unset is treated as not yet stored in the table.
        return entity.getPrimaryId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to issue updates for this entity, which use primaryId to
        // find the row.
        return true;
    }

}
