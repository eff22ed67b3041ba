/*
 * Keeps chat user rows in the greenDAO store as an upsert keyed by the user's Id, so a user that
 * already has a row is updated in place and a new one is inserted. One Id query, built once in the
 * constructor, is reused by every method with its parameter set per call. The async overloads hand
 * the work to an RxJava io thread and return at once, logging failures only. The Sync overloads
 * run on the caller's thread in an explicit transaction and return the same objects with their
 * primary keys filled in. The lookup method reads the same query.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import android.text.TextUtils;
import android.util.Log;

import com.jalsatro.jalsatro_android.data.dao.MsgUserModelDao;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.App;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MsgUserDbHandler {

    private static final String TAG = "MsgUserDbHandler";
    private MsgUserModelDao mUserModelDao;
    /**
     * Built with a null placeholder for Id; each use must set parameter 0 before calling unique().
     */
    private Query<MsgUserModel> mQueryById;

    public MsgUserDbHandler() {
        mUserModelDao = App.daoSession.getMsgUserModelDao();
        mQueryById = mUserModelDao.queryBuilder().where(
                MsgUserModelDao.Properties.Id.eq(null)).build();
    }

    /**
     * Returns without doing anything for a null model or a null Id, since the lookup could not
     * match it.
     */
    public void insertOrUpdate(final MsgUserModel userModel) {
        if (userModel == null || userModel.getId() == null) {
            return;
        }
        // observeOn moves the subscriber, and so the whole upsert, onto an io thread; nothing
        // reports back to the caller.
        Observable.just(userModel)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<MsgUserModel>() {
                    @Override
                    public void call(MsgUserModel um) {
                        mUserModelDao.getSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                // greenDAO queries are bound to the thread that built them;
                                // forCurrentThread gives a copy usable on this io thread, kept
                                // local so other threads' lookups never swap it.
                                Query<MsgUserModel> query = mQueryById.forCurrentThread();
                                query.setParameter(0, userModel.getId());
                                MsgUserModel old = query.unique();
                                if (old != null) {
                                    // Copying the stored primary key makes update() overwrite the
                                    // existing row rather than leave a duplicate.
                                    userModel.setPrimaryId(old.getPrimaryId());
                                    mUserModelDao.update(userModel);
                                } else {
                                    // Clearing the key lets the DAO assign a new one, so a stale
                                    // key carried by the object cannot collide.
                                    userModel.setPrimaryId(null);
                                    mUserModelDao.insert(userModel);
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Unlike the single overload, this one has no null check on the list or on each element's Id.
     */
    public void insertOrUpdate(final List<MsgUserModel> userModels) {
        Observable.just(userModels)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<MsgUserModel>>() {
                    @Override
                    public void call(final List<MsgUserModel> msgUserModels) {
                        mUserModelDao.getSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                // One thread-local query copy is rebound for each element; all
                                // rows share a single transaction, so one failure rolls back the
                                // whole batch.
                                Query<MsgUserModel> query = mQueryById.forCurrentThread();
                                for (MsgUserModel userModel: msgUserModels) {
                                    query.setParameter(0, userModel.getId());
                                    MsgUserModel old = query.unique();
                                    if (old != null) {
                                        userModel.setPrimaryId(old.getPrimaryId());
                                        mUserModelDao.update(userModel);
                                    } else {
                                        userModel.setPrimaryId(null);
                                        // With the primary key just set to null, save() takes its
                                        // insert path, matching insert() in the other methods.
                                        mUserModelDao.save(userModel);
                                    }
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Blocks the calling thread, so it should not run on the UI thread; the passed object is
     * returned with its primary key set.
     */
    public MsgUserModel insertOrUpdateSync(MsgUserModel userModel) {
        Database db = mUserModelDao.getDatabase();
        db.beginTransaction();
        try {
            // Here forCurrentThread binds the query to whichever thread the caller is on.
            Query<MsgUserModel> query = mQueryById.forCurrentThread();
            query.setParameter(0, userModel.getId());
            MsgUserModel old = query.unique();
            if (old != null) {
                userModel.setPrimaryId(old.getPrimaryId());
                mUserModelDao.update(userModel);
            } else {
                userModel.setPrimaryId(null);
                mUserModelDao.insert(userModel);
            }
            // Reached only if the lookup and write did not throw; endTransaction then commits,
            // otherwise it rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return userModel;
    }

    /**
     * Same upsert as the async list version, but blocking and with insert() for new rows; the
     * returned list is the argument itself.
     */
    public List<MsgUserModel> insertOrUpdateSync(List<MsgUserModel> userModels) {
        Log.d(TAG, "insertOrUpdateSync");
        Database db = mUserModelDao.getDatabase();
        db.beginTransaction();
        try {
            Query<MsgUserModel> query = mQueryById.forCurrentThread();
            for (MsgUserModel userModel: userModels) {
                query.setParameter(0, userModel.getId());
                MsgUserModel old = query.unique();
                if (old != null) {
                    userModel.setPrimaryId(old.getPrimaryId());
                    mUserModelDao.update(userModel);
                } else {
                    userModel.setPrimaryId(null);
                    mUserModelDao.insert(userModel);
                }
            }
            Log.d(TAG, "insertOrUpdateSync succ");
            db.setTransactionSuccessful();
        } finally {
            Log.d(TAG, "insertOrUpdateSync shutdown");
            db.endTransaction();
        }
        return userModels;
    }

    /**
     * Returns null only when targetId is empty and conversationType is null together; otherwise
     * the row whose Id equals targetId, or null if none.
     */
    public MsgUserModel queryByTargetIdAndConvTypeSync(String targetId,
                                                       ConversationType conversationType) {
        MsgUserModel userModel;
        if (TextUtils.isEmpty(targetId) && conversationType == null) {
            userModel = null;
        } else {
            Query<MsgUserModel> query = mQueryById.forCurrentThread();
            query.setParameter(0, targetId);
            // conversationType takes part only in the guard above; the query filters on Id alone,
            // and unique() throws if several rows match.
            userModel = query.unique();
        }
        return userModel;
    }
}
