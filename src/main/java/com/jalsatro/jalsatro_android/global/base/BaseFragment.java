package com.jalsatro.jalsatro_android.global.base;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * The subscription is ended when the fragment's view goes; the holder stays usable for the
     * next view.
     */
    protected void manage(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    @Override
    public void onDestroyView() {
        mSubscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Returns true when the tab consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected abstract String getPageName();
}
