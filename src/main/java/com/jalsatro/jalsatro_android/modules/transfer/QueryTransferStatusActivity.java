/*
 * Shows the status of one transfer, identified by the transfer_uuid query parameter of the
 * launching Uri. onCreate binds the views, then builds a request that first asks for a cached
 * response and then refreshes it from the network. Parsed TransferStatusBean results are passed to
 * loadData, which fills the header, both icons, the texts and the action button.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.TransferStatusBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.widgets.AvatarImageView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import rx.Subscription;

/**
 * 转账状态
 */
public class QueryTransferStatusActivity extends BaseActivity {

    private TextView mDesc;
    private TextView mContent;
    private TextView mBillInfo;
    private TextView mBillDesc;
    private TextView mAction;
    private TextView mComment;
    private HeaderView mHeaderView;
    private ImageView mIcon;
    private AvatarImageView mBillIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_transfer_status);
        mHeaderView = findViewById(R.id.header);
        mHeaderView.setLeft(getString(R.string.back), e -> finish());
        mDesc = findViewById(R.id.desc);
        mContent = findViewById(R.id.content);
        mBillInfo = findViewById(R.id.billInfo);
        mBillDesc = findViewById(R.id.billDesc);
        mAction = findViewById(R.id.action);
        mComment = findViewById(R.id.comment);
        mIcon = findViewById(R.id.icon);
        mBillIcon = findViewById(R.id.billIcon);

        // Assumes the activity was started with a data Uri; a missing transfer_uuid parameter
        // yields null, which the empty check below catches.
        String transfer_uuid = getIntent().getData().getQueryParameter("transfer_uuid");
        // With no uuid the user only sees a toast and the views keep their inflated content, since
        // no request is made.
        if (TextUtils.isEmpty(transfer_uuid)) {
            ToastUtils.showShort(getString(R.string.error_no_uuid));
        } else {
            // The first request sends Cache-Control only-if-cached with max-stale set to
            // Integer.MAX_VALUE, so it is answered from the local HTTP cache whatever its age;
            // refreshWith adds a second request with the network header value so fresh data can
            // follow the cached copy.
            Subscription subscription = CacheOb.create(Api.get().queryTransferStatus("only-if-cached, max-stale=" + Integer.MAX_VALUE, transfer_uuid))
                    .refreshWith(Api.get().queryTransferStatus(Api.NETWORK_VALUE, transfer_uuid))
                    .compose(new NetTransformer<>("details", TransferStatusBean.class))
                    .subscribe(new NetSubscriber<>(this::loadData));
            // The subscription is handed to BaseActivity's manage instead of being kept in a field
            // here.
            manage(subscription);
        }
    }

    /**
     * Every view is overwritten from the bean, so a later result fully replaces what an earlier
     * one showed.
     */
    private void loadData(TransferStatusBean dataBean) {
        mHeaderView.setTitle(dataBean.title, dataBean.subtitle);
        // DiskCacheStrategy.ALL makes Glide keep both the source image and the resized result on
        // disk.
        Glide.with(this)
                .load(BxUtils.resolveImgUri(dataBean.icon))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mIcon);
        mBillIcon.setAddr(dataBean.bill_icon);
        mDesc.setText(dataBean.desc);
        mContent.setText(dataBean.content);
        mBillInfo.setText(dataBean.bill_info);
        mBillDesc.setText(dataBean.bill_desc);
        mAction.setText(dataBean.action_text);
        // The lambda captures this bean, so a click routes with the action from the most recent
        // loadData call.
        mAction.setOnClickListener(v -> Router.handle(QueryTransferStatusActivity.this, UriCreator.fromAction(dataBean.action)));
        mComment.setText(dataBean.comment);
    }
}
