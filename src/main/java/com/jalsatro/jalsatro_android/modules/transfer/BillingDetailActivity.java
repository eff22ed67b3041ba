/*
 * Shows one billing record as rows of key and value. The record URL comes from the "url" query
 * parameter of the launching intent's data Uri. It is first loaded from the HTTP cache, then
 * refreshed from the network, through the generic get endpoint. Each BillingDetailBean delivered
 * goes to setupView, which rebuilds the row list from info_list.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.transfer.BillingDetailBean;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.BxUtils;
import com.jalsatro.jalsatro_android.global.utils.DpUtils;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;

public class BillingDetailActivity extends BaseActivity {

    private HeaderView mHeaderView;
    private LinearLayout mList;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_detail);
        mHeaderView = findViewById(R.id.header);
        mList = findViewById(R.id.infoList);
        mInflater = LayoutInflater.from(this);

        mHeaderView.setLeft(getString(R.string.back), v -> finish());

        // The activity must be started with a data Uri. Without one, getData returns null and the
        // next line throws.
        Uri data = getIntent().getData();
        String url = data.getQueryParameter("url");

        // The cache-then-network pattern matches SettingActivity's. The same url goes to both
        // requests, and the "billing_details" key selects the bean.
        manage(CacheOb.create(Api.get().get("only-if-cached, max-stale=" + Integer.MAX_VALUE, url))
                .refreshWith(Api.get().get(Api.NETWORK_VALUE, url))
                .compose(new NetTransformer<>("billing_details", BillingDetailBean.class))
                .subscribe(new NetSubscriber<>(this::setupView)));

    }

    private void setupView(BillingDetailBean billingDetailBean) {
        mHeaderView.setTitle(billingDetailBean.title, billingDetailBean.subtitle);
        // Clearing first means each call rebuilds the list from scratch, so a later delivery
        // replaces the rows instead of appending to them.
        mList.removeAllViews();
        for (BillingDetailBean.InfoListBean info : billingDetailBean.info_list) {
            // Passing mList as parent with attachToRoot false makes the inflated view carry
            // LinearLayout.LayoutParams, which the cast in the title branch relies on.
            View itemView = mInflater.inflate(R.layout.item_billing_detail_info, mList, false);
            TextView key = itemView.findViewById(R.id.key);
            TextView value = itemView.findViewById(R.id.value);
            key.setText(info.key);
            value.setText(info.value);
            // Only the types "title" and "normal" add a row. A row of any other type, or a null
            // type, is inflated but never attached.
            if ("title".equals(info.type)) {
                // A title row shows its value at 24sp, gets 19dp above and 23dp below, and is
                // followed by a divider 0.5dp tall with a 1.5dp bottom margin.
                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                layoutParams.topMargin = DpUtils.dp2px(19);
                layoutParams.bottomMargin = DpUtils.dp2px(23);
                mList.addView(itemView, layoutParams);

                View divider = BxUtils.acquireADividerView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtils.dp2px(0.5f));
                params.bottomMargin = DpUtils.dp2px(1.5f);
                mList.addView(divider, params);
            } else if ("normal".equals(info.type)) {
                mList.addView(itemView);
            }
        }
    }
}
