/*
 * Shows one conversation's messages in a RecyclerView, kept in mMsgs oldest first, with an
 * optional loading row at view position 0 while older messages are fetched. Batches, sending
 * updates and paging replies come in as MsgEvents on the main thread and go through
 * handleMsgEvent, which merges them into mMsgs and sends the matching notify calls. Requests go
 * out on MsgLoadBus: LOAD_INIT from onCreate, LOAD_OLD when a scroll nears the top, and LOAD_NEW
 * on a new message signal. onCreate must run before events are handled, and onDestroy ends the
 * subscription and the scroll listener.
 */
package com.jalsatro.jalsatro_android.modules.chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadEvent;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.extras.recycler.ViewHolderFactory;
import com.jalsatro.jalsatro_android.modules.chat.holders.BaseMsgHolder;
import com.jalsatro.jalsatro_android.modules.chat.holders.NotSupportTypeHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatAdapter extends RecyclerView.Adapter<BaseMsgHolder> {

    private static final String TAG = "ChatAdapter";

    /**
     * View type of the loading row; it is looked up in mViewHolderFactories like any other type,
     * and a NotSupportTypeHolder is used if no factory is registered for it.
     */
    public static final int VIEW_TYPE_LOADING_OLD = 10000;

    private List<MsgHolderModel> mMsgs = new ArrayList<>();

    private RecyclerView mChatList;
    private String mTargetId;
    private ConversationType mConversationType;
    private LinearLayoutManager mChatListLayoutManager;

    private Subscription mMsgEventSubscription;

    /**
     * True while the loading row is shown at view position 0, which shifts every message one view
     * position down; the two position helpers use this flag.
     */
    private boolean isLoading = false;
    /**
     * Cleared when an old page comes back empty, on MSG_NO_MORE_OLD, or when the old-id search
     * fails; once false, scrolling no longer starts old loads.
     */
    private boolean hasMoreMsg = true;

    /**
     * Keyed by the value getItemViewType returns, so a content type needs one factory under its
     * value and another under value + 1 for messages from me.
     */
    private SparseArray<ViewHolderFactory<BaseMsgHolder>> mViewHolderFactories = new SparseArray<>();
    private OnItemClickListener<MsgHolderModel> mItemClickListener;

    public ChatAdapter(RecyclerView chatList,
                       LinearLayoutManager layoutManager,
                       String targetId,
                       ConversationType conversationType,
                       OnItemClickListener<MsgHolderModel> onItemClickNormalListener) {
        mChatList = chatList;
        mTargetId = targetId;
        mConversationType = conversationType;
        mChatListLayoutManager = layoutManager;
        mItemClickListener = onItemClickNormalListener;

        // The listener stays attached until onDestroy removes it.
        mChatList.addOnScrollListener(mChatListOnScrollListener);
    }

    /**
     * @param msg
     * @return >=0 在适配器中
     */
    private int findMsgInAdapter(MsgHolderModel msg) {
        int msgCount = mMsgs.size();
        for (int i = 0; i < msgCount; i++) {
            MsgHolderModel msgHolderModel = mMsgs.get(i);
            if (msg.getFromMe()) {
                if (msg.getRequestId().equals(msgHolderModel.getRequestId()))
                    return i;
            } else if (msg.getId() != null && msg.getId().equals(msgHolderModel.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Merges a batch into the list: known messages are replaced in place and unknown ones go
     * through doMsgInsert, at the front when old is true and at the end otherwise. The inserted
     * count includes timestamp rows, so the range notify covers every new row.
     */
    public void addMsgList(List<MsgHolderModel> msgs, boolean old) {
        if (msgs != null && msgs.size() >= 1) {
            int itemInserted = 0;
            for (int i = 0, count = msgs.size(); i < count; i++) {
                MsgHolderModel msg = msgs.get(i);
                int index = findMsgInAdapter(msg);
                if (index < 0) {
                    itemInserted += doMsgInsert(msg, old);
                } else {
                    mMsgs.set(index, msg);
                    // Old rows inserted so far at the front are not notified yet, so the change is
                    // given at the row's position before them.
                    notifyItemChanged(getViewPositionOfData(old ? index - itemInserted : index));
                }
            }
            if (old) {
                // For old batches the loading row is still present here (setLoading(false) runs
                // after this call), so the range starts at view position 1.
                notifyItemRangeInserted(getViewPositionOfData(0), itemInserted);
            } else {
                // With no loading row, 20 rows including 3 new ones give a range starting at view
                // position 17.
                notifyItemRangeInserted(getItemCount() - itemInserted, itemInserted);
                int lastCompletelyVisibleItemPosition = mChatListLayoutManager.findLastCompletelyVisibleItemPosition();
                // Auto-scroll only when the user is already near the bottom. With 20 messages before
                // the batch, the last fully visible position must be 18 or higher.
                if (lastCompletelyVisibleItemPosition > mMsgs.size() - itemInserted - 3) {
                    mChatListLayoutManager.scrollToPositionWithOffset(getItemCount() - 1, 0);
                }
            }
        } else if (old) {
            // 服务端没有更多老消息
            hasMoreMsg = false;
        }
    }

    /**
     * Returns how many rows were added: 2 when a timestamp row went in, else 1. A gap over 600,000
     * ms to the neighbour adds one; on an empty list no timestamp is added.
     */
    private int doMsgInsert(MsgHolderModel msg, boolean oldMsg) {
        int size = mMsgs.size();
        if (size > 0) {
            MsgHolderModel msgRelative = oldMsg ? mMsgs.get(0) : mMsgs.get(size - 1);
            if (Math.abs(msg.getCreatedAt() - msgRelative.getCreatedAt()) > 10 * 60 * 1000) {
                // 消息时间距离大于10分钟，插入时间
                if (oldMsg) {
                    // The timestamp carries the neighbour's time, sitting between the older
                    // message and the row it preceded: a 12:10 message before a 12:30 first row
                    // gives [12:10 message, 12:30 timestamp, 12:30 row].
                    MsgHolderModel msgTimestamp = MsgHolderModel.newTimestampMsg(msgRelative.getTargetConvType(), msgRelative.getTargetId(), msgRelative.getCreatedAt());
                    mMsgs.add(0, msgTimestamp);
                    mMsgs.add(0, msg);
                    return 2;
                } else {
                    // For newer messages the timestamp carries the new message's own time and goes
                    // right before it.
                    MsgHolderModel msgTimestamp = MsgHolderModel.newTimestampMsg(msg.getTargetConvType(), msg.getTargetId(), msg.getCreatedAt());
                    mMsgs.add(msgTimestamp);
                    mMsgs.add(msg);
                    return 2;
                }

            }
        }
        if (oldMsg) {
            mMsgs.add(0, msg);
        } else {
            mMsgs.add(msg);
        }
        return 1;
    }

    public void registerMessageViewHolderFactory(int type, @NonNull ViewHolderFactory<BaseMsgHolder> factory) {
        mViewHolderFactories.put(type, factory);
    }

    @Override
    public BaseMsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderFactory<BaseMsgHolder> holderFactory = mViewHolderFactories.get(viewType);
        if (holderFactory == null)
            return new NotSupportTypeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_chat_not_support_type, parent, false));
        return holderFactory.create(parent);
    }

    @Override
    public void onBindViewHolder(BaseMsgHolder holder, int position) {
        // The loading row binds a null model; other view positions are shifted back by one while
        // loading.
        MsgHolderModel msg = null;
        if (!isLoading)
            msg = mMsgs.get(position);
        else if (position != 0)
            msg = mMsgs.get(position - 1);
        holder.bind(msg);
        holder.bindGlobalListener(msg, mItemClickListener);
    }

    @Override
    public long getItemId(int position) {
        // Returns the data index, so the loading row's id is -1.
        return getDataPositionOfView(position);
    }

    @Override
    public int getItemCount() {
        return isLoading ? mMsgs.size() + 1 : mMsgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        int value;
        if (isLoading && position == 0)
            value = VIEW_TYPE_LOADING_OLD;
        else {
            // The content type value is the base type; messages from me use the next number up, so
            // both sides of a content type get separate holders.
            MsgHolderModel msgHolderModel = mMsgs.get(getDataPositionOfView(position));
            value = msgHolderModel.getContentType().value();
            if (msgHolderModel.getFromMe())
                value++;
        }
        return value;
    }

    private void handleMsgEvent(MsgEvent msgEvent) {
        LoadParams loadParams = msgEvent.getLoadParams();
        switch (msgEvent.getWhat()) {
            // Batches for other conversations are ignored, but the loading row is cleared in every
            // case.
            case MsgEvent.MSG_LIST_COMING:
                if (mTargetId.equals(loadParams.targetId) && mConversationType == loadParams.conversationType) {
                    addMsgList(msgEvent.getMsgHolderList(), false);
                }
                setLoading(false);
                break;
            case MsgEvent.MSG_OLD_LIST_COMING:
                if (mTargetId.equals(loadParams.targetId) && mConversationType == loadParams.conversationType) {
                    addMsgList(msgEvent.getMsgHolderList(), true);
                }
                setLoading(false);
                break;
            case MsgEvent.MSG_SENDING: {
                if (mTargetId.equals(loadParams.targetId) && mConversationType == loadParams.conversationType) {
                    MsgHolderModel msg = msgEvent.getMsgHolder();
                    // A message being sent is always appended and scrolled to, whatever the
                    // current scroll position.
                    int size = doMsgInsert(msg, false);
                    notifyItemRangeInserted(getItemCount() - size, size);
                    mChatListLayoutManager.scrollToPositionWithOffset(getItemCount() - 1, 0);
                }
            }
            break;
            case MsgEvent.MSG_SENT:
            // Sent and failed updates replace the sending copy found by request id; no
            // conversation check is made, so only a match in this list has any effect.
            case MsgEvent.MSG_SENT_FAILED: {
                MsgHolderModel msg = msgEvent.getMsgHolder();
                int msgIndex = findMsgInAdapter(msg);
                if (msgIndex > -1) {
                    mMsgs.set(msgIndex, msg);
                    notifyItemChanged(getViewPositionOfData(msgIndex));
                }
            }
            break;
            case MsgEvent.MSG_NO_MORE_OLD:
                hasMoreMsg = false;
                setLoading(false);
                // add timestamp
                Log.d(TAG, "MSG_NO_MORE_OLD ");
                // Adds a leading timestamp for the oldest message unless the list already starts
                // with one, so the top of a finished history always shows a time.
                if (mMsgs.size() > 0 && ContentType.TIMESTAMP != mMsgs.get(0).getContentType()) {
                    Log.d(TAG, "MSG_NO_MORE_OLD   add timestamp");
                    mMsgs.add(0, MsgHolderModel.newTimestampMsg(mConversationType, mTargetId, mMsgs.get(0).getCreatedAt().longValue()));
                    notifyItemInserted(getViewPositionOfData(0));
                }
                break;
            case MsgEvent.NEW_MSG_COMING:
                if (mTargetId.equals(loadParams.targetId) && mConversationType == loadParams.conversationType) {
                    // Only a LOAD_NEW request is posted here; the list changes only when a batch
                    // arrives later.
                    MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_NEW, loadParams));
                }
                break;
        }
    }

    private void notifyIfReachingTopOfList() {
        // Fires when view position 0 or 1 is fully visible. setLoading is posted to the view
        // because it calls notify methods, which RecyclerView does not allow inside a scroll
        // callback.
        if (hasMoreMsg && !isLoading && mChatListLayoutManager.findFirstCompletelyVisibleItemPosition() < 2) {
            mChatList.post(() -> setLoading(true));
        }
    }

    private void performOldMsgLoading() {
        // The lowest message id is searched for on the io scheduler, in a copy of the list taken on
        // the main thread, which goes on changing it. prevId comes from the same message. If no
        // message has an id, the max value and 0 are sent.
        List<MsgHolderModel> msgs = new ArrayList<>(mMsgs);
        Observable<BigId> minMsgObservable = Observable.just(BigId.getMaxValue()).observeOn(Schedulers.io());
        minMsgObservable.subscribe(maxId -> {
            BigId minMsgId = BigId.getMaxValue();
            BigId prevId = new BigId(0L);
            for (int i = 0, count = msgs.size(); i < count; i++) {
                if (msgs.get(i).getId() != null && msgs.get(i).getId().compareTo(minMsgId) < 0) {
                    minMsgId = msgs.get(i).getId();
                    prevId = msgs.get(i).getPrevId();
                }
            }
            Log.d(TAG, "load old with id:" + minMsgId + "  prevId:" + prevId);
            MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_OLD, new LoadParams(mTargetId, mConversationType, minMsgId, prevId)));

        }, throwable -> {
            // The error path runs off the main thread, so the loading row is cleared through a
            // post to the view.
            throwable.printStackTrace();
            hasMoreMsg = false;
            mChatList.post(() -> setLoading(false));
        });
    }

    /**
     * Same-value calls do nothing, so repeated triggers start only one old load. Turning loading
     * on inserts the row and starts the old-id search; turning it off removes the row.
     */
    public void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            if (isLoading) {
                notifyItemInserted(0);
                performOldMsgLoading();
            } else {
                notifyItemRemoved(0);
            }
        }
    }

    /**
     * While loading, view position 1 maps to data index 0 and view position 0 maps to -1.
     */
    private int getDataPositionOfView(int viewPosition) {
        return isLoading ? viewPosition - 1 : viewPosition;
    }

    private int getViewPositionOfData(int dataPosition) {
        return isLoading ? dataPosition + 1 : dataPosition;
    }

    public void onCreate() {
        // The subscription is set up before the initial load request is posted, so a reply to that
        // request finds a handler in place.
        registerMsgEvent();
        MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_INIT, new LoadParams(mTargetId, mConversationType)));
    }

    public void onDestroy() {
        unregisterMsgEvent();
        // After this, scrolling no longer starts old loads.
        mChatList.removeOnScrollListener(mChatListOnScrollListener);
    }

    private RecyclerView.OnScrollListener mChatListOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            notifyIfReachingTopOfList();
        }
    };

    private void registerMsgEvent() {
        // Events are moved to the main thread, where mMsgs is changed and the notify calls are
        // made.
        mMsgEventSubscription = MsgBus.getInstance().toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgEvent -> {
                    handleMsgEvent(msgEvent);
                }, throwable -> throwable.printStackTrace());
    }

    private void unregisterMsgEvent() {
        // The null check allows onDestroy to run without a prior onCreate, and clearing the field
        // makes a second call do nothing.
        if (mMsgEventSubscription != null && !mMsgEventSubscription.isUnsubscribed()) {
            mMsgEventSubscription.unsubscribe();
            mMsgEventSubscription = null;
        }
    }
}
