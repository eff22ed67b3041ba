/*
 * Shows a web page in an in-app WebView, chosen from the launching intent's data URI. A "jalsatro"
 * scheme carries the address in its "url" query parameter. Any other URI is loaded as it is,
 * unless its "native" parameter is accepted by Router, which closes the activity instead. Before
 * loading, cookies that the app's OkHttp cookie jar holds for that address are copied into the
 * WebView. Link taps pass the same native-parameter check, tel: and mailto: links go to outside
 * apps, and the header's right button picks a contact so the current page URL can be sent as a
 * message.
 */
package com.jalsatro.jalsatro_android.modules.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.base.BaseActivity;
import com.jalsatro.jalsatro_android.global.message.MsgSender;
import com.jalsatro.jalsatro_android.global.network.ReqHeaderInterceptor;
import com.jalsatro.jalsatro_android.global.route.Router;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.ToastUtils;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.jalsatro_android.widgets.header.HeaderView;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebviewActivity extends BaseActivity {

    /**
     * Request code for the contact picker; onActivityResult matches it to know the result names a
     * forward target.
     */
    private static final int REQ_FORWARD = 200;
    private HeaderView mHeaderView;
    private WebView mWebView;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Uri data = getIntent().getData();
        String url;

        // For a jalsatro URI only the inner url parameter is loaded; the jalsatro URI itself is
        // never given to the WebView.
        if ("jalsatro".equals(data.getScheme())) {
            url = data.getQueryParameter("url");
        } else {
            // When Router.handle returns true a native screen takes over, so the activity finishes
            // before any view is set up; an empty parameter or a false result loads the whole URI
            // as the page.
            if (!TextUtils.isEmpty(data.getQueryParameter("native")) &&
                    Router.handle(this, UriCreator.fromAction(data.getQueryParameter("native")))) {
                finish();
                return;
            } else {
                url = data.toString();
            }
        }

        mHeaderView = findViewById(R.id.header);

        mHeaderView.setLeft("", (View v) -> {
            finish();
        });
        mWebView = findViewById(R.id.webview);
        mProgress = findViewById(R.id.progress);
        mWebView.getSettings().setJavaScriptEnabled(true);

        String userAgent = mWebView.getSettings().getUserAgentString();
        // Keeps the WebView's default user agent and appends ReqHeaderInterceptor.userAgent after
        // a space.
        mWebView.getSettings().setUserAgentString(userAgent + " " + ReqHeaderInterceptor.userAgent);
        // Together these lay the page out at its viewport width, start it zoomed out to fit, and
        // allow pinch zoom with the on-screen zoom buttons hidden.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        // Page scripts reach WebviewJsInterface as the global object Native, so a call to
        // Native.exit() closes this activity.
        mWebView.addJavascriptInterface(new WebviewJsInterface(this), "Native");

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Cookies are copied before loadUrl so the first request for the page already carries
        // them.
        syncCookies(WebviewActivity.this, url);
        mWebView.loadUrl(url);

        // Opens ContactSelectActivity with type ARTICLE_MINI; the chosen contact comes back to
        // onActivityResult under REQ_FORWARD.
        mHeaderView.setRight(getString(R.string.forward), v -> {

            Intent intent = new Intent(WebviewActivity.this, ContactSelectActivity.class);
            intent.putExtra("type", ContentType.ARTICLE_MINI);
            startActivityForResult(intent, REQ_FORWARD);
        });

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = null;
            if (url.startsWith("tel:")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            } else if (url.startsWith("mailto:")) {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            }

            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checks that some app can handle the dial or mail intent before starting it; with
                // no match a toast is shown instead.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(getString(R.string.plz_contact));
                }
                view.reload();
            } else {
                Uri uri = Uri.parse(url);

                // Same rule as onCreate: a non-empty native parameter that Router accepts replaces
                // the navigation, otherwise the link loads in this WebView.
                if (TextUtils.isEmpty(uri.getQueryParameter("native")) ||
                        !Router.handle(WebviewActivity.this, UriCreator.fromAction(uri.getQueryParameter("native")))) {
                    mWebView.loadUrl(url);
                }
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The header title follows the document title of each page that finishes loading.
            mHeaderView.setTitle(view.getTitle());
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For example, progress 40 shows the bar filled to 40, and 100 hides it until the next
            // load reports less.
            if (newProgress == 100) {
                mProgress.setVisibility(View.GONE);
            } else {
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. mWebView.getUrl() is the page shown now, which can differ
        // from the start URL after the user followed links.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_FORWARD) {
                String id = data.getStringExtra("user_id");
                ConversationType type = ConversationType.parse(data.getStringExtra("user_conv_type"));
                MsgSender.getInstance().sendURL(id, type, mWebView.getUrl());
            }
        }
    }

    /**
     * Clears every cookie in the WebView's store, then copies in those that the
     * SharedPreferences-backed cookie jar holds for url. Only name=value is set, keyed by the
     * cookie's domain, so path, expiry and secure flags are not carried over.
     */
    public void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // removeAllCookies(null) runs asynchronously with no callback; removeAllCookie is the
            // older synchronous call for versions before Lollipop.
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        cookieManager.setAcceptCookie(true);

        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this.getApplicationContext()));

        // Only an http or https address has stored cookies; a missing or other url has none.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        List<Cookie> cookies = httpUrl == null ? new ArrayList<>() : cookieJar.loadForRequest(httpUrl);
        // copy the stored cookies into the WebView
        for (Cookie cookie : cookies) {
            Log.d("Webview", cookie.name());
            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
        }
        // Flushes the cookie store through CookieSyncManager, which versions before Lollipop need
        // for the copied cookies to persist.
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        // Back steps through the WebView's history first; only on the first page does it fall
        // through to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is still null when onCreate finished early through Router, because the view is
        // looked up after that check.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

}
