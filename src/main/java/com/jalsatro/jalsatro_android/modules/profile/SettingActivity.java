/*
 * Shows the settings screen: a back button in the header, a sign-out button, and a list of actions
 * loaded from the settings endpoint. The list is fed by a cache-first observable that is then
 * refreshed from the network. The subscription is handed to the base class through manage. The
 * static helper stores an API host in preferences, rebuilds the API client, then signs out.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.CacheOb;
import com.jalsatro.jalsatro_android.extras.rx.NetSubscriber;
import com.jalsatro.jalsatro_android.extras.rx.NetTransformer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.jalsatro_android.global.utils.SignOutUtils;
import com.jalsatro.jalsatro_android.widgets.actions.ActionListView;
import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Subscription;

public class SettingActivity extends BaseActivity {
    private ActionListView mActionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((HeaderView) findViewById(R.id.header)).setLeft(getString(R.string.back), v -> finish());
        // The sign-out call passes true and a prompt string from resources; its third argument is
        // null.
        findViewById(R.id.btn_exit).setOnClickListener(v -> App.signOut(true, getString(R.string.signout_prompt), null));
        mActionListView = findViewById(R.id.actions);

        // The first request sends the standard HTTP directives only-if-cached and
        // max-stale=Integer.MAX_VALUE, which ask for any stored response, however old, without
        // touching the network. refreshWith supplies the live request. The anonymous TypeToken
        // subclass keeps the List<ActionModel> element type that erasure would otherwise drop, so
        // Gson can build the list.
        Subscription subscribe = CacheOb.create(Api.get().setting("only-if-cached, max-stale=" + Integer.MAX_VALUE))
                .refreshWith(Api.get().setting(Api.NETWORK_VALUE))
                .compose(new NetTransformer<List<ActionModel>>("actions", new TypeToken<List<ActionModel>>() {
                }.getType()))
                .subscribe(new NetSubscriber<>(mActionListView::setData));
        manage(subscribe);
        setupHiddenHost();
    }

    private void setupHiddenHost() {
    }

    /**
     * Writes host under key "api_host" in the "api_pref" preferences, then calls buildApiClient
     * and signOut in that order. The View argument is not read.
     */
    private static void saveHostAndSignOut(String host, View v) {
        new SharedPreferenceUtils("api_pref").setString("api_host", host);
        Api.buildApiClient();
        SignOutUtils.signOut();
    }
}
