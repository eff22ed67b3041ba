/*
 * Loads chat messages for one conversation from the local database and the network, and announces
 * the results on MsgBus. The constructor subscribes to MsgLoadBus, and each MsgLoadEvent is
 * handled on an io thread. LOAD_INIT reads up to 10 stored messages, posts them, then asks the
 * network for anything after the largest id found. LOAD_NEW asks the network for messages after
 * the largest stored id. LOAD_OLD pages backward from the database when prevId is stored,
 * otherwise from the network. The same LoadParams instance is mutated (msgId) and passed along, so
 * it carries state from one step to the next.
 */
package com.jalsatro.jalsatro_android.global.message;

import android.util.Log;

import com.jalsatro.jalsatro_android.data.models.chat.ConvDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderDbHandler;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgHolderBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgListBean;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadEvent;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.utils.ParserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MsgDataLoader {

    private static final String TAG = "MsgDataLoader";

    private MsgHolderDbHandler mMsgHolderDbHandler;
    private ConvDbHandler mConvDbHandler;

    /**
     * Receives database results: EVENT_DB_INIT answers loadInit, and EVENT_DB_LOAD_OLD answers the
     * database branch of loadOldMsgWithId.
     */
    private final MsgHolderDbHandler.Callback mMsgHolderDbHandlerListener = new MsgHolderDbHandler.Callback() {
        @Override
        public void onSucc(int event, List<MsgHolderModel> msgs, LoadParams loadParams) {
            switch (event) {
                case MsgHolderDbHandler.EVENT_DB_INIT:
                    if (msgs != null && msgs.size() > 0) {
                        // keep the largest id so the following network load only fetches newer messages
                        for(int i = msgs.size() - 1; i >= 0; i--) {
                            MsgHolderModel m = msgs.get(i);
                            // Only ids greater than the current msgId replace it, so msgId ends as
                            // the maximum of its starting value and every non-null stored id.
                            if (m.getId() != null && m.getId().compareTo(loadParams.msgId) > 0) {
                                loadParams.msgId = m.getId();
                            }
                        }
                        MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_LIST_COMING, msgs, loadParams));
                    }
                    // Runs even when the database returned nothing, so an empty conversation still
                    // triggers a network load with msgId unchanged.
                    loadNewMsgWithId(loadParams);
                    break;
                case MsgHolderDbHandler.EVENT_DB_LOAD_OLD:
                    MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_OLD_LIST_COMING, msgs, loadParams));
                    break;
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            // A database failure is reported as MSG_NO_MORE_OLD, whether it came from the initial
            // load or from an old-page load.
            throwable.printStackTrace();
            MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_NO_MORE_OLD));
        }
    };

    public MsgDataLoader() {
        registerMsgLoadEvent();
        mMsgHolderDbHandler = new MsgHolderDbHandler(mMsgHolderDbHandlerListener);
        mConvDbHandler = new ConvDbHandler();
    }

    private void registerMsgLoadEvent() {
        // The returned subscription is not kept, so this loader stays subscribed to the bus.
        // Handling happens on an io thread, which lets the Sync database calls below block.
        MsgLoadBus.getInstance().toObserverable()
                .observeOn(Schedulers.io())
                .subscribe(msgLoadEvent -> handleMsgLoadEvent(msgLoadEvent),
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    private void handleMsgLoadEvent(MsgLoadEvent msgLoadEvent) {
        LoadParams loadParams = msgLoadEvent.getLoadParams();
        switch (msgLoadEvent.getWhat()) {
            case MsgLoadEvent.LOAD_NEW:
                // Whatever msgId the sender set is overwritten with the largest stored id, so only
                // messages newer than the local copy are requested.
                loadParams.msgId = mMsgHolderDbHandler.getLargestIdSync();
                loadNewMsgWithId(loadParams);
                break;
            case MsgLoadEvent.LOAD_OLD:
                loadOldMsgWithId(loadParams);
                break;
            case MsgLoadEvent.LOAD_INIT:
                loadInit(loadParams);
                break;
        }
    }

    public void loadInit(LoadParams loadParams) {
        Log.d(TAG, "loadInit:  target:" + loadParams.targetId + "  ConversationType:" + loadParams.conversationType.toString());
        // Returns immediately; the 10 stored messages arrive later through the callback as
        // EVENT_DB_INIT.
        mMsgHolderDbHandler.loadByTargetIdAndConvType(loadParams.targetId, loadParams.conversationType, 10);
    }

    private void loadNewMsgWithId(LoadParams loadParams) {
        // The API call happens on an io thread. Failures are only logged, and no event is posted
        // for a failed new-message load.
        Observable.just(loadParams)
                .flatMap(params -> Api.get().
                        getNewMsgList(loadParams.targetId, loadParams.conversationType, loadParams.msgId))
                .subscribeOn(Schedulers.io())
                .subscribe(msgListBean -> handleMsgListBeanLoaded(msgListBean, loadParams, true),
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    private void loadOldMsgWithId(LoadParams loadParams) {
        Log.d(TAG, "### loadOldMsgWithId  prevId:" + loadParams.prevId + " forceNet:" + loadParams.forceNet);
        if (loadParams.forceNet) {
            loadOldFromNet(loadParams);
        } else {
            Observable.just(loadParams)
                    .map(params -> mMsgHolderDbHandler.hasIdSync(params.prevId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(hasId -> {
                                if (hasId && !loadParams.forceNet) {
                                    // Reads a page of up to 20 older messages bounded by msgId and
                                    // prevId; the result arrives through the callback as
                                    // EVENT_DB_LOAD_OLD.
                                    mMsgHolderDbHandler.loadOldByTargetIdAndConvTypeAndId(loadParams.targetId, loadParams.conversationType, loadParams.msgId, loadParams.prevId, 20);
                                } else {
                                    loadOldFromNet(loadParams);
                                }
                            },
                            throwable -> {
                                throwable.printStackTrace();
                                MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_NO_MORE_OLD));
                            }
                    );
        }

    }

    private void loadOldFromNet(LoadParams loadParams) {
        // The network page of older messages is keyed by msgId, not prevId.
        Api.get().
                getOldMsgList(loadParams.targetId, loadParams.conversationType, loadParams.msgId)
                .subscribeOn(Schedulers.io())
                .subscribe(msgListBean -> handleMsgListBeanLoaded(msgListBean, loadParams, false),
                        throwable -> {
                            throwable.printStackTrace();
                            MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_NO_MORE_OLD));
                        }
                );
    }

    private void handleMsgListBeanLoaded(MsgListBean msgListBean, LoadParams loadParams, boolean loadNew) {
        // A null list posts nothing at all, not even MSG_NO_MORE_OLD for an old load.
        if (msgListBean.msgs != null) {
            if (loadNew) {
                // Only new-message lists are reversed before conversion; old-message lists keep
                // the server's order.
                Collections.reverse(msgListBean.msgs);
            }
            if (msgListBean.msgs.size() > 0) {
                List<MsgHolderModel> msgs = new ArrayList<>();
                for (MsgHolderBean msgHolderBean : msgListBean.msgs) {
                    MsgHolderModel msg = ParserUtil.msgHolder(msgHolderBean);
                    msgs.add(msg);
                }
                // The messages are stored before the event is posted, so a later getLargestIdSync
                // already sees them.
                mMsgHolderDbHandler.insertOrUpdateByIdOrReqId(msgs);
                MsgEvent event = loadNew ? new MsgEvent(MsgEvent.MSG_LIST_COMING, msgs, loadParams) :
                        new MsgEvent(MsgEvent.MSG_OLD_LIST_COMING, msgs, loadParams);

                MsgBus.getInstance().post(event);
            } else {
                // An empty new-message list posts nothing, while an empty old-message list signals
                // that history is exhausted.
                if (!loadNew) {
                    MsgBus.getInstance().post(new MsgEvent(MsgEvent.MSG_NO_MORE_OLD));
                }
            }
        }
    }
}
