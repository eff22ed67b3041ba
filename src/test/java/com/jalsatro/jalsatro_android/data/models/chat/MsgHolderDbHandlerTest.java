/*
 * Round-trips one private text message through MsgHolderDbHandler. The test stores it with the
 * asynchronous upsert and waits until the DAO counts a row. It then clears the session cache and
 * loads the message back by target id and conversation type through the callback. Finally it
 * checks the id, the JSON content, the target peer's nickname and the synchronous id lookup.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.data.models.chat.helper.BigId;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ContentType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MsgHolderDbHandlerTest {

    @Before
    public void openDb() {
        // Each test opens the database named by this phone number, so the DAO session exists
        // before the handler is used.
        App.initDb("13800000000");
    }

    @Test
    public void storedMessageLoadsBackWithItsPeer() throws Exception {
        MsgUserModel peer = new MsgUserModel();
        peer.setId("u2");
        peer.setNickname("Bob");
        peer.setConvType(ConversationType.PRIVATE);

        // Target id "u2" with PRIVATE is the same key that loadByTargetIdAndConvType queries with
        // below.
        MsgHolderModel msg = MsgHolderModel.obtain(ConversationType.PRIVATE, "u2");
        msg.setFromMe(false);
        msg.setTargetUser(peer);
        msg.setSenderUser(peer);
        msg.setSenderId("u2");
        msg.setSenderConvType(ConversationType.PRIVATE);
        msg.setContentType(ContentType.TEXT);
        msg.setContent("{\"text\":\"hi\"}");
        // Id 42 with previous id 41 forms a one-message chain; the assertions later read 42 back.
        msg.setId(new BigId(42L));
        msg.setLastId(new BigId(42L));
        msg.setPrevId(new BigId(41L));
        msg.setCreatedAt(1000L);
        msg.setSentStatus(SentStatus.SENT);

        CountDownLatch loaded = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand its list out to the test method.
        final List<?>[] got = new List<?>[1];
        MsgHolderDbHandler handler = new MsgHolderDbHandler(new MsgHolderDbHandler.Callback() {
            @Override
            public void onSucc(int loadType, List<MsgHolderModel> list, LoadParams loadParams) {
                got[0] = list;
                loaded.countDown();
            }

            @Override
            public void onFailed(Throwable e) {
                // Failure also releases the latch, so the test does not wait the full 5 s; got[0]
                // stays null and the size check then fails.
                loaded.countDown();
            }
        });
        handler.insertOrUpdateByIdOrReqId(Collections.singletonList(msg));
        // the write runs on an io thread
        AppServer.await(() -> App.daoSession.getMsgHolderModelDao().count() > 0);
        // Dropping the cached entities forces the load to rebuild the message and its peer from
        // SQLite.
        App.daoSession.clear();

        handler.loadByTargetIdAndConvType("u2", ConversationType.PRIVATE, 20);
        // The latch's await returns false after 5 s if neither callback ran, which fails the
        // assertTrue.
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertEquals(1, got[0].size());
        MsgHolderModel stored = (MsgHolderModel) got[0].get(0);
        assertEquals(42L, stored.getId().getValue());
        assertEquals("{\"text\":\"hi\"}", stored.getContent());
        // The nickname can only come from the peer stored with the message, since the cache was
        // cleared.
        assertEquals("Bob", stored.getTargetUser().getNickname());
        assertTrue(handler.hasIdSync(new BigId(42L)));
    }
}
