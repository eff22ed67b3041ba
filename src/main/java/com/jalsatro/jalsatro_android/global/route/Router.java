/*
 * Turns a Uri into an Intent and starts whatever activity resolves it. Uris with an http-prefixed
 * scheme open in WebviewActivity, and every other Uri becomes an implicit intent tagged with
 * INTERNAL_CATEGORY. The handle overloads fill in defaults: request code -1 and the page-not-found
 * message. Each overload ends in handleAtyStart, which asks the package manager for a match before
 * starting anything and shows a toast when there is none.
 */
package com.jalsatro.jalsatro_android.global.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.modules.webview.WebviewActivity;

import java.util.List;

public class Router {

    /**
     * Android matches an implicit intent only against filters that list all of its categories, so
     * an internal target activity must declare this one.
     */
    public static final String INTERNAL_CATEGORY = "com.jalsatro.jalsatro_android.INTERNAL_CATEGORY";

    private Router() {
    }



    public static boolean handle(Context context, Uri uri) {
        return handle(context, uri, -1);
    }

    /**
     * A null or empty errorMsg suppresses the toast when nothing resolves.
     */
    public static boolean handle(Context context, Uri uri, String errorMsg) {
        return handle(context, uri, -1, errorMsg);
    }

    public static boolean handle(Context context, Uri uri, int requestCode) {
        return handle(context, uri, requestCode, context.getString(R.string.error_page_not_found));
    }

    /**
     * Returns true only when an activity was started; a null or empty Uri returns false and shows
     * no toast.
     */
    public static boolean handle(Context context, Uri uri, int requestCode, String errorMsg) {
        Intent intent;
        boolean ok = false;
        if(uri != null && !TextUtils.isEmpty(uri.toString())) {
            // The prefix test matches both http and https; a Uri without a scheme is internal.
            if(uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                intent  = new Intent(context, WebviewActivity.class);
                intent.setData(uri);
            } else {
                intent = new Intent();
                intent.setData(uri);
                intent.addCategory(INTERNAL_CATEGORY);
            }
            ok = handleAtyStart(context, intent, requestCode, errorMsg);
        }
        return ok;
    }

    private static boolean handleAtyStart(Context context, Intent intent, int requestCode, String errorMsg) {
        boolean ok = false;
        PackageManager pm = context.getPackageManager();
        // Resolving first means an unmatched intent yields false and a toast instead of
        // startActivity throwing ActivityNotFoundException.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            // A result is requested only for a positive code from an Activity context; a code of 0
            // or -1, or a non-Activity context, falls back to a plain startActivity.
            if(requestCode > 0 && context instanceof Activity) {
                ((Activity)context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            ok = true;
        } else if(!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShort(errorMsg);
        }
        return ok;
    }
}
