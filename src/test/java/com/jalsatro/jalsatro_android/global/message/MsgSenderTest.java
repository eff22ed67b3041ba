package com.jalsatro.jalsatro_android.global.message;

import com.jalsatro.jalsatro_android.data.dao.MsgHolderModelDao;
import com.jalsatro.jalsatro_android.data.models.UserMyself;
import com.jalsatro.jalsatro_android.data.models.chat.MsgHolderModel;
import com.jalsatro.jalsatro_android.data.models.chat.content.TextMsg;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.models.chat.helper.SentStatus;
import com.jalsatro.jalsatro_android.extras.bus.LoadParams;
import com.jalsatro.jalsatro_android.extras.bus.MsgBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgEvent;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadBus;
import com.jalsatro.jalsatro_android.extras.bus.MsgLoadEvent;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.SharedPreferenceUtils;
import com.jalsatro.stubserver.State;
import com.jalsatro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MsgSenderTest {
    private StubServer server;
    private State.User peer;
    private final BlockingQueue<MsgEvent> events = new LinkedBlockingQueue<>();
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new State());
        server.start(0);
        State.User me = server.state.addPeer("private", "Ann");
        peer = server.state.addPeer("private", "Bob");
        signIn(me);
        // The singleton keeps the database it first saw; each test signs in to a fresh one.
        Constructor<MsgSender> fresh = MsgSender.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Field instance = MsgSender.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, fresh.newInstance());
        subscription = MsgBus.getInstance().toObserverable().subscribe(events::add);
    }

    @After
    public void tearDown() throws Exception {
        subscription.unsubscribe();
        server.web.shutdown();
    }

    @Test
    public void sentTextIsLoadedBackAsSent() throws Exception {
        new MsgDataLoader();

        MsgSender.getInstance().sendTxtMsg(peer.id, ConversationType.PRIVATE, "hello");
        String requestId = next(MsgEvent.MSG_SENT).getMsgHolder().getRequestId();
        assertEquals(SentStatus.SENDING, stored(requestId, null).getSentStatus());

        MsgLoadBus.getInstance().post(new MsgLoadEvent(MsgLoadEvent.LOAD_NEW, new LoadParams(peer.id, ConversationType.PRIVATE)));
        MsgHolderModel loaded = next(MsgEvent.MSG_LIST_COMING).getMsgHolderList().get(0);
        assertEquals(requestId, loaded.getRequestId());
        assertTrue(loaded.getFromMe());
        assertEquals("hello", TextMsg.fromJson(loaded.getContent()).getText());
        assertEquals(SentStatus.SENT, stored(requestId, SentStatus.SENT).getSentStatus());
    }

    @Test
    public void refusedTextIsMarkedFailed() throws Exception {
        MsgSender.getInstance().sendTxtMsg("404", ConversationType.PRIVATE, "hello");
        String requestId = next(MsgEvent.MSG_SENT_FAILED).getMsgHolder().getRequestId();
        assertEquals(SentStatus.FAILED, stored(requestId, SentStatus.FAILED).getSentStatus());
    }

    private void signIn(State.User user) {
        user.phone = "+15550001";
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
        for (int i = 0; i < 100; i++) {
            MsgHolderModel row = App.daoSession.getMsgHolderModelDao().queryBuilder()
                    .where(MsgHolderModelDao.Properties.RequestId.eq(requestId)).unique();
            if (row != null && (status == null || row.getSentStatus() == status)) {
                return row;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no stored row " + requestId + " " + status);
    }
}
