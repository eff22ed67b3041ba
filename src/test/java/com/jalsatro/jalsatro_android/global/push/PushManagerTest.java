package com.jalsatro.jalsatro_android.global.push;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.modules.convs.ConversationFragment;
import com.google.gson.JsonObject;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
            synchronized (app.state) {
                app.server.chat.deliver(peer, me.id, "text", text, null, "hi Ann");
            }
            shown = waitForText(activity.findViewById(android.R.id.content), "hi Ann", 2);
        }
        assertTrue(shown);
    }

    /** Runs the main looper until a view under root shows the text, for at most the given seconds. */
    private static boolean waitForText(View root, String text, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (AppServer.findText(root, text) != null) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

}
