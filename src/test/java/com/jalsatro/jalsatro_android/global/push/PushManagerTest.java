package com.jalsatro.jalsatro_android.global.push;

import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.modules.convs.ConversationFragment;
import com.google.gson.JsonObject;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private AppServer app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pushedMessageReloadsConversationList() throws Exception {
        app = new AppServer();
        State.User me = app.user("Ann", "+15550002");
        State.User peer = app.user("Bob", "+15550004");
        app.signIn(me);
        View list = AppServer.host(new ConversationFragment()).get().findViewById(android.R.id.content);
        // The first list holds only the bot's greeting.
        assertTrue(AppServer.within(10000, () -> AppServer.findText(list, "Assistant") != null));

        PushManager.getInstance().connect();
        boolean shown = false;
        // Sent again until the socket is open on the server's side.
        for (int i = 0; i < 5 && !shown; i++) {
            JsonObject text = new JsonObject();
            text.addProperty("text", "hi Ann");
            synchronized (app.state) {
                app.server.chat.deliver(peer, me.id, "text", text, null, "hi Ann");
            }
            shown = AppServer.within(2000, () -> AppServer.findText(list, "hi Ann") != null);
        }
        assertTrue(shown);
    }
}
