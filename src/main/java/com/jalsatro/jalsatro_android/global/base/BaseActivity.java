package com.jalsatro.jalsatro_android.global.base;

import android.support.v7.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * The subscription is ended when the screen is destroyed, so its callbacks never reach a dead
     * screen.
     */
    protected void manage(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
