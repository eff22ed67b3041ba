package com.jalsatro.jalsatro_android.extras.rx;

import com.google.gson.JsonObject;

import retrofit2.Response;
import rx.Observable;

/**
 * Cache first, then network: emits the response the HTTP cache holds, if any, then the network's.
 * T only names what the caller will parse the responses into.
 */
public class CacheOb<T> {

    private Observable<Response<JsonObject>> cached;

    private CacheOb(Observable<Response<JsonObject>> cached) {
        this.cached = cached;
    }

    public static <T> CacheOb<T> create(Observable<Response<JsonObject>> cached) {
        return new CacheOb<>(cached);
    }

    /**
     * A cache miss (OkHttp answers 504), a cached ok:false body or any error of the cached call is
     * dropped silently; errors of the network call reach the subscriber.
     */
    public Observable<Response<JsonObject>> refreshWith(Observable<Response<JsonObject>> network) {
        Observable<Response<JsonObject>> hit = cached
                .filter(response -> response.isSuccessful() && response.body().get("ok").getAsBoolean())
                .onErrorResumeNext(throwable -> Observable.empty());
        return Observable.concat(hit, network);
    }
}
