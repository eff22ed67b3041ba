/*
 * Tests the in-app web page screen against an AppServer with Ann signed in and Bob as another
 * user. Pages open from ACTION_VIEW intents. A plain page should load with the session cookie set.
 * A page whose native query parameter names a screen the app handles is replaced by that screen.
 * Forward picks a contact through ContactSelectActivity and posts the page to that conversation.
 */
package com.jalsatro.jalsatro_android.modules.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class WebviewActivityTest {
    private AppServer app;
    private State.User bob;
    private String page;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, stopped in tearDown.
        app = new AppServer();
        // Bob is created but not signed in; he is the peer of the native link and the forward
        // target.
        bob = app.user("Bob", "+15550301");
        app.signIn(app.user("Ann", "+15550302"));
        // The page is on the API host, the host the session cookie is checked for in
        // opensThePageSignedIn.
        page = Api.getHost() + "/news/1";
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private WebviewActivity open(Uri uri) {
        return Robolectric.buildActivity(WebviewActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void opensThePageSignedIn() throws Exception {
        // UriCreator.webview wraps the page address in the Uri the screen opens, and the WebView
        // must load the address itself.
        WebviewActivity web = open(UriCreator.webview(page));
        WebView view = web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // The signed-in session must have reached the WebView's CookieManager for the page's host.
        assertTrue(CookieManager.getInstance().getCookie(page).contains("session="));
    }

    @Test
    public void nativeLinkOpensTheAppScreenInstead() throws Exception {
        String chat = "jalsatro://conversation?target_id=" + bob.id + "&conv_type=private";
        WebviewActivity web = open(Uri.parse(page).buildUpon().appendQueryParameter("native", chat).build());
        assertTrue(web.isFinishing());
        // The started screen gets exactly that Uri as its data.
        assertEquals(chat, shadowOf(web).getNextStartedActivity().getData().toString());
    }

    @Test
    public void nativeLinkNoScreenHandlesLoadsThePage() throws Exception {
        Uri link = Uri.parse(page).buildUpon().appendQueryParameter("native", "jalsatro://nosuchscreen").build();
        WebviewActivity web = open(link);
        assertFalse(web.isFinishing());
        assertEquals(link.toString(), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void forwardPostsThePageToTheChosenContact() throws Exception {
        WebviewActivity web = open(UriCreator.webview(page));
        // Forward is found by its label anywhere in the window.
        AppServer.tap(AppServer.findText(web.getWindow().getDecorView(), "Forward"));
        ShadowActivity.IntentForResult choose = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(ContactSelectActivity.class.getName(), choose.intent.getComponent().getClassName());
        // Returns a pick as ContactSelectActivity would, with user_id and user_conv_type naming
        // Bob's private chat.
        shadowOf(web).receiveResult(choose.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", bob.id).putExtra("user_conv_type", "private"));

        // Polls the network conversation list until Bob's conversation has the page address as its
        // description. That shows the forward reached the server.
        AppServer.await(() -> {
            for (ConvBean conv : Api.get().getConvList(Api.NETWORK_VALUE).toBlocking().first().convs) {
                if (conv.peer.id.equals(bob.id) && page.equals(conv.desc)) {
                    return true;
                }
            }
            return false;
        });
    }
}
