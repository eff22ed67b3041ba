/*
 * An RxJava Subscriber whose three callbacks each run an optional action and do nothing when that
 * action is null. Each constructor sets only the actions it takes and leaves the rest null.
 * onError also prints the stack trace and picks the toast text before passing the error on.
 */
package com.jalsatro.jalsatro_android.extras.rx;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.extras.rx.exception.ServerException;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;

import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Forwards to whichever actions are given. Errors are always shown to the user first: the
 * server's text for a ServerException, the network error text otherwise.
 */
public class NetSubscriber<T> extends Subscriber<T> {

    private Action1<T> onNext;
    private Action1<Throwable> onError;
    private Action0 onCompleted;

    public NetSubscriber() {
    }

    public NetSubscriber(Action1<T> onNext) {
        this.onNext = onNext;
    }

    /**
     * A lone Action0 is taken as the completion action, and emitted items are then ignored.
     */
    public NetSubscriber(Action0 onCompleted) {
        this.onCompleted = onCompleted;
    }

    public NetSubscriber(Action1<T> onNext, Action1<Throwable> onError) {
        this.onNext = onNext;
        this.onError = onError;
    }

    public NetSubscriber(Action1<T> onNext, Action1<Throwable> onError, Action0 onCompleted) {
        this.onNext = onNext;
        this.onError = onError;
        this.onCompleted = onCompleted;
    }

    @Override
    public void onNext(T t) {
        if (onNext != null) {
            onNext.call(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // Anything that is not a ServerException, an HttpException included, gets the same generic
        // network message.
        if (e instanceof ServerException) {
            ToastUtils.showShort(e.getMessage());
        } else {
            ToastUtils.showShort(App.getCtx().getString(R.string.error_network));
        }
        // The toast has already been shown by this point, so an onError action only needs to add
        // handling beyond the message.
        if (onError != null) {
            onError.call(e);
        }
    }

    @Override
    public void onCompleted() {
        if (onCompleted != null) {
            onCompleted.call();
        }
    }
}
