/*
 * Drives the add-contact search screen under Robolectric against a local server whose state the
 * tests fill with users. setUp signs a user in before the activity is built, so the screen starts
 * with a session. The search helper types a query and waits for the result list to show. One test
 * follows a result to the profile screen it opens. The other points the API client at a port with
 * no listener and then back, checking that failed searches show no rows and that later typing
 * still searches.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddContactUserActivityTest {
    private AppServer app;
    private AddContactUserActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550100"));
        activity = Robolectric.buildActivity(AddContactUserActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Waits only for the list to become visible, not for any row, so callers that need a named row
     * wait for it themselves.
     */
    private RecyclerView search(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.input_search_query)).setText(text);
        RecyclerView list = activity.findViewById(R.id.list);
        AppServer.await(() -> list.getVisibility() == android.view.View.VISIBLE);
        return list;
    }

    @Test
    public void searchFindsAUserAndOpensTheirProfile() throws Exception {
        State.User bob = app.user("Bob", "+15550111");
        RecyclerView list = search("bo");
        AppServer.await(() -> AppServer.findText(list, "Bob") != null);

        list.getChildAt(0).performClick();
        AppServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent's data must equal the profile URI built from the clicked user's id.
        assertEquals(UriCreator.profile(bob.id), started.getData());
    }

    /** Searches that fail (the server can't be reached) show no suggestions, and later typing searches again. */
    @Test
    public void searchWorksAgainAfterFailedSearches() throws Exception {
        app.user("Bob", "+15550111");
        String host = app.server.host();
        int closedPort;
        // Binding port 0 lets the system pick a free port; closing the socket at the end of the
        // try leaves that port with no listener, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The pattern swaps only a trailing ":digits" port: a host ending in ":8080" ends in the
        // closed port instead. A host without a port is stored unchanged.
        new SharedPreferenceUtils("api_pref").setString("api_host", host.replaceFirst(":\\d+$", ":" + closedPort));
        // The client is rebuilt after each host change so the stored host is read again.
        Api.buildApiClient();
        assertEquals(0, search("bo").getChildCount());
        assertEquals(0, search("bob").getChildCount());

        // Restoring the real host lets the next search reach the server. "b" differs from the last
        // text "bob", so the text change starts a new search.
        new SharedPreferenceUtils("api_pref").setString("api_host", host);
        Api.buildApiClient();
        RecyclerView list = search("b");
        AppServer.await(() -> AppServer.findText(list, "Bob") != null);
    }
}
