/*
 * Builds the app's internal navigation Uris. Each one combines the scheme string resource with a
 * host resource for one screen and adds query parameters for ids and conversation type.
 * Router.handle sends such non-http Uris as implicit INTERNAL_CATEGORY intents. All strings come
 * from the application context captured when the class loads, so App.getCtx() must already return
 * a context before any method here is first called.
 */
package com.jalsatro.jalsatro_android.global.route;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.App;

public class UriCreator {
    /**
     * Read once during class initialisation; if App.getCtx() is null here, the getResources call
     * below fails and the class cannot load.
     */
    private static Context mAppContext = App.getCtx();
    private static Resources mResources = mAppContext.getResources();
    private UriCreator() {
    }

    public static Uri addContact() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_addcontact))
                .build();
    }

    public static Uri qrScanner() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_qrscanner))
                .build();
    }

    public static Uri receiveBTC() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_receivebtc))
                .build();
    }

    public static Uri billing() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_billing))
                .build();
    }

    /**
     * The "" + targetId concatenation turns a null id into the text "null". A null
     * conversationType throws NullPointerException.
     */
    public static Uri conversation(String targetId, ConversationType conversationType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_conversation))
                .appendQueryParameter("target_id", "" + targetId)
                .appendQueryParameter("conv_type", conversationType.toString())
                .build();
    }

    /**
     * Defaults conv_type to PRIVATE. Unlike the two-argument overload, userId is passed without
     * string concatenation.
     */
    public static Uri profile(String userId) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_profile))
                .appendQueryParameter("target_id", userId)
                .appendQueryParameter("conv_type", ConversationType.PRIVATE.toString())
                .build();
    }

    public static Uri profile(String userId, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_profile))
                .appendQueryParameter("target_id", "" + userId)
                .appendQueryParameter("conv_type",
                        convType.toString())
                .build();
    }

    public static Uri myQRCode() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_myqrcode))
                .build();
    }

    public static Uri setting() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_setting))
                .build();
    }

    public static Uri login() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_login))
                .build();
    }

    public static Uri setUserName() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_set_user_name))
                .build();
    }

    public static Uri setPayPass() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_set_pay_pass))
                .build();
    }

    public static Uri setPass() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_set_pass))
                .build();
    }

    /**
     * Returns null for a null or empty action. Otherwise the text is parsed unchanged, so an http
     * action goes to WebviewActivity when given to Router.handle.
     */
    public static Uri fromAction(String action) {
        return TextUtils.isEmpty(action) ? null : Uri.parse(action);
    }


    public static Uri photo(String targetId, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_photo))
                .appendQueryParameter("target_id", "" + targetId)
                .appendQueryParameter("conv_type",
                        convType.toString())
                .build();
    }

    public static Uri camera(String targetId, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_camera))
                .appendQueryParameter("target_id", "" + targetId)
                .appendQueryParameter("conv_type",
                        convType.toString())
                .build();
    }

    /**
     * targetId is a long here, so concatenation gives its decimal digits, for example 42 becomes
     * "42". Uri.Builder percent-encodes text and event as query values.
     */
    public static Uri postEvent(long targetId, ConversationType convType, String text, String event) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_postevent))
                .appendQueryParameter("target_id", "" + targetId)
                .appendQueryParameter("conv_type",
                        convType.toString())
                .appendQueryParameter("text", text)
                .appendQueryParameter("event", event)
                .build();
    }

    /**
     * The url is encoded as one query value, so a url with its own ?x=1&y=2 stays a single url
     * parameter. The result uses the internal scheme, unlike handing an http Uri to Router
     * directly.
     */
    public static Uri webview(String url) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_webview))
                .appendQueryParameter("url", url)
                .build();
    }

    /**
     * Shares host_transfer with transferUsingBtcAddr. The two differ only in the key that carries
     * the target: target_id here, target_btc_addr there.
     */
    public static Uri transferUsingId(String targetId, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_transfer))
                .appendQueryParameter("target_id", targetId)
                .appendQueryParameter("conv_type", convType.toString())
                .build();
    }

    public static Uri transferUsingBtcAddr(String targetBtcAddr, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_transfer))
                .appendQueryParameter("target_btc_addr", targetBtcAddr)
                .appendQueryParameter("conv_type", convType.toString())
                .build();
    }

    public static Uri sendBtc() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_sendbtc))
                .build();
    }

    /**
     * The uuid is the only parameter and goes under transfer_uuid.
     */
    public static Uri queryTransferStatus(String uuid) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_query_transfer_status))
                .appendQueryParameter("transfer_uuid", uuid)
                .build();
    }

    public static Uri billingList() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_billing_list))
                .build();
    }

    /**
     * The four group-member builders share host_group and path_member. They differ in the "for"
     * value: list, create, add or del.
     */
    public static Uri groupMemberList(String targetId) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_group))
                .appendPath(mAppContext.getString(R.string.path_member))
                .appendQueryParameter("for", "list")
                .appendQueryParameter("target_id", targetId)
                .build();
    }

    /**
     * Create is the only member variant without a target_id.
     */
    public static Uri groupMemberCreate() {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_group))
                .appendPath(mAppContext.getString(R.string.path_member))
                .appendQueryParameter("for", "create")
                .build();
    }

    public static Uri groupMemberAdd(String targetId) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_group))
                .appendPath(mAppContext.getString(R.string.path_member))
                .appendQueryParameter("for", "add")
                .appendQueryParameter("target_id", targetId)
                .build();
    }

    public static Uri groupMemberDelete(String targetId) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_group))
                .appendPath(mAppContext.getString(R.string.path_member))
                .appendQueryParameter("for", "del")
                .appendQueryParameter("target_id", targetId)
                .build();
    }

    /**
     * The path segment "send" is a literal rather than a resource. conv_type is appended before
     * target_id, which changes only their order in the query string.
     */
    public static Uri sendRedpacket(String targetId, ConversationType convType) {
        return new Uri.Builder().scheme(mAppContext.getString(R.string.scheme))
                .authority(mAppContext.getString(R.string.host_redpacket))
                .appendPath("send")
                .appendQueryParameter("conv_type", convType.toString())
                .appendQueryParameter("target_id", targetId)
                .build();
    }
}
