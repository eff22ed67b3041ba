package com.jalsatro.jalsatro_android.extras.rx;

import com.jalsatro.jalsatro_android.extras.rx.exception.ServerException;
import com.jalsatro.jalsatro_android.global.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the call on the io scheduler and delivers on the main thread. A failed HTTP status becomes
 * HttpException and a body with ok:false becomes ServerException carrying the body's "error".
 * Otherwise the whole body, or the field named by key, is parsed with App.gson; with no type the
 * body itself is passed on.
 */
public class NetTransformer<T> implements Observable.Transformer<Response<JsonObject>, T> {

    private String key;
    private Type type;

    public NetTransformer() {
    }

    public NetTransformer(Class<T> clazz) {
        this.type = clazz;
    }

    public NetTransformer(String key, Class<T> clazz) {
        this.key = key;
        this.type = clazz;
    }

    public NetTransformer(String key, Type type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public Observable<T> call(Observable<Response<JsonObject>> observable) {
        return observable.flatMap(response -> response.isSuccessful()
                ? Observable.just(parse(response.body()))
                : Observable.<T>error(new HttpException(response)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    private T parse(JsonObject body) {
        if (!body.get("ok").getAsBoolean()) {
            JsonElement error = body.get("error");
            throw new ServerException(error == null || error.isJsonNull() ? null : error.getAsString());
        }
        if (type == null) {
            return (T) body;
        }
        JsonElement element = key == null ? body : body.get(key);
        return App.gson.fromJson(element, type);
    }
}
