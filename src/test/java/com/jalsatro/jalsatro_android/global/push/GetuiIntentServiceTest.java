/*
 * Checks that a raw push payload handed to GetuiIntentService ends up on MsgBus as exactly one
 * NEW_MSG_COMING event for the right conversation. The test resets singletons, opens the database,
 * then subscribes to the bus. Only after that does it start the service and wait for its worker
 * thread to post. The event's load parameters then carry the sender as target and the frame's
 * prev_id as the message id.
 */
package com.jalsatro.jalsatro_android.global.push;

import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest {

    /** A pushed new_msg frame goes through PushManager.connectWithMsgIn to PushHandler, which posts NEW_MSG_COMING. */
    @Test
    public void pushedFrameReachesPushHandler() throws Exception {
        AppServer.dropSingletons();
        App.initDb("8613800000000");
        // A copy-on-write list because the service thread adds the event while the test thread
        // polls and reads it.
        List<MsgEvent> events = new CopyOnWriteArrayList<>();
        Subscription subscription = MsgBus.getInstance().toObserverable().subscribe(events::add);
        // A two-element array, event name then message object; note prev_id 99 against id 100,
        // since the assertions expect 99.
        String frame = "[\"new_msg\",{\"id\":\"100\",\"prev_id\":\"99\",\"target_id\":\"u2\",\"conv_type\":\"private\","
                + "\"content_type\":\"text\",\"content\":{\"text\":\"hi\"},\"brief\":\"hi\",\"created_at\":\"2026-01-01T00:00:00Z\","
                + "\"sender\":{\"id\":\"u2\",\"nickname\":\"Bob\",\"conv_type\":\"private\"},"
                + "\"receiver\":{\"id\":\"u1\",\"nickname\":\"Me\",\"conv_type\":\"private\"}}]";
        // The frame goes in as bytes under GTIntentService.EXTRA_PAYLOAD, the extra the service
        // reads its payload from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetuiIntentService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, frame.getBytes());

        // Flags 0 and start id 1; the intent is queued and handled off the test thread, hence the
        // wait below.
        Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
        // IntentService handles the intent on its own looper thread.
        AppServer.await(() -> !events.isEmpty());
        subscription.unsubscribe();

        assertEquals(1, events.size());
        assertEquals(MsgEvent.NEW_MSG_COMING, events.get(0).getWhat());
        // The sender u2 is the target because the receiver u1 is this phone's side of a private
        // chat.
        assertEquals("u2", events.get(0).getLoadParams().targetId);
        assertEquals(99L, events.get(0).getLoadParams().msgId.getValue());
    }
}
