/*
 * Checks NetTransformer against canned replies from a MockWebServer. Before each test the app's
 * api_host setting is pointed at that server and the Api client is rebuilt. The first test pulls a
 * named JSON field into a bean. The second turns "ok": false into a ServerException that carries
 * the server's text and also shows it as a toast. The last test chains a cache-only request with a
 * network refresh through CacheOb and checks the order of delivery over two loads.
 */
package com.jalsatro.jalsatro_android.extras.rx;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.data.netmodels.profile.BalanceBean;
import com.jalsatro.jalsatro_android.extras.rx.exception.ServerException;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.jalsatro_android.widgets.actions.ActionModel;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NetTransformerTest {

    /**
     * A Cache-Control value that lets OkHttp answer only from its cache and accept any age, up to
     * Integer.MAX_VALUE seconds.
     */
    private static final String CACHED = "only-if-cached, max-stale=" + Integer.MAX_VALUE;

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        // server.url("/") ends in "/", and the stored host is kept without it, so the last
        // character is cut off.
        new SharedPreferenceUtils("api_pref").setString("api_host", url.substring(0, url.length() - 1));
        // The rebuild makes the client read the host that was just stored.
        Api.buildApiClient();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void namedFieldIsParsedIntoTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"balance\":{\"title\":\"Wallet\",\"balance_bits\":\"12500\"}}"));
        List<BalanceBean> got = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Both the error and the completion set done, so the wait ends on either outcome.
        NetSubscriber<BalanceBean> subscriber = new NetSubscriber<>(got::add, e -> done[0] = true, () -> done[0] = true);

        // The "balance" argument names the field whose object becomes the BalanceBean.
        Api.get().getBalance().compose(new NetTransformer<>("balance", BalanceBean.class)).subscribe(subscriber);
        AppServer.await(() -> done[0]);

        assertEquals(1, got.size());
        assertEquals("Wallet", got.get(0).title);
        assertEquals("12500", got.get(0).balance_bits);
        assertEquals("/api/v1/getBalance", server.takeRequest().getPath());
    }

    @Test
    public void okFalseReachesOnErrorWithTheServerText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":false,\"error\":\"wrong code\"}"));
        List<Object> next = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        boolean[] done = new boolean[1];
        NetSubscriber<Object> subscriber = new NetSubscriber<>(next::add, e -> {
            errors.add(e);
            done[0] = true;
        }, () -> done[0] = true);

        // setPhone posts a form, and the transformer turns the false "ok" into the error checked
        // below.
        Api.get().setPhone("+15551234").compose(new NetTransformer<>()).subscribe(subscriber);
        AppServer.await(() -> done[0]);

        assertTrue(next.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ServerException);
        assertEquals("wrong code", errors.get(0).getMessage());
        // Besides onError, the server's error text is shown as the latest toast.
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        RecordedRequest request = server.takeRequest();
        // Form encoding turns the leading "+" of the phone number into %2B.
        assertEquals("phone=%2B15551234", request.getBody().readUtf8());
    }

    /** The descriptions of every "actions" list delivered, in order, once the stream completes. */
    private List<String> load() throws InterruptedException {
        List<String> got = new ArrayList<>();
        boolean[] done = new boolean[1];
        // The cache-only request runs first, then the network refresh; each reply's "actions"
        // array is parsed into ActionModel objects.
        CacheOb.create(Api.get().setting(CACHED))
                .refreshWith(Api.get().setting(Api.NETWORK_VALUE))
                .compose(new NetTransformer<List<ActionModel>>("actions", new TypeToken<List<ActionModel>>() {
                }.getType()))
                .subscribe(new NetSubscriber<>(actions -> got.add(actions.get(0).desc), e -> done[0] = true, () -> done[0] = true));
        AppServer.await(() -> done[0]);
        return got;
    }

    @Test
    public void cacheMissIsSkippedThenTheCachedCopyComesBeforeTheNetwork() throws Exception {
        // Only network requests consume these queued replies, since cache-only requests never
        // reach the server.
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"actions\":[{\"type\":\"normal\",\"desc\":\"first\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"actions\":[{\"type\":\"normal\",\"desc\":\"second\"}]}"));

        // Nothing cached yet: OkHttp's 504 is dropped and only the network answer arrives.
        List<String> first = load();
        assertEquals(1, first.size());
        assertEquals("first", first.get(0));

        // Now the first reply is cached, so "first" arrives from the cache before "second" from
        // the network.
        List<String> second = load();
        assertEquals(2, second.size());
        assertEquals("first", second.get(0));
        assertEquals("second", second.get(1));
        // Two requests in total: one network refresh per load.
        assertEquals(2, server.getRequestCount());
    }
}
