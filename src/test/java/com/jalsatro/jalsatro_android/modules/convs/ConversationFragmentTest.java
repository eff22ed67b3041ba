package com.jalsatro.jalsatro_android.modules.convs;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvListBean;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.chat.ChatActivity;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationFragmentTest {
    private AppServer app;
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550108"));
        screen = AppServer.host(new ConversationFragment());
        activity = screen.get();
        AppServer.await(() -> AppServer.findText(root(), "Assistant") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private View root() {
        return activity.findViewById(android.R.id.content);
    }

    /** The bot's row as the server lists it now. */
    private ConvBean botConv() {
        ConvListBean list = Api.get().getConvList(Api.NETWORK_VALUE).toBlocking().first();
        for (ConvBean conv : list.convs) {
            if (conv.peer.id.equals(app.server.chat.bot.id)) {
                return conv;
            }
        }
        return null;
    }

    private View botRow() {
        return AppServer.row(AppServer.findText(root(), "Assistant"));
    }

    /** Long-presses the bot's row and picks the menu entry. */
    private void pick(String entry) throws Exception {
        botRow().performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        AppServer.findText(menu.getContentView(), entry).performClick();
    }

    @Test
    public void openingConversationShowsItsHistoryAndMarksItRead() throws Exception {
        assertEquals(1, botConv().unread_count);
        botRow().performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        AppServer.await(() -> AppServer.findText(chat.getWindow().getDecorView(),
                "Hello Ann, I am the assistant. Send me a text.") != null);
        AppServer.await(() -> botConv().unread_count == 0);
    }

    @Test
    public void longPressMutesThenUnmutes() throws Exception {
        pick("Mute");
        AppServer.await(() -> botConv().is_mute);
        pick("Unmute");
        AppServer.await(() -> !botConv().is_mute);
    }

    @Test
    public void longPressDeleteRemovesTheConversation() throws Exception {
        pick("Delete");
        AppServer.await(() -> AppServer.findText(root(), "Assistant") == null);
        assertEquals(null, botConv());
    }

    @Test
    public void offlineListShowsTheCachedConversationsUnderAWarning() throws Exception {
        app.stop();
        screen.stop().start();
        AppServer.await(() -> AppServer.findText(root(), "Network unavailable") != null);
        assertNotNull(AppServer.findText(root(), "Assistant"));
    }
}
