/*
 * Sends chat text through MsgSender against the in-process server and follows the results on the
 * message bus and in the database. Setup creates the server, adds Bob as the peer and signs in
 * Ann. It then subscribes to MsgBus, which the AppServer constructor has just reset, so every
 * event of this test goes into a blocking queue. next() skips events until the wanted kind
 * arrives, and stored() polls the message table by request id until a row exists in the wanted
 * status. A send to Bob passes through SENDING to SENT and loads back through MsgLoadBus, while a
 * send to target "404" ends FAILED.
 */
package com.jalsatro.jalsatro_android.global.message;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.data.dao.MsgHolderModelDao;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadEvent;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MsgSenderTest {
    private AppServer app;
    private State.User peer;
    /**
     * The bus delivers events on other threads; the blocking queue lets the test thread wait for
     * them.
     */
    private final BlockingQueue<MsgEvent> events = new LinkedBlockingQueue<>();
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        // The peer exists on the server before sign-in, so sends to its id have a receiver.
        peer = app.user("Bob", "+15550003");
        app.signIn(app.user("Ann", "+15550001"));
        // Subscribing after the constructor's reset ties this subscription to the bus instance the
        // app now uses.
        subscription = MsgBus.getInstance().toObserverable().subscribe(events::add);
    }

    @After
    public void tearDown() throws Exception {
        // Unsubscribing stops the bus from filling this queue after the test.
        subscription.unsubscribe();
        app.stop();
    }

    @Test
    public void sentTextIsLoadedBackAsSent() throws Exception {
        MsgSender.getInstance().sendTxtMsg(peer.id, ConversationType.PRIVATE, "hello");
        // The request id is the key that identifies the message in the table and on the bus.
        String requestId = next(MsgEvent.MSG_SENT).getMsgHolder().getRequestId();
        // With a null status, the first row found is returned, and at that point it is still
        // sending.
        assertEquals(SentStatus.SENDING, stored(requestId, null).getSentStatus());

        // The push manager's MsgDataLoader (started at sign-in, as the landing screen starts it) answers the load.
        MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_NEW, new LoadParams(peer.id, ConversationType.PRIVATE)));
        // The list answers the LOAD_NEW load for Bob's private conversation; its first entry is
        // the message just sent.
        MsgHolderModel loaded = next(MsgEvent.MSG_LIST_COMING).getMsgHolderList().get(0);
        assertEquals(requestId, loaded.getRequestId());
        assertTrue(loaded.getFromMe());
        assertEquals("hello", TextMsg.fromJson(loaded.getContent()).getText());
        // This waits until the server's acceptance has turned the stored row to SENT.
        assertEquals(SentStatus.SENT, stored(requestId, SentStatus.SENT).getSentStatus());
    }

    @Test
    public void refusedTextIsMarkedFailed() throws Exception {
        // Target "404" is answered with a failure, which marks the message failed.
        MsgSender.getInstance().sendTxtMsg("404", ConversationType.PRIVATE, "hello");
        String requestId = next(MsgEvent.MSG_SENT_FAILED).getMsgHolder().getRequestId();
        assertEquals(SentStatus.FAILED, stored(requestId, SentStatus.FAILED).getSentStatus());
    }

    /**
     * Each poll waits up to 10 s, so a missing event fails with its kind instead of hanging.
     */
    private MsgEvent next(int what) throws InterruptedException {
        MsgEvent event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event " + what, event);
        } while (event.getWhat() != what);
        return event;
    }

    /** The stored row of the request, once it exists (with the given status when not null). */
    private static MsgHolderModel stored(String requestId, SentStatus status) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, since the row and its status are written off the
        // test thread.
        for (int i = 0; i < 100; i++) {
            // unique() gives null while no row with this request id exists yet.
            MsgHolderModel row = App.daoSession.getMsgHolderModelDao().queryBuilder()
                    .where(MsgHolderModelDao.Properties.RequestId.eq(requestId)).unique();
            if (row != null && (status == null || row.getSentStatus() == status)) {
                return row;
            }
            Thread.sleep(50);
        }
        // Reached only when no matching row appeared within the tries.
        throw new AssertionError("no stored row " + requestId + " " + status);
    }
}
