/*
 * Shows the user's balance and fills the whole screen from one getBalance response. The views are
 * looked up first. A single NetSubscriber callback then copies the BalanceBean fields into them:
 * header title and subtitle, a right header button, bits title and amount, BTC amount, a warning
 * message and the action list. The subscription is passed to manage.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.profile.BalanceBean;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.widgets.actions.ActionListView;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;

import rx.Subscription;

public class BalanceActivity extends BaseActivity {

    /**
     * Each view field is assigned in onCreate before the request starts, so the response callback
     * can read any of them.
     */
    private HeaderView mHeaderView;
    private TextView mBitsTitle;
    private TextView mBits;
    private TextView mBtc;
    private ImageView mWarning;
    private ActionListView mActionListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        mHeaderView = findViewById(R.id.header);
        mBitsTitle = findViewById(R.id.balanceBitsTitle);
        mBits = findViewById(R.id.tvBits);
        mBtc = findViewById(R.id.tvBtc);
        mWarning = findViewById(R.id.warning);
        mActionListView = findViewById(R.id.actions);

        // Only the left header slot is set here; the title and right button wait for the server
        // response.
        mHeaderView.setLeft(R.drawable.arrow_left_white, getString(R.string.back), v -> finish());

        // NetTransformer is given the key "balance" and the BalanceBean class, and it turns the
        // raw response into the bean the callback receives.
        Subscription balance = Api.get().getBalance()
                .compose(new NetTransformer<>("balance", BalanceBean.class))
                .subscribe(new NetSubscriber<BalanceBean>(balanceBean -> {
                    mHeaderView.setTitle(balanceBean.title, balanceBean.subtitle);
                    // The right header button opens whatever the server's title_right_action
                    // describes. UriCreator.fromAction turns it into a Uri, and Router.handle
                    // opens that Uri from this activity.
                    mHeaderView.setRight(balanceBean.title_right_text, v -> Router.handle(this, UriCreator.fromAction(balanceBean.title_right_action)));
                    mBitsTitle.setText(balanceBean.balance_bits_title);
                    mBits.setText(balanceBean.balance_bits);
                    mBtc.setText(balanceBean.balance_btc);
                    // The warning icon does nothing until a response arrives. After that, a tap
                    // shows warning_msg in a short toast.
                    mWarning.setOnClickListener(v-> ToastUtils.showShort(balanceBean.warning_msg));
                    mActionListView.setData(balanceBean.actions);
                }));
        manage(balance);

    }
}
