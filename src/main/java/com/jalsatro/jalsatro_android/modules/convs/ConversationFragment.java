/*
 * Shows a list of conversations: the main list, or a sub-list fetched from a url when the
 * launching intent carries a "url" query parameter. Each onStart registers for message and network
 * bus events and calls loadData, which runs a cache path and a network path. The cache path zips
 * the local conversation database with the HTTP-cached list. The network path, on success, cancels
 * the cache path, saves the list through ConvDataHandler and redraws. Long-pressing a chat opens a
 * delete and mute/unmute menu that calls the server with urls carried by the conversation.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.ConvModel;
import com.jalsatro.jalsatro_android.data.netmodels.PopmenuBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvListBean;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoBus;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoEvent;
import com.jalsatro.jalsatro_android.extras.recycler.BottomDividerDecoration;
import com.jalsatro.jalsatro_android.extras.recycler.OnItemClickListener;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseFragment;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.PopContextMenu;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static android.content.ContentValues.TAG;

public class ConversationFragment extends BaseFragment {


    private ConversationAdapter mConversationAdapter;
    private RecyclerView mConversationList;
    private HeaderView mHeaderView;
    private PopContextMenu<ConvBean, ConvContextMenu> mPopContextMenu;
    /**
     * The list currently handed to the adapter, replaced by whichever of the cache or network
     * results arrives.
     */
    private List<ConvBean> mConvDataSet;
    private ConvDataHandler mConvDataHandler = new ConvDataHandler();
    /**
     * Kept as a field so a successful network load can cancel a cache read that is still pending.
     */
    private Subscription localSubscription;
    private Subscription mMsgEventSubscription;
    private Subscription mNetInfoEventSubscription;
    private MenuPopwindow mPopupMenu;
    /**
     * Empty or null selects the main list api; otherwise every list request goes to this url.
     */
    private String mApiUrl;

    /**
     * A tap routes to the conversation's open action; a long press offers the context menu.
     */
    private OnItemClickListener<ConvBean> onConvListItemClickListener = new OnItemClickListener<ConvBean>() {
        @Override
        public void onItemClick(View view, ConvBean convBean) {
            Log.e(TAG,"onItemClick");
            Router.handle(getActivity(), UriCreator.fromAction(convBean.actions.open));
        }

        @Override
        public boolean onItemLongClick(View view, ConvBean convBean) {
            // Only "chat" items get a menu, but every long press returns true, so other items
            // consume it too.
            if (convBean.view_type.equals("chat")) {
                // The menu always offers DELETE plus whichever of MUTE or UNMUTE reverses the
                // current state.
                ConvContextMenu convContextMenuMute=convBean.is_mute?ConvContextMenu.UNMUTE: ConvContextMenu.MUTE;
                mPopContextMenu.show(getActivity().getWindow().getDecorView(), convBean, new ConvContextMenu[]{ConvContextMenu.DELETE, convContextMenuMute});
            }
            return true;
        }
    };

    /**
     * MUTE and UNMUTE share one handler because handleConvMute reads is_mute to decide the
     * direction.
     */
    private PopContextMenu.Callback<ConvBean, ConvContextMenu> mPopContextMenuCallback = (tag, data) -> {
        switch (tag) {
            case MUTE:
            case UNMUTE:
                handleConvMute(data);
                break;
            case DELETE:
                handleConvDelete(data);
                break;
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        Intent intent = getActivity().getIntent();

        // The url comes from the hosting activity's intent data, so it must be read before
        // initView decides whether to build the popup menu.
        if (intent != null && intent.getData() != null) mApiUrl = intent.getData().getQueryParameter("url");

        initView(view);
        return view;
    }

    private void initView(View view) {
        mHeaderView = view.findViewById(R.id.header);
        mConversationList = view.findViewById(R.id.conversations_list);
        mConversationAdapter = new ConversationAdapter(onConvListItemClickListener);
        mConversationList.setLayoutManager(new LinearLayoutManager(getContext()));
        mConversationList.addItemDecoration(
                new BottomDividerDecoration(DpUtils.dp2px(0.5f),
                        getResources().getColor(R.color.bgDivider)));
        mConversationList.setAdapter(mConversationAdapter);

        mPopContextMenu = new PopContextMenu<>(getActivity(), ConvContextMenu.values(), mPopContextMenuCallback);
        // A folder's list (opened with a url) leaves the header's right to its mark-all-read.
        if (TextUtils.isEmpty(mApiUrl)) initPopMenu();
    }

    private void initPopMenu() {
        mPopupMenu = new MenuPopwindow(getActivity());
        // Emits the cached menu first, then the network refresh; each emission resets the items
        // and the header's right button, which opens the menu 100dp to the left of the button.
        Subscription s = CacheOb.create(Api.get().popMenu("only-if-cached, max-stale=" + Integer.MAX_VALUE))
                .refreshWith(Api.get().popMenu(Api.NETWORK_VALUE))
                .compose(new NetTransformer<List<PopmenuBean>>("menu", new TypeToken<List<PopmenuBean>>() {
                }.getType()))
                .subscribe(new NetSubscriber<>(o -> {
                    mPopupMenu.setMenuItems(o);
                    mHeaderView.setRight(R.drawable.quick_cross_btn, (view) -> mPopupMenu.showAsDropDown(view, -DpUtils.dp2px(100), 0));
                }));

        manage(s);
    }


    /**
     * The flag is flipped and the row redrawn before the request is sent, and this method does not
     * wait for the server's reply.
     */
    private void handleConvMute(ConvBean conv) {
        final boolean alreadyMute = conv.is_mute;
        // A muted conversation uses its unmute url, an unmuted one its mute url.
        String actionUrl = alreadyMute ? conv.actions.unmute : conv.actions.mute;
        conv.is_mute = !alreadyMute;
        mConversationAdapter.update(conv);
        Api.get().get(Api.NETWORK_VALUE, actionUrl)
                .compose(new NetTransformer<>())
                .subscribe(new NetSubscriber<>());
    }

    /**
     * Unlike mute, delete changes nothing locally until the server call succeeds, then removes the
     * conversation from local storage and reloads from the network only.
     */
    private void handleConvDelete(ConvBean conv) {
        Api.get().get(Api.NETWORK_VALUE, conv.actions.delete)
                .compose(new NetTransformer<>(JsonObject.class))
                .subscribe(new NetSubscriber<>(o -> {
                    mConvDataHandler.deleteConv(conv);
                    loadData(false);
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEvent();
        // true so cached data can appear before the network reply.
        loadData(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bus events are received only between onStart and onStop.
        unregisterEvent();
    }

    /**
     * With loadLocalCache false, only the network path runs; delete, mark-all-read and new-message
     * events reload this way.
     */
    private void loadData(boolean loadLocalCache) {
        //先进行本地缓存数据读取
        if (loadLocalCache) {
            Observable<List<ConvModel>> convDbOb = App.daoSession.getConvModelDao().queryBuilder().rx().list();
            // The Cache-Control value asks the HTTP layer for any stored response regardless of
            // age, without going to the network; the url case parses the raw body into a
            // ConvListBean with gson.
            Observable<ConvListBean> convListOb = TextUtils.isEmpty(mApiUrl) ? Api.get().getConvList("only-if-cached, max-stale=" + Integer.MAX_VALUE) :
                    Api.get().get("only-if-cached, max-stale=" + Integer.MAX_VALUE, mApiUrl)
                            .map((response -> App.gson.fromJson(response.body(), ConvListBean.class)));

            // zip waits for both sources. Each server conversation whose peer id and type match a
            // database row takes that row's time, as a duration to now, and its unread count. For
            // example, server conv peer "42", type "chat" with a row id "42", unread 3, shows 3
            // whatever the server sent. With no match the server values stay; with several matches
            // the last wins.
            localSubscription = Observable.zip(convDbOb, convListOb, (List<ConvModel> old, ConvListBean newBean) -> {
                for (ConvBean conv : newBean.convs) {
                    String newConvType = conv.conv_type;
                    String newConvId = conv.peer.id;
                    for (ConvModel oldConv : old) {
                        if (oldConv.getId().equals(newConvId) && oldConv.getConversationType().toString().equals(newConvType)) {
                            conv.time = BxUtils.durationToNow(oldConv.getTime());
                            conv.unread_count = oldConv.getUnReadCount();
                        }
                    }
                }
                return newBean;
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Results without ok are dropped and errors only printed, so the cache
                        // path never shows the network warning.
                        if (o.ok) {
                            mConvDataSet = o.convs;
                            setupViews(o);
                        }
                    }, t -> t.printStackTrace());
            manage(localSubscription);
        }

        //进行后台数据Api请求
        Observable<ConvListBean> netConvList = TextUtils.isEmpty(mApiUrl) ? Api.get().getConvList(Api.NETWORK_VALUE) :
                Api.get().get(Api.NETWORK_VALUE, mApiUrl)
                        .map((response -> App.gson.fromJson(response.body(), ConvListBean.class)));

        Subscription subscription = netConvList.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    if (o.ok) {
                        // Cancelling stops a still-pending cache read from replacing this newer
                        // list; if the cache already emitted, this result simply overwrites it.
                        if (localSubscription != null && !localSubscription.isUnsubscribed()) localSubscription.unsubscribe();
                        // The list returned by saveConv, not o.convs directly, becomes the
                        // displayed set.
                        mConvDataSet = mConvDataHandler.saveConv(o.convs);
                        setupViews(o);
                        handleConvListNetError(false);
                    } else {
                         // A reply without ok and a thrown error both show the same warning.
                         handleConvListNetError(true);
                    }
                }, (Throwable t) -> {
                    t.printStackTrace();
                    handleConvListNetError(true);

                });
        manage(subscription);
    }

    /**
     * The header changes only when the response carries a non-empty title. Back then finishes the
     * activity, and the right button posts header.action and reloads from the network once it
     * succeeds.
     */
    private void setupViews(ConvListBean data) {
        mConversationAdapter.setConversations(mConvDataSet);
        Log.e(TAG,"setupViews");
        if (data.header != null&&!TextUtils.isEmpty(data.header.title)) {
            mHeaderView.setLeft(getString(R.string.back), (view -> getActivity().finish()));
            mHeaderView.setTitle(data.header.title, data.header.subtitle);
            mHeaderView.setRight(getString(R.string.set_all_read), (view -> {
                Api.get().get(Api.NETWORK_VALUE, data.header.action)
                        .compose(new NetTransformer<>(JsonObject.class))
                        .subscribe(new NetSubscriber<>(o -> loadData(false)));
            }));
        }
    }

    private void handleConvListNetError(boolean isNetError) {

        Log.e(TAG,"network err");
        // Called with false after each good load and true on failure; the list then scrolls to its
        // first row.
        mConversationAdapter.warningState(isNetError, getString(R.string.error_conv_neterr));
        mConversationList.scrollToPosition(0);
    }

    private void handleMsgEvent(MsgEvent obj) {
        switch (obj.getWhat()) {
            // Only NEW_MSG_COMING reloads, and without the cache path; other event kinds are
            // ignored.
            case MsgEvent.NEW_MSG_COMING:
                loadData(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when it closes an open context menu; otherwise it is left to the
        // host.
        boolean interrupt = false;
        if (mPopContextMenu != null && mPopContextMenu.isShowing()) {
            mPopContextMenu.dismiss();
            interrupt = true;
        }
        return interrupt;
    }

    @Override
    protected String getPageName() {
        return "ConversationFragment";
    }

    private void handleNetInfoEvent(NetInfoEvent obj) {
        // The warning clears only if the event has network info and the app-wide network info
        // reports a connection; any other case shows it.
        if (obj.hasNetworkInfo() && App.networkInfo != null && App.networkInfo.isConnected()) {
            handleConvListNetError(false);
        } else {
            handleConvListNetError(true);
        }
    }

    private void registerEvent() {
        // Both bus streams are observed on the main thread because their handlers touch views.
        mMsgEventSubscription = MsgBus.getInstance().toObserverable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> handleMsgEvent(o), t -> t.printStackTrace());

        mNetInfoEventSubscription = NetInfoBus.getInstance().toObserverable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> handleNetInfoEvent(o), t -> t.printStackTrace());

    }

    private void unregisterEvent() {
        // Fields are nulled after unsubscribing, so the next onStart registers fresh
        // subscriptions.
        if (mMsgEventSubscription != null && !mMsgEventSubscription.isUnsubscribed()) {
            mMsgEventSubscription.unsubscribe();
            mMsgEventSubscription = null;
        }
        if (mNetInfoEventSubscription != null && !mNetInfoEventSubscription.isUnsubscribed()) {
            mNetInfoEventSubscription.unsubscribe();
            mNetInfoEventSubscription = null;
        }
    }
}
