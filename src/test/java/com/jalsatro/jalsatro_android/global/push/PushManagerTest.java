package com.jalsatro.jalsatro_android.global.push;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.jalsatro_android.modules.convs.ConversationFragment;
import com.google.gson.JsonObject;
import com.jalsatro.stubserver.State;
import com.jalsatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private StubServer server;

    @After
    public void tearDown() throws Exception {
        server.web.shutdown();
    }

    @Test
    public void pushedMessageReloadsConversationList() throws Exception {
        server = new StubServer(new State());
        server.start(0);
        State.User me = server.state.addPeer("private", "Ann");
        State.User peer = server.state.addPeer("private", "Bob");
        signIn(me);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConversationFragment()).commitNow();
        // The first list holds only the bot's greeting.
        assertTrue(waitForText(activity.findViewById(android.R.id.content), "Assistant", 10));

        // The singleton keeps the database it first saw; this test signed in to a fresh one.
        Field instance = PushManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PushManager.getInstance().connect();
        boolean shown = false;
        // Sent again until the socket is open on the server's side.
        for (int i = 0; i < 5 && !shown; i++) {
            JsonObject text = new JsonObject();
            text.addProperty("text", "hi Ann");
            synchronized (server.state) {
                server.chat.deliver(peer, me.id, "text", text, null, "hi Ann");
            }
            shown = waitForText(activity.findViewById(android.R.id.content), "hi Ann", 2);
        }
        assertTrue(shown);
    }

    private void signIn(State.User user) {
        user.phone = "+15550002";
        String session = server.state.startSession(user);
        new SharedPreferenceUtils("api_pref").setString("api_host", server.host());
        Api.buildApiClient();
        UserMyself.setUserId(user.id);
        UserMyself.setPhone(user.phone);
        UserMyself.setSettingStatus(UserMyself.SETTINGS_STATUS_DONE);
        App.initDb(user.phone);
        HttpUrl url = HttpUrl.parse(server.host());
        App.getOkHttpClient().cookieJar().saveFromResponse(url,
                Collections.singletonList(Cookie.parse(url, "session=" + session + "; Path=/")));
    }

    /** Runs the main looper until a view under root shows the text, for at most the given seconds. */
    private static boolean waitForText(View root, String text, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (hasText(root, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
