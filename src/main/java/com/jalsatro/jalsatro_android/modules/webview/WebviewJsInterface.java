/*
 * Gives page JavaScript one exit() method, annotated so the WebView allows the call, which
 * finishes the activity passed in.
 */
package com.jalsatro.jalsatro_android.modules.webview;

import android.webkit.JavascriptInterface;

import com.jalsatro.jalsatro_android.global.base.BaseActivity;

public class WebviewJsInterface {

    private BaseActivity mActivity;
    public WebviewJsInterface(BaseActivity activity){
        mActivity = activity;
    }

    @JavascriptInterface
    public void exit(){
        mActivity.finish();
    }
}
