/*
 * Rewrites each outgoing OkHttp request so it carries a fixed User-Agent and the app's current
 * language as Accept-Language, logs its URL, then sends it down the chain.
 */
package com.jalsatro.jalsatro_android.global.network;

import android.util.Log;

import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.ChannelUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReqHeaderInterceptor implements Interceptor {

    /**
     * Computed once at class load, so App.getCtx() must already be set, and the channel stays
     * fixed for the process.
     */
    public static String userAgent = "jalsatro_android/" + "2017012400"
            + " (Channel/" + ChannelUtil.getChannel(App.getCtx())
            + "; Version/" + "1.0.0" + ")";

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request()
                .newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", App.language)
                .build();

        Log.d("ReqInterceptor", request.url().toString());

        return chain.proceed(request);
    }
}
