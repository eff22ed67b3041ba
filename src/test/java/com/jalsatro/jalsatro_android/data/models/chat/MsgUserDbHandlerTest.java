/*
 * Checks MsgUserDbHandler's upsert keyed by the peer id. A second write with the same id replaces
 * the fields of the existing row and keeps its primary key. Reads after clearing the session come
 * from the table itself. A second test seeds two rows with one id so that the asynchronous upsert
 * fails, and runs it on the calling thread.
 */
package com.jalsatro.jalsatro_android.data.models.chat;

import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MsgUserDbHandlerTest {

    @Before
    public void openDb() {
        App.initDb("13800000000");
    }

    /**
     * The desc is derived from the nickname, so a stale desc would show that an update left fields
     * behind.
     */
    private static MsgUserModel peer(String id, String nickname) {
        MsgUserModel peer = new MsgUserModel();
        peer.setId(id);
        peer.setNickname(nickname);
        peer.setDesc("desc of " + nickname);
        peer.setConvType(ConversationType.BOT);
        return peer;
    }

    @Test
    public void storesThenUpdatesPeerById() {
        MsgUserDbHandler handler = new MsgUserDbHandler();
        MsgUserModel first = handler.insertOrUpdateSync(peer("u1", "Alice"));
        MsgUserModel second = handler.insertOrUpdateSync(peer("u1", "Alicia"));
        handler.insertOrUpdateSync(peer("u2", "Bob"));

        // An equal primary key shows the second call updated the row instead of inserting a new
        // one.
        assertEquals(first.getPrimaryId(), second.getPrimaryId());
        // read back from SQLite, not from the session's cache
        App.daoSession.clear();
        List<MsgUserModel> rows = App.daoSession.getMsgUserModelDao().loadAll();
        // Two rows are expected: "u1" once after its update, plus "u2".
        assertEquals(2, rows.size());
        MsgUserModel stored = handler.queryByTargetIdAndConvTypeSync("u1", ConversationType.BOT);
        assertEquals("Alicia", stored.getNickname());
        assertEquals("desc of Alicia", stored.getDesc());
        assertEquals(ConversationType.BOT, stored.getConvType());
        // An id with no row gives null, not an exception.
        assertNull(handler.queryByTargetIdAndConvTypeSync("u3", ConversationType.BOT));
    }

    /** An upsert that fails (two rows share the id) ends in its error handler, not in an uncaught error. */
    @Test
    public void failedAsyncUpsertIsHandled() {
        // Inserting straight through the DAO bypasses the handler's id check and leaves two "u1"
        // rows.
        App.daoSession.getMsgUserModelDao().insert(peer("u1", "Alice"));
        App.daoSession.getMsgUserModelDao().insert(peer("u1", "Alice"));
        // With the io scheduler swapped for immediate, the upsert and its error handling finish
        // inside the call below. An error that escapes would fail this test.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        try {
            new MsgUserDbHandler().insertOrUpdate(peer("u1", "Alicia"));
        } finally {
            // The reset runs in finally so later tests get the real io scheduler back.
            RxJavaHooks.reset();
        }
    }
}
