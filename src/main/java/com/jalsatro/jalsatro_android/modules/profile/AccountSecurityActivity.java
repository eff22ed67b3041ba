/*
 * Shows the account security screen: a header with a back button over an action list filled from
 * the accountSecurity API. The list comes from a CacheOb built on a cache-only request and
 * refreshed with a network request. Each result is converted to a List<ActionModel> and passed to
 * the ActionListView.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.widgets.actions.ActionListView;
import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Subscription;

public class AccountSecurityActivity extends BaseActivity {

    private ActionListView mActionListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        HeaderView header = findViewById(R.id.header);
        header.setLeft(getString(R.string.back), v -> finish());
        mActionListView = findViewById(R.id.actions);

        // The first request sends the HTTP Cache-Control directives only-if-cached and
        // max-stale=Integer.MAX_VALUE, which ask for a stored response of any age without using
        // the network. The anonymous TypeToken subclass keeps the generic List<ActionModel> type,
        // which a plain class literal cannot express for Gson.
        Subscription subscribe = CacheOb.create(Api.get().accountSecurity("only-if-cached, max-stale=" + Integer.MAX_VALUE))
                .refreshWith(Api.get().accountSecurity(Api.NETWORK_VALUE))
                .compose(new NetTransformer<List<ActionModel>>("actions", new TypeToken<List<ActionModel>>() {
                }.getType()))
                .subscribe(new NetSubscriber<>(actionModels -> mActionListView.setData(actionModels)));
        manage(subscribe);
    }
}
