package com.jalsatro.jalsatro_android.global.push;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.modules.convs.ConversationFragment;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private AppServer app;
    private State.User me;
    private State.User peer;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        me = app.user("Ann", "+15550002");
        peer = app.user("Bob", "+15550004");
        app.signIn(me);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pushedMessageReloadsConversationList() throws Exception {
        View list = AppServer.host(new ConversationFragment()).get().findViewById(android.R.id.content);
        // The first list holds only the bots' folder, with the bot's greeting.
        assertTrue(AppServer.within(10000, () -> AppServer.findText(list, "Bots") != null));

        assertTrue(app.sendUntil(peer, me.id, "hi Ann", () -> AppServer.findText(list, "hi Ann") != null));
    }

    /** A connect made while the first socket is still opening (a network event, a pushed frame) opens no second one. */
    @Test
    public void connectWhileOpeningOpensOneSocket() throws Exception {
        PushManager.getInstance().connect();
        PushManager.getInstance().connect();
        assertNotNull(app.server.web.takeRequest(5, TimeUnit.SECONDS));
        assertNull(app.server.web.takeRequest(1, TimeUnit.SECONDS));
    }

    /** A group's first message on this phone is notified under the group, though its queued row is not written yet. */
    @Test
    public void firstGroupMessageIsNotified() throws Exception {
        State.User group;
        synchronized (app.state) {
            group = app.state.addPeer("group", "Hikers");
            group.members.add(me.id);
            group.members.add(peer.id);
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The io thread's queued writes wait, as on a busy phone.
        RxJavaHooks.setOnIOScheduler(io -> new TestScheduler());
        try {
            assertTrue(app.sendUntil(peer, group.id, "hi all", () -> notifications.getAllNotifications().stream()
                    .anyMatch(n -> "Hikers".equals(String.valueOf(shadowOf(n).getContentTitle())))));
        } finally {
            RxJavaHooks.reset();
        }
    }
}
