/*
 * Displays a red packet's details: the sender header, the received amount, a section caption and
 * the list of receivers. onCreate builds an XRecyclerView with an inflated header, a fixed-height
 * footer and an empty DetailAdapter while a progress bar shows, then requests the packet by
 * redpacket_id from the cache and refreshes it from the network. setupView takes the parsed
 * RedpacketDetailBean, hides the progress bar, shows the list, fills the header and title bar, and
 * hands the receivers to the adapter. ViewHolder caches each row's views for DetailAdapter to
 * bind.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.RedpacketDetailBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包详情
 */
public class RedPacketDetailActivity extends BaseActivity {

    private DetailAdapter adapter;
    private View header;
    private XRecyclerView list;
    private HeaderView mHeaderView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_detail);
        ProgressBar progress = findViewById(R.id.progress);
        // The MULTIPLY filter tints the spinner's indeterminate drawable with the bcBackground
        // color.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bcBackground), PorterDuff.Mode.MULTIPLY);

        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(R.drawable.left_arrow_orange, getString(R.string.back), e -> finish());
        list = findViewById(R.id.list);
        // Pull-to-refresh is off, so the list only changes when the request below delivers data.
        list.setPullRefreshEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Inflated against list so it gets the list's layout params, but not attached;
        // addHeaderView then places it above the receiver rows.
        header = LayoutInflater.from(this).inflate(R.layout.header_redpacket_detail, list, false);
        list.addHeaderView(header);
        adapter = new DetailAdapter();
        list.setAdapter(adapter);
        // The footer is an empty TextView, 120dp tall with 20dp top padding and centred
        // horizontally, leaving space below the last receiver.
        TextView footerView = new TextView(this);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setPadding(0, DpUtils.dp2px(20), 0, 0);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(120)));
        list.setFootView(footerView);
        String redpacketId = getIntent().getData().getQueryParameter("redpacket_id");

        // Same cache-then-network pair as the transfer status screen, parsed from the "data" key
        // into RedpacketDetailBean; the subscription is not stored.
        CacheOb.create(Api.get().redpacketOpen("only-if-cached, max-stale=" + Integer.MAX_VALUE, redpacketId))
                .refreshWith(Api.get().redpacketOpen(Api.NETWORK_VALUE, redpacketId))
                .compose(new NetTransformer<>("data", RedpacketDetailBean.class))
                .subscribe(new NetSubscriber<>(this::setupView));
    }

    /**
     * Switches from the loading state to the content state; the avatar, nickname and other header
     * fields are looked up inside the inflated header view, not the activity layout.
     */
    private void setupView(RedpacketDetailBean redpacketDetailBean) {
        findViewById(R.id.progress).setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        mHeaderView.setTitle(redpacketDetailBean.title, redpacketDetailBean.subtitle);
        // The right header action routes the bean's action_right through UriCreator and Router.
        mHeaderView.setRight(redpacketDetailBean.action_right_text, e -> Router.handle(RedPacketDetailActivity.this, UriCreator.fromAction(redpacketDetailBean.action_right)));

        //填充头部
        ((AvatarImageView) header.findViewById(R.id.avatar)).setAddr(redpacketDetailBean.sender_avatar);
        ((TextView) header.findViewById(R.id.tvNickname)).setText(redpacketDetailBean.sender_nickname);
        ((TextView) header.findViewById(R.id.desc)).setText(redpacketDetailBean.desc);
        // The divider and the amount view are made visible only when an amount is present.
        if (!TextUtils.isEmpty(redpacketDetailBean.gotted_amount)) {
            header.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            header.findViewById(R.id.gotted).setVisibility(View.VISIBLE);
            SpannableString gottedAmount = new SpannableString(redpacketDetailBean.gotted_amount + redpacketDetailBean.gotted_amount_unit);
            // Only the unit is shrunk: amount "12.50" with a two-character unit gives a
            // seven-character text and a span from 5 to 7 at half size. gotted_amount_unit must be
            // non-null here, because its length is read.
            gottedAmount.setSpan(new RelativeSizeSpan(0.5f), redpacketDetailBean.gotted_amount.length(), redpacketDetailBean.gotted_amount.length() + redpacketDetailBean.gotted_amount_unit.length(), 0);
            ((TextView) header.findViewById(R.id.gotted)).setText(gottedAmount);
        }
        // The section caption is shown only when section_desc is non-empty.
        if (!TextUtils.isEmpty(redpacketDetailBean.section_desc)) {
            header.findViewById(R.id.section).setVisibility(View.VISIBLE);
            ((TextView) header.findViewById(R.id.section)).setText(redpacketDetailBean.section_desc);
        }
        // The adapter keeps the bean's list itself rather than a copy, and notifyDataSetChanged
        // then redraws every row.
        adapter.setData(redpacketDetailBean.receivers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once per inflated row so that binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private AvatarImageView avatar;
        public TextView title, time, amount, tip;
        public ImageView tipIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            amount = itemView.findViewById(R.id.amount);
            tip = itemView.findViewById(R.id.tip);
            tipIcon = itemView.findViewById(R.id.tipIcon);
        }
    }

    public static class DetailAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Starts as an empty list so getItemCount returns 0 until setupView supplies receivers.
         */
        private List<RedpacketDetailBean.ReceiversBean> mData = new ArrayList<>();

        /**
         * Only swaps the reference; the caller must notify the adapter afterwards, as setupView
         * does.
         */
        public void setData(List<RedpacketDetailBean.ReceiversBean> data) {
            mData = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_redpacket_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RedpacketDetailBean.ReceiversBean bean = mData.get(position);
            holder.avatar.setAddr(bean.avatar);
            holder.title.setText(bean.nickname);
            holder.time.setText(bean.time);
            holder.amount.setText(bean.amount);
            holder.tip.setText(bean.tip);
            // Both branches set visibility because holders are recycled; without the GONE branch a
            // row with no tip_icon could keep showing a previous row's icon.
            if (!TextUtils.isEmpty(bean.tip_icon)) {
                holder.tipIcon.setVisibility(View.VISIBLE);
                Glide.with(holder.itemView.getContext()).load(BxUtils.resolveImgUri(bean.tip_icon)).into(holder.tipIcon);
            } else {
                holder.tipIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
