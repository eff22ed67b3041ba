/*
 * Builds the discover screen from a DiscoverNetBean: a banner image on top, then one RecyclerView
 * section per data group. onCreateView subscribes to a cached-then-network request for the
 * discover data. Each delivered response is stored in mInfo, and setupViews then rebuilds the
 * whole layout from it. Every group's items are copied into AdapterDataModel objects. Its type
 * string decides whether they go to DiscoverListAdapter as rows or to DiscoverGridAdapter as a
 * three-column grid.
 */
package com.jalsatro.jalsatro_android.modules.discover;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.DiscoverNetBean;
import com.jalsatro.jalsatro_android.extras.recycler.BottomDividerDecoration;
import com.jalsatro.jalsatro_android.extras.recycler.GridDividerDecoration;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseFragment;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class DiscoverFragment extends BaseFragment {

    /**
     * Vertical container that setupViews clears and refills with the banner and one RecyclerView
     * per section.
     */
    private LinearLayout mList;
    /**
     * Latest response received; click handlers read it when clicked, so they follow the most
     * recent data.
     */
    private DiscoverNetBean mInfo;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_discover, container, false);

        mList = view.findViewById(R.id.list);

        // Show the cached response first, then refresh from the network
        final Subscription subscription = CacheOb.create(Api.get().getDiscover("only-if-cached, max-stale=" + Integer.MAX_VALUE))
                .refreshWith(Api.get().getDiscover(Api.NETWORK_VALUE))
                .compose(new NetTransformer<>("discover", DiscoverNetBean.class))
                .subscribe(new NetSubscriber<>(discoverNetBean -> {
                    // This callback can run more than once, once for the cached response and again
                    // for the refreshed one, so it has to rebuild the views rather than append to
                    // them.
                    mInfo=discoverNetBean;
                    setupViews();
                }));

        manage(subscription);

        return view;
    }

    private void setupViews() {
        // Clearing first stops a second response from stacking a duplicate banner and duplicate
        // sections under the first set.
        mList.removeAllViews();
        final ImageView banner = new ImageView(getContext());
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // mInfo is read inside the lambda at click time, not when the listener is set.
        banner.setOnClickListener(view -> Router.handle(getActivity(),UriCreator.fromAction(mInfo.banner.action)));

        mList.addView(banner,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The placeholder shows until the banner image loads, and DiskCacheStrategy.ALL keeps the
        // fetched image on disk for later rebuilds.
        Glide.with(getActivity()).load(BxUtils.resolveImgUri(mInfo.banner.pic))
                .placeholder(R.drawable.discovery_hero_placehoder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(banner);

        for(DiscoverNetBean.DataBean dataBean:mInfo.data){
            // Items are copied into AdapterDataModel so both adapters share one simple item shape.
            List<AdapterDataModel> dataList = new ArrayList<>();
            for (DiscoverNetBean.DataBean.ItemsBean itemsBean : dataBean.items) {
                final AdapterDataModel dataModel = new AdapterDataModel();
                dataModel.iconUrl = itemsBean.icon_url;
                dataModel.action = itemsBean.action;
                dataModel.desc = itemsBean.desc;
                dataList.add(dataModel);
            }
            RecyclerView recyclerView = new RecyclerView(getActivity());
            // A type other than "list" or "grid" falls to default, and its RecyclerView is still
            // added below, with no layout manager or adapter.
            switch (dataBean.type) {
                case "list":
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.addItemDecoration(new BottomDividerDecoration(DpUtils.dp2px(0.5f), getResources().getColor(R.color.bgDivider)));
                    recyclerView.setAdapter(new DiscoverListAdapter(dataList));
                    break;
                case "grid":
                    // The column count 3 is also passed to GridDividerDecoration below, so change
                    // both together; for example, 7 items lay out as rows of 3, 3 and 1.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.addItemDecoration(new GridDividerDecoration(3, DpUtils.dp2px(0.5f), false));
                    recyclerView.setAdapter(new DiscoverGridAdapter(dataList));
                    break;
                default:
                    break;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 30dp top margin separates each section from whatever sits above it, either the
            // banner or the previous section.
            layoutParams.topMargin= DpUtils.dp2px(30);
            mList.addView(recyclerView, layoutParams);
        }
    }

    @Override
    protected String getPageName() {
        return "DiscoverFragment";
    }

}
