/*
 * Creates and holds the three DAOs for one database session: message holder, conversation and
 * message user. For each DAO, the constructor clones its config from the shared map, sets up the
 * identity scope of the given type, builds the DAO bound to this session, and registers it by
 * entity class. Registering lets the session's generic entity methods find the right DAO. clear()
 * empties all three identity scopes, and the getters hand out the DAOs.
 */
package com.jalsatro.jalsatro_android.data.dao;

import com.jalsatro.jalsatro_android.data.models.chat.ConvModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.MsgUserModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgHolderModelDaoConfig;
    private final DaoConfig convModelDaoConfig;
    private final DaoConfig msgUserModelDaoConfig;

    private final MsgHolderModelDao msgHolderModelDao;
    private final ConvModelDao convModelDao;
    private final MsgUserModelDao msgUserModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned before initIdentityScope, so the scope is set on this session's copy and not on
        // the map's entry.
        msgHolderModelDaoConfig = daoConfigMap.get(MsgHolderModelDao.class).clone();
        msgHolderModelDaoConfig.initIdentityScope(type);

        convModelDaoConfig = daoConfigMap.get(ConvModelDao.class).clone();
        convModelDaoConfig.initIdentityScope(type);

        msgUserModelDaoConfig = daoConfigMap.get(MsgUserModelDao.class).clone();
        msgUserModelDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have identity scopes, and they receive this
        // session as their owner.
        msgHolderModelDao = new MsgHolderModelDao(msgHolderModelDaoConfig, this);
        convModelDao = new ConvModelDao(convModelDaoConfig, this);
        msgUserModelDao = new MsgUserModelDao(msgUserModelDaoConfig, this);

        registerDao(MsgHolderModel.class, msgHolderModelDao);
        registerDao(ConvModel.class, convModelDao);
        registerDao(MsgUserModel.class, msgUserModelDao);
    }
    
    /**
     * Empties the identity scopes, so objects cached earlier are no longer handed back and later
     * reads build new ones from the database.
     */
    public void clear() {
        msgHolderModelDaoConfig.clearIdentityScope();
        convModelDaoConfig.clearIdentityScope();
        msgUserModelDaoConfig.clearIdentityScope();
    }

    public MsgHolderModelDao getMsgHolderModelDao() {
        return msgHolderModelDao;
    }

    public ConvModelDao getConvModelDao() {
        return convModelDao;
    }

    public MsgUserModelDao getMsgUserModelDao() {
        return msgUserModelDao;
    }

}
