/*
 * Builds and holds one Retrofit client for the app's REST backend and declares each endpoint it
 * calls. get() builds the client on first use. buildApiClient() replaces it with a client aimed at
 * the current host, which uses the shared OkHttpClient, App's Gson instance and the RxJava call
 * adapter. The host is read from the "api_pref" preferences or from a string resource, and the
 * websocket URI is derived from that same host. Endpoints that take a Cache-Control parameter let
 * each caller choose between the network and OkHttp's cache.
 */
package com.jalsatro.jalsatro_android.global;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvListBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgListBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.PostBackBean;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

public class Api {

    /**
     * Cache-Control value that sends the request to the server instead of answering from the cache.
     */
    public static final String NETWORK_VALUE = "no-cache";

    /**
     * Read by get and written by buildApiClient. Both methods are synchronized on the Api class,
     * so a lazy build and a rebuild cannot interleave.
     */
    private static Service sService;

    private Api() {

    }

    public static synchronized Service get() {
        // Later calls return the same instance until buildApiClient runs again. A caller that kept
        // an older Service keeps using the older host.
        if (sService == null) {
            buildApiClient();
        }
        return sService;
    }

    /**
     * Rebuilds the service from the current host, e.g. after the "api_host" setting changed.
     */
    public static synchronized void buildApiClient() {
        // Retrofit rejects a base URL that does not end in "/". The slash is added here because
        // getHost returns the host without one, and relative paths such as "api/v1/setPhone" are
        // resolved against this base.
        sService = new Retrofit.Builder()
                .baseUrl(getHost() + "/")
                .client(App.getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(App.gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Scheme and host without a trailing slash: the "api_host" setting if stored, else the
     * api_host string resource.
     */
    public static String getHost() {
        // The stored setting is read on every call, so getHost and getWebsocketUri can already see
        // a new host before the Service is rebuilt.
        String host = new SharedPreferenceUtils("api_pref").getString("api_host");
        // Only null falls back to the resource; any other stored value is returned unchanged.
        if (host == null) {
            host = App.getCtx().getString(R.string.api_host);
        }
        return host;
    }

    public static String getWebsocketUri() {
        return getHost().replaceFirst("^http", "ws") + "/api/v1/ws";
    }

    /**
     * Retrofit turns each method into an HTTP call against the base URL. Methods that return
     * Response<JsonObject> give the caller the status and headers even for error codes. Methods
     * that return a bean or a bare JsonObject have the body parsed by Gson, and a non-2xx status
     * arrives as an error in the Observable.
     */
    public interface Service {

        // Onboarding and account

        @FormUrlEncoded
        @POST("api/v1/setPhone")
        Observable<Response<JsonObject>> setPhone(@Field("phone") String phone);

        /**
         * Unlike its neighbours, this returns the bare body, so a failed verification ends the
         * stream with an error instead of handing back a Response.
         */
        @FormUrlEncoded
        @POST("api/v1/verifyPhone")
        Observable<JsonObject> verifyPhone(@Field("phone") String phone, @Field("code") String code);

        @FormUrlEncoded
        @POST("api/v1/verifyPassword")
        Observable<Response<JsonObject>> verifyPassword(@Field("password") String password, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("api/v1/changeLoginPassword")
        Observable<Response<JsonObject>> changeLoginPassword(@Field("origin_password") String originPassword, @Field("new_password") String newPassword);

        @FormUrlEncoded
        @POST("api/v1/setUsername")
        Observable<Response<JsonObject>> setUsername(@Field("name") String name);

        @FormUrlEncoded
        @POST("api/v1/setPaymentPassword")
        Observable<Response<JsonObject>> setPaymentPassword(@Field("payment_password") String paymentPassword);

        @FormUrlEncoded
        @POST("api/v1/changePayPassword")
        Observable<Response<JsonObject>> changePayPassword(@Field("origin_password") String originPassword, @Field("new_password") String newPassword, @Field("confirm_password") String confirmPassword);

        /**
         * The Void type means any response body is ignored; only success or error reaches the
         * subscriber.
         */
        @POST("api/v1/signOut")
        Observable<Void> signOut();

        @GET("api/v1/upgrade")
        Observable<Response<JsonObject>> upgrade();

        // Profile, settings, discover

        @GET("api/v1/getMyProfile")
        Observable<Response<JsonObject>> getMyProfile();

        /**
         * only-if-cached with the largest int max-stale makes OkHttp answer from its cache however
         * old the entry is. With no entry, OkHttp answers 504 without using the network. The URL
         * is the same as getMyProfile, so the entry that call stores serves this one.
         */
        @Headers("Cache-Control: only-if-cached, max-stale=2147483647")
        @GET("api/v1/getMyProfile")
        Observable<Response<JsonObject>> getMyProfileCache();

        /**
         * Callers pass NETWORK_VALUE to force a request to the server. A null value leaves the
         * header out, so normal HTTP caching applies. The ConversationType is written into the
         * query as text by Retrofit.
         */
        @GET("api/v1/getProfile")
        Observable<Response<JsonObject>> getProfile(@Header("Cache-Control") String cacheControl, @Query("target_id") String targetId, @Query("conv_type") ConversationType convType);

        @GET("api/v1/setting")
        Observable<Response<JsonObject>> setting(@Header("Cache-Control") String cacheControl);

        @GET("api/v1/accountSecurity")
        Observable<Response<JsonObject>> accountSecurity(@Header("Cache-Control") String cacheControl);

        @GET("api/v1/getDiscover")
        Observable<Response<JsonObject>> getDiscover(@Header("Cache-Control") String cacheControl);

        @GET("api/v1/popMenu")
        Observable<Response<JsonObject>> popMenu(@Header("Cache-Control") String cacheControl);

        @GET("api/v1/getBalance")
        Observable<Response<JsonObject>> getBalance();

        // Contacts and groups

        @GET("api/v1/listContact")
        Observable<Response<JsonObject>> listContact(@Header("Cache-Control") String cacheControl);

        @GET("api/v1/forwardContactList")
        Observable<Response<JsonObject>> forwardContactList(@Header("Cache-Control") String cacheControl, @Query("type") String type);

        /**
         * The JsonObject is serialised by Gson as the JSON request body.
         */
        @POST("api/v1/phoneBookUpload")
        Observable<Response<JsonObject>> phoneBookUpload(@Body JsonObject body);

        @GET("api/v1/userSearch")
        Observable<Response<JsonObject>> userSearch(@Query("q") String q);

        /**
         * Each map entry becomes one query parameter, so callers choose which filters to send.
         */
        @GET("api/v1/groupMember")
        Observable<Response<JsonObject>> groupMember(@Header("Cache-Control") String cacheControl, @QueryMap Map<String, String> query);

        /**
         * The caller supplies the whole URL, absolute or relative to the base URL. The id array is
         * sent as a JSON body.
         */
        @POST
        Observable<Response<JsonObject>> post(@Url String url, @Body JsonArray ids);

        @FormUrlEncoded
        @POST("api/v1/groupRename")
        Observable<Response<JsonObject>> groupRename(@Field("target_id") String targetId, @Field("name") String name);

        // Conversations and links given by the server

        @GET("api/v1/getConvList")
        Observable<ConvListBean> getConvList(@Header("Cache-Control") String cacheControl);

        /**
         * Fetches a URL handed over at run time instead of a fixed path. It uses the same
         * Cache-Control choice as the fixed GET endpoints.
         */
        @GET
        Observable<Response<JsonObject>> get(@Header("Cache-Control") String cacheControl, @Url String url);

        // Messages

        @GET("api/v1/getNewMsgList")
        Observable<MsgListBean> getNewMsgList(@Query("target_id") String targetId, @Query("conv_type") ConversationType convType, @Query("msg_id") BigId msgId);

        /**
         * Takes the same three parameters as getNewMsgList. The BigId is put into the query as
         * text.
         */
        @GET("api/v1/getOldMsgList")
        Observable<MsgListBean> getOldMsgList(@Query("target_id") String targetId, @Query("conv_type") ConversationType convType, @Query("msg_id") BigId msgId);

        /**
         * Form fields; Retrofit leaves a null field out of the body instead of sending an empty
         * value.
         */
        @FormUrlEncoded
        @POST("api/v1/postText")
        Observable<PostBackBean> postText(@Field("target_id") String targetId, @Field("text") String text, @Field("request_id") String requestId, @Field("conv_type") ConversationType convType);

        @FormUrlEncoded
        @POST("api/v1/postURL")
        Observable<PostBackBean> postURL(@Field("target_id") String targetId, @Field("url") String url, @Field("request_id") String requestId, @Field("conv_type") ConversationType convType);

        @FormUrlEncoded
        @POST("api/v1/postGroupQR")
        Observable<PostBackBean> postGroupQR(@Field("target_id") String targetId, @Field("conv_type") ConversationType convType, @Field("group_id") String groupId, @Field("request_id") String requestId);

        @POST("api/v1/postArticleMini")
        Observable<PostBackBean> postArticleMini(@Body JsonObject body);

        @Multipart
        @POST("api/v1/postImage")
        Observable<PostBackBean> postImage(@Part("target_id") RequestBody targetId, @Part MultipartBody.Part file, @Part("request_id") RequestBody requestId, @Part("conv_type") RequestBody convType);

        @FormUrlEncoded
        @POST("api/v1/postEvent")
        Observable<PostBackBean> postEvent(@Field("target_id") String targetId, @Field("text") String text, @Field("event") String event, @Field("request_id") String requestId, @Field("conv_type") ConversationType convType);

        // Transfers and red packets

        @GET("api/v1/getTransferInfo")
        Observable<Response<JsonObject>> getTransferInfo(@Query("target_id") String targetId);

        /**
         * Overload for callers that send more than target_id; each map entry becomes a query
         * parameter.
         */
        @GET("api/v1/getTransferInfo")
        Observable<Response<JsonObject>> getTransferInfo(@QueryMap Map<String, String> query);

        /**
         * Amounts are sent as the strings the caller formats. The payment password travels as a
         * form field in the POST body.
         */
        @FormUrlEncoded
        @POST("api/v1/createTransfer")
        Observable<Response<JsonObject>> createTransfer(@Field("btc_address") String btcAddress, @Field("btc_amount") String btcAmount, @Field("transfer_uuid") String transferUuid, @Field("note") String note, @Field("payment_password") String paymentPassword, @Field("request_id") String requestId);

        @GET("api/v1/queryTransferStatus")
        Observable<Response<JsonObject>> queryTransferStatus(@Header("Cache-Control") String cacheControl, @Query("transfer_uuid") String transferUuid);

        /**
         * The int id is written into the query as its decimal text.
         */
        @GET("api/v1/billingList")
        Observable<Response<JsonObject>> billingList(@Header("Cache-Control") String cacheControl, @Query("id") int id);

        @GET("api/v1/redpacketRequest")
        Observable<Response<JsonObject>> redpacketRequest(@Header("Cache-Control") String cacheControl, @Query("target_id") String targetId, @Query("conv_type") ConversationType convType);

        @FormUrlEncoded
        @POST("api/v1/sendRedpacket")
        Observable<Response<JsonObject>> sendRedpacket(@Field("target_id") String targetId, @Field("seq") String seq, @Field("btc_amount") String btcAmount, @Field("total_num") String totalNum, @Field("conv_type") ConversationType convType, @Field("note") String note, @Field("payment_password") String paymentPassword, @Field("request_id") String requestId);

        @GET("api/v1/redpacketQuery")
        Observable<Response<JsonObject>> redpacketQuery(@Header("Cache-Control") String cacheControl, @Query("type") String type);

        @GET("api/v1/redpacketOpen")
        Observable<Response<JsonObject>> redpacketOpen(@Header("Cache-Control") String cacheControl, @Query("redpacket_id") String redpacketId);

        /**
         * No Cache-Control parameter here, so the client's normal HTTP caching applies to this
         * call.
         */
        @GET("api/v1/repacketStatus")
        Observable<Response<JsonObject>> repacketStatus(@Query("redpacket_id") String redpacketId);
    }
}
