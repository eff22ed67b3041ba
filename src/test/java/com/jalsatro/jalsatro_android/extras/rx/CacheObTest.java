package com.jalsatro.jalsatro_android.extras.rx;

import com.jalsatro.jalsatro_android.AppServer;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CacheObTest {

    private static final String CACHED = "only-if-cached, max-stale=" + Integer.MAX_VALUE;

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        new SharedPreferenceUtils("api_pref").setString("api_host", url.substring(0, url.length() - 1));
        Api.buildApiClient();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The descriptions of every "actions" list delivered, in order, once the stream completes. */
    private List<String> load() throws InterruptedException {
        List<String> got = new ArrayList<>();
        boolean[] done = new boolean[1];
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
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"actions\":[{\"type\":\"normal\",\"desc\":\"first\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"ok\":true,\"actions\":[{\"type\":\"normal\",\"desc\":\"second\"}]}"));

        // Nothing cached yet: OkHttp's 504 is dropped and only the network answer arrives.
        List<String> first = load();
        assertEquals(1, first.size());
        assertEquals("first", first.get(0));

        List<String> second = load();
        assertEquals(2, second.size());
        assertEquals("first", second.get(0));
        assertEquals("second", second.get(1));
        assertEquals(2, server.getRequestCount());
    }
}
