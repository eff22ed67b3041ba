/*
 * Shows a paged list of billing entries loaded from the API, with pull-to-refresh and load-more.
 * onCreate sets up the list, its divider, empty view and loading listener, then requests the first
 * page through loadData. Each page is keyed by an id: a negative id asks for the first page and
 * replaces the held list, while any other id is the last shown entry's id and the page is
 * appended. The adapter reads the shared mInfoList field directly, and tapping a row routes that
 * entry's action. Each request's Subscription is handed to the base class's manage.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.BillingListBean;
import com.jalsatro.jalsatro_android.extras.recycler.BottomDividerDecoration;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * 账单列表
 */
public class BillingListActivity extends BaseActivity {

    /**
     * Title and description are set from every loaded page, appended pages included.
     */
    private HeaderView mHeaderView;
    private XRecyclerView mList;
    private BillingListAdapter mAdapter;
    /**
     * Null until the first page arrives, which getItemCount treats as an empty list; replaced on
     * refresh and appended to on load more.
     */
    private List<BillingListBean.ActionsBean> mInfoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_list);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), v -> finish());

        mList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        mList.addItemDecoration(new BottomDividerDecoration(DpUtils.dp2px(0.5f), getResources().getColor(R.color.bgDivider)));
        mAdapter = new BillingListAdapter();
        mList.setAdapter(mAdapter);
        mList.setEmptyView(findViewById(R.id.empty));
        mList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A negative id marks a first-page request.
                loadData(-1);
            }

            @Override
            public void onLoadMore() {
                // Uses the id of the last held entry as the page cursor, e.g. if the last row has
                // id 57 this calls loadData(57).
                loadData(mInfoList.get(mInfoList.size() - 1).id);
            }
        });

        // The initial load is treated like a refresh, so it reads the cache first.
        loadData(-1);
    }

    private void loadData(int id) {
        // For the first page (a negative id), the first request reads only the HTTP cache and
        // accepts any age (max-stale is Integer.MAX_VALUE seconds); a further page, which is
        // appended, skips the cache so that it is appended once. The refresh request goes to the
        // network with the same id.
        Subscription billingList = CacheOb.create(id < 0 ? Api.get().billingList("only-if-cached, max-stale=" + Integer.MAX_VALUE, id) : Observable.empty())
                .refreshWith(Api.get().billingList(Api.NETWORK_VALUE, id))
                .compose(new NetTransformer<>("billing_list", BillingListBean.class))
                .subscribe(new NetSubscriber<>(o -> {
                    BillingListBean bean = o;
                    mHeaderView.setTitle(bean.title, bean.desc);
                    List<BillingListBean.ActionsBean> actions = bean.actions;
                    // Each response callback captures the id of its own request, so a refresh and
                    // a load-more are told apart even if both are in flight.
                    if (id < 0) {
                        mList.refreshComplete();
                        // The response list itself becomes the held list, so later pages are added
                        // into that same list object.
                        mInfoList = actions;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mList.loadMoreComplete();
                        mInfoList.addAll(actions);
                        // The insert starts where the old list ended: with 20 entries held and a
                        // page of 10, size is 30 and rows 20 to 29 are inserted.
                        mAdapter.notifyItemRangeInserted(mInfoList.size() - actions.size(), actions.size());
                    }
                }));
        manage(billingList);
    }

    /**
     * Rows are bound straight from mInfoList, so the list must be changed before the matching
     * notify call.
     */
    class BillingListAdapter extends RecyclerView.Adapter<ListHolder> {
        @Override
        public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_billing_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ListHolder holder, int position) {
            BillingListBean.ActionsBean actionsBean = mInfoList.get(position);
            // The click listener is set again on every bind because holders are recycled across
            // positions.
            holder.itemView.setOnClickListener(v -> Router.handle(holder.itemView.getContext(), UriCreator.fromAction(actionsBean.action), null));
            holder.mTitle.setText(actionsBean.title);
            holder.mDesc.setText(actionsBean.desc);
            holder.mDetail.setText(actionsBean.detail);
            holder.mTime.setText(actionsBean.time);
            holder.mStatus.setText(actionsBean.status);
            holder.mBalance.setText(actionsBean.balance);
            // The detail colour comes from the entry's colour string and is parsed on each bind.
            holder.mDetail.setTextColor(Color.parseColor(actionsBean.detail_color));
        }

        @Override
        public int getItemCount() {
            return mInfoList == null ? 0 : mInfoList.size();
        }
    }

    /**
     * Looks up the six text views once per inflated row so binding does no view lookups.
     */
    class ListHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public TextView mDesc;
        public TextView mDetail;
        public TextView mTime;
        public TextView mStatus;
        public TextView mBalance;

        public ListHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tvTitle);
            mDesc = itemView.findViewById(R.id.tvDesc);
            mDetail = itemView.findViewById(R.id.tvDetail);
            mTime = itemView.findViewById(R.id.tvTime);
            mStatus = itemView.findViewById(R.id.tvStatus);
            mBalance = itemView.findViewById(R.id.tvBalance);
        }
    }
}
