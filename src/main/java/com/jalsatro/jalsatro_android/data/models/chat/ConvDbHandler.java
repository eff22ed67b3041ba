/*
 * Persists conversation rows through greenDAO. Batches are inserted or updated by their BigId id
 * on an IO thread, the last-deleted message id is looked up synchronously by target and
 * conversation type, and deleting a conversation also asks the message-holder handler to remove
 * its messages. The two reusable queries are built once with null placeholders and rebound with
 * forCurrentThread before each use, because a greenDAO Query may only be used on the thread it
 * belongs to. The callback given to the message-holder handler has empty methods, so its results
 * are not acted on here.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.data.dao.ConvModelDao;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.global.App;

import java.util.List;

import org.greenrobot.greendao.query.Query;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ConvDbHandler {

    private static final String TAG = ConvDbHandler.class.getSimpleName();

    private ConvModelDao mConvModelDao = App.daoSession.getConvModelDao();
    private Query<ConvModel> mQueryById = mConvModelDao.queryBuilder()
            .where(ConvModelDao.Properties.Id.eq(null))
            .build();
    private Query<ConvModel> mQueryByTargetIdAndConvType = mConvModelDao.queryBuilder()
            .where(ConvModelDao.Properties.TargetId.eq(null), ConvModelDao.Properties.ConversationType.eq(null))
            .build();

    private MsgUserDbHandler mMsgUserDbHandler = new MsgUserDbHandler();
    private final MsgHolderDbHandler.Callback msgHolderCallback = new MsgHolderDbHandler.Callback() {
        @Override
        public void onSucc(int event, List<MsgHolderModel> list, LoadParams loadParams) {
        }

        @Override
        public void onFailed(Throwable err) {
        }
    };
    private MsgHolderDbHandler mMsgHolderDbHandler = new MsgHolderDbHandler(msgHolderCallback);

    public ConvDbHandler() {
    }

    public void insertOrUpdateById(List<ConvModel> convModelList) {
        Observable.just(convModelList)
                .observeOn(Schedulers.io())
                .subscribe(list -> {
                    // Insert conversations not stored yet, update those already stored with the same id
                    mConvModelDao.getSession().runInTx(() -> {
                        // Rebinds the query to the IO thread running this transaction. The field
                        // is overwritten, so every later user must rebind it for its own thread
                        // before setting parameters.
                        mQueryById = mQueryById.forCurrentThread();
                        ConvModel cachedItem;
                        for (ConvModel convModel : list) {
                            // Items with a null id are skipped entirely, neither inserted nor
                            // updated.
                            if (convModel.getId() != null) {
                                mQueryById.setParameter(0, convModel.getId().getValue());
                                // greenDAO's unique returns null when no row matches and throws if
                                // more than one does, so each id is expected to be stored at most
                                // once.
                                cachedItem = mQueryById.unique();
                                if (cachedItem == null) {
                                    // Clearing the local key lets the database assign a fresh one,
                                    // so a key already set on the incoming object cannot collide
                                    // with an existing row.
                                    convModel.setPrimaryId(null);
                                    mConvModelDao.insert(convModel);
                                } else {
                                    // update matches on the primary key, not on id, so copying the
                                    // stored row's key makes this overwrite that row.
                                    convModel.setPrimaryId(cachedItem.getPrimaryId());
                                    mConvModelDao.update(convModel);
                                }
                            }
                        }
                    });
                }, err -> err.printStackTrace());
    }

    /**
     * Runs on the caller's thread. Returns the stored row's lastDeletedMsgId, or BigId(0L) when no
     * row matches, for example for a target never stored. A stored row whose lastDeletedMsgId is
     * null returns null, not 0.
     */
    public BigId queryLastDeletedIdByTargetIdAndConvTypeSync(String targetId, ConversationType conversationType) {
        mQueryByTargetIdAndConvType = mQueryByTargetIdAndConvType.forCurrentThread();
        mQueryByTargetIdAndConvType.setParameter(0, targetId);
        mQueryByTargetIdAndConvType.setParameter(1, conversationType.value());
        ConvModel cachedItem = mQueryByTargetIdAndConvType.unique();
        return cachedItem != null ? cachedItem.getLastDeletedMsgId() : new BigId(0L);
    }

    /**
     * Asks the holder handler to delete the conversation's messages before starting the
     * conversation query. Matching conversation rows are then listed and removed in one deleteInTx
     * through greenDAO's rx API. Completion is not reported to the caller, and errors are only
     * printed.
     */
    public void deleteByTargetIdAndConvType(String targetId, ConversationType conversationType) {
        mMsgHolderDbHandler.deleteByTargetIdAndConvType(targetId, conversationType);
        mConvModelDao.queryBuilder().where(ConvModelDao.Properties.TargetId.eq(targetId),
                ConvModelDao.Properties.ConversationType.eq(conversationType.value())).rx().list()
                .flatMap((list) -> mConvModelDao.rx().deleteInTx(list))
                .subscribe((res) -> {
                }, err -> err.printStackTrace());
    }
}
