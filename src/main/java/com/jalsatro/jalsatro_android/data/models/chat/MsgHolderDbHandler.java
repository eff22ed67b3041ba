/*
 * Stores and loads chat message rows through a greenDAO DAO, reporting loaded pages to a Callback
 * and running most writes on the RxJava io scheduler. A load fetches either the newest rows for a
 * conversation or an older page below a given id. It then attaches the target and sender user
 * records from MsgUserDbHandler, hands the list to the callback and marks stale sending rows as
 * failed. Writes find an existing row by server id or request id and copy its primary key, so an
 * update replaces that row instead of adding a duplicate. Prebuilt queries are kept in fields and
 * re-bound per thread with forCurrentThread before a parameter is set.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import android.util.Log;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.dao.MsgHolderModelDao;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadEvent;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.Query;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MsgHolderDbHandler {
    private static final String TAG = "MsgHolderDbHandler";

    /**
     * Values passed as loadType to Callback.onSucc, telling the first page of a conversation apart
     * from an older page.
     */
    public static final int EVENT_DB_INIT = 0;
    public static final int EVENT_DB_LOAD_OLD = 1;

    private MsgHolderModelDao mMsgHolderModelDao;
    private MsgUserDbHandler mMsgUserDbHandler;
    /**
     * Built with an eq(null) placeholder whose parameter 0 is set before each use; mQueryHasId
     * below is built the same way but used only by hasIdSync.
     */
    private Query<MsgHolderModel> mQueryById;
    private Query<MsgHolderModel> mQueryByReqId;
    /**
     * At most one row, the one with the highest non-null Id, read by getLargestIdSync.
     */
    private Query<MsgHolderModel> mQueryLargestId;
    private Query<MsgHolderModel> mQueryHasId;

    /**
     * onSucc's LoadParams holds only the target id and conversation type, even for older pages.
     */
    public interface Callback {
        void onSucc(int loadType, List<MsgHolderModel> list, LoadParams loadParams);
        void onFailed(Throwable e);
    }

    private Callback mCallback;

    public MsgHolderDbHandler(Callback cb) {
        mCallback = cb;

        mMsgHolderModelDao = App.daoSession.getMsgHolderModelDao();
        mMsgUserDbHandler = new MsgUserDbHandler();

        mQueryById = mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.Id.eq(null))
                .build();

        mQueryByReqId = mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.RequestId.eq(null))
                .build();

        mQueryLargestId = mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.Id.isNotNull())
                .orderDesc(MsgHolderModelDao.Properties.Id)
                .limit(1)
                .build();

        mQueryHasId = mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.Id.eq(null))
                .build();
    }

    /**
     * Sorting descending by LastId then PrimaryId and applying limit keeps the newest rows; the
     * reverse below puts them oldest first. Example: with 50 stored rows and limit 20, the 20
     * newest come back with the latest one last.
     */
    public void loadByTargetIdAndConvType(String targetId, ConversationType targetConvType, int limit) {
        mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.TargetId.eq(targetId),
                        MsgHolderModelDao.Properties.TargetConvType.eq(targetConvType.value()))
                .orderDesc(MsgHolderModelDao.Properties.LastId, MsgHolderModelDao.Properties.PrimaryId)
                .limit(limit)
                .rx()
                .list()
                .map(msgHolderModels -> {
                    for (MsgHolderModel msg : msgHolderModels) {
                        // Two synchronous user lookups per message, so a batch of N messages costs
                        // 2N lookups.
                        msg.setTargetUser(mMsgUserDbHandler.queryByTargetIdAndConvTypeSync(msg.getTargetId(), msg.getTargetConvType()));
                        msg.setSenderUser(mMsgUserDbHandler.queryByTargetIdAndConvTypeSync(msg.getSenderId(), msg.getSenderConvType()));
                    }
                    Collections.reverse(msgHolderModels);
                    return msgHolderModels;
                })
                .subscribe(msgHolderModels -> {
                            mCallback.onSucc(EVENT_DB_INIT, msgHolderModels, new LoadParams(targetId, targetConvType));
                            // Runs after onSucc and sets FAILED on the same objects, so the list
                            // the callback received can change status afterwards.
                            updateMsgSentFailed(msgHolderModels);
                        },
                        e -> mCallback.onFailed(e)
                );
    }

    /**
     * Only rows with Id strictly below smallestId are read, and no reverse is applied, so this
     * list stays newest first; prevId is not used in the query and is only forwarded in the
     * LOAD_OLD event.
     */
    public void loadOldByTargetIdAndConvTypeAndId(String targetId, ConversationType targetConvType, BigId smallestId, BigId prevId, int limit) {
        mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.TargetId.eq(targetId),
                        MsgHolderModelDao.Properties.TargetConvType.eq(targetConvType.value()),
                        MsgHolderModelDao.Properties.Id.lt(smallestId.getValue()))
                .orderDesc(MsgHolderModelDao.Properties.LastId, MsgHolderModelDao.Properties.PrimaryId)
                .limit(limit)
                .rx()
                .list()
                .map(msgHolderModels -> {
                    for (MsgHolderModel msg : msgHolderModels) {
                        msg.setTargetUser(mMsgUserDbHandler.queryByTargetIdAndConvTypeSync(msg.getTargetId(), msg.getTargetConvType()));
                        msg.setSenderUser(mMsgUserDbHandler.queryByTargetIdAndConvTypeSync(msg.getSenderId(), msg.getSenderConvType()));
                    }

                    return msgHolderModels;
                })
                // drop the batch and request more when a message's previous id is missing locally
                .filter(msgHolderModels -> {
                    // If any message's previous id is missing locally, LOAD_OLD is posted and
                    // the whole batch is dropped. In that case neither onSucc nor onFailed is
                    // called.
                    for (MsgHolderModel msg : msgHolderModels) {
                        if (!hasIdSync(msg.getPrevId())) {
                            // The event carries smallestId and prevId unchanged, so the same page
                            // can be requested again.
                            MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_OLD, new LoadParams(targetId, targetConvType, smallestId, prevId, true)));
                            Log.d("##","#### don't have id:" + msg.getPrevId() + "  with msg id:" + msg.getId());
                            return false;
                        }
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .subscribe(msgHolderModels -> {
                            mCallback.onSucc(EVENT_DB_LOAD_OLD, msgHolderModels, new LoadParams(targetId, targetConvType));
                            updateMsgSentFailed(msgHolderModels);
                        },
                        e -> mCallback.onFailed(e)
                );
    }

    // marks messages still sending after five minutes as failed
    private void updateMsgSentFailed(List<MsgHolderModel> msgHolderModels) {
        final long currTime = BxUtils.getCurrTimestamp();
        // 300000 ms. Example: a row created 301000 ms before currTime becomes FAILED, while one
        // created exactly 300000 ms before stays SENDING.
        final int fiveMin = 1000 * 60 * 5;
        Observable.from(msgHolderModels)
                .filter(msg -> {
                    if (msg.getSentStatus() == SentStatus.SENDING) {
                        if (currTime - msg.getCreatedAt() > fiveMin) {
                            return true;
                        }
                    }
                    return false;
                })
                .flatMap(msg -> {
                    msg.setSentStatus(SentStatus.FAILED);
                    // Each stale row is written in its own insertOrReplaceInTx call.
                    return mMsgHolderModelDao.rx().insertOrReplaceInTx(msg);
                })
                .subscribe();
    }

    public void insertNewMsgHolder(MsgHolderModel msgHolderModel) {
        Observable.just(msgHolderModel)
                .observeOn(Schedulers.io())
                .subscribe(msg -> {
                    // Clearing the primary id lets the DAO assign a new key, so passing the same
                    // model twice stores two rows.
                    msgHolderModel.setPrimaryId(null);
                    mMsgHolderModelDao.rx().insertInTx(msgHolderModel).subscribe();
                });
    }

    /**
     * Runs in one transaction on an io thread; when no row has the request id, nothing is written
     * and only a log line is left.
     */
    public void updateStatusByReqId(String requestId, SentStatus sentStatus) {
        Observable.just(requestId)
                .observeOn(Schedulers.io())
                .subscribe(reqId -> mMsgHolderModelDao.getSession().runInTx(() -> {
                    // greenDAO queries are bound to the thread that built them, so the shared
                    // field is replaced by a copy for the io thread before setting its parameter.
                    mQueryByReqId = mQueryByReqId.forCurrentThread();
                    mQueryByReqId.setParameter(0, reqId);
                    MsgHolderModel msg = mQueryByReqId.unique();
                    if (msg != null) {
                        msg.setSentStatus(sentStatus);
                        mMsgHolderModelDao.update(msg);
                    } else {
                        Log.d(TAG, "can't find msg reqid:" + requestId);
                    }
                }));
    }

    public void updateByReqId(MsgHolderModel msgHolderModel) {
        Observable.just(msgHolderModel)
                .observeOn(Schedulers.io())
                .subscribe(msg -> mMsgHolderModelDao.getSession().runInTx(() -> {
                    mQueryByReqId = mQueryByReqId.forCurrentThread();
                    mQueryByReqId.setParameter(0, msg.getRequestId());
                    MsgHolderModel oldMsg = mQueryByReqId.unique();
                    if (oldMsg != null) {
                        // Only the primary key is taken from the stored row; every other column is
                        // overwritten by the values in msg.
                        msg.setPrimaryId(oldMsg.getPrimaryId());
                        mMsgHolderModelDao.update(msg);
                    } else {
                        Log.d(TAG, "can't find msg reqid:" + msg.getRequestId());
                    }
                }));
    }

    /**
     * The whole list is processed in one transaction, so one message's lookup and write cannot
     * interleave with another write from this handler's transactions.
     */
    public void insertOrUpdateByIdOrReqId(List<MsgHolderModel> list) {
        Observable.just(list)
                .observeOn(Schedulers.io())
                .subscribe(msgHolderModels -> mMsgHolderModelDao.getSession().runInTx(() -> {
                    mQueryById = mQueryById.forCurrentThread();
                    mQueryByReqId = mQueryByReqId.forCurrentThread();
                    MsgHolderModel oldMsg;
                    for (MsgHolderModel msg : msgHolderModels) {
                        // Both users are upserted before their message, so later loads can attach
                        // them.
                        mMsgUserDbHandler.insertOrUpdateSync(msg.getTargetUser());
                        mMsgUserDbHandler.insertOrUpdateSync(msg.getSenderUser());

                        // own messages are matched by request id, others by server id
                        if (msg.getFromMe()) {
                            mQueryByReqId.setParameter(0, msg.getRequestId());
                            oldMsg = mQueryByReqId.unique();
                        } else {
                            mQueryById.setParameter(0, msg.getId().getValue());
                            oldMsg = mQueryById.unique();
                        }

                        // No match means a new row with a fresh key; a match keeps the old key so
                        // update rewrites that row.
                        if (oldMsg == null) {
                            msg.setPrimaryId(null);
                            mMsgHolderModelDao.insert(msg);
                        } else {
                            msg.setPrimaryId(oldMsg.getPrimaryId());
                            mMsgHolderModelDao.update(msg);
                        }
                    }
                }), err -> err.printStackTrace());
    }

    /**
     * Reads every row of the conversation, then deletes them in one transaction; a failure only
     * shows a toast and neither callback method is called.
     */
    public void deleteByTargetIdAndConvType(String targetId, ConversationType targetConvType) {
        mMsgHolderModelDao.queryBuilder()
                .where(MsgHolderModelDao.Properties.TargetId.eq(targetId),
                        MsgHolderModelDao.Properties.TargetConvType.eq(targetConvType.value()))
                .rx()
                .list()
                .flatMap(modelList -> mMsgHolderModelDao.rx().deleteInTx(modelList))
                .observeOn(Schedulers.io())
                .subscribe(aVoid -> {},
                        e -> ToastUtils.showShort(App.getCtx().getString(R.string.error_del_msg)));
    }

    /**
     * Returns null when no row has an Id, for example on an empty table.
     */
    public BigId getLargestIdSync() {
        List<MsgHolderModel> list = mQueryLargestId.forCurrentThread().list();
        if (list != null && list.size() > 0) return list.get(0).getId();
        return null;
    }

    /**
     * id must not be null because getValue is called on it; the result is true only when a row
     * with exactly that Id exists.
     */
    public boolean hasIdSync(BigId id) {
        boolean ret = false;
        Query<MsgHolderModel> query = mQueryHasId.forCurrentThread();
        query.setParameter(0, id.getValue());
        MsgHolderModel msg = query.unique();
        if (msg != null) ret = true;
        Log.d(TAG, "hasId " + id.getValue() + " : " + ret);
        return ret;
    }
}
