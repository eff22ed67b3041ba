/*
 * Exercises the conversation list fragment against a local server. setUp signs in one user, has
 * another user send them a text message, hosts the fragment, and waits until the sender's row
 * shows. bobConv reads the sender's conversation straight from the server, so tests can check
 * unread counts, mute state and deletion there. pick long-presses that row and taps a popup menu
 * entry by its text. Further tests cover the offline warning, whether clicks stay correct after
 * the warning shifts rows, and the bots folder with its mark-all-read.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvBean;
import com.jalsatro.jalsatro_android.data.netmodels.chat.ConvListBean;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoBus;
import com.jalsatro.jalsatro_android.extras.bus.NetInfoEvent;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.MainActivity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConversationFragmentTest {
    private AppServer app;
    private State.User bob;
    private ActivityController<AppCompatActivity> screen;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        State.User ann = app.user("Ann", "+15550108");
        bob = app.user("Bob", "+15550109");
        app.signIn(ann);
        JsonObject hi = new JsonObject();
        hi.addProperty("text", "hi Ann");
        // Delivery happens while holding app.state's lock, so it runs as one step with respect to
        // other code that synchronizes on it.
        synchronized (app.state) {
            // One unread text message, so the sender's conversation starts with an unread_count of
            // 1.
            app.server.chat.deliver(bob, ann.id, "text", hi, null, "hi Ann");
        }
        screen = AppServer.host(new ConversationFragment());
        activity = screen.get();
        AppServer.await(() -> AppServer.findText(root(), "Bob") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private View root() {
        return activity.findViewById(android.R.id.content);
    }

    /** Bob's row as the server lists it now. */
    private ConvBean bobConv() {
        // Blocks for the first result of the list call. It returns null when no conversation has
        // Bob as its peer, which the delete test relies on.
        ConvListBean list = Api.get().getConvList(Api.NETWORK_VALUE).toBlocking().first();
        for (ConvBean conv : list.convs) {
            if (conv.peer.id.equals(bob.id)) {
                return conv;
            }
        }
        return null;
    }

    private View bobRow() {
        return AppServer.row(AppServer.findText(root(), "Bob"));
    }

    /** Long-presses Bob's row and picks the menu entry. */
    private void pick(String entry) throws Exception {
        // The menu is taken as the application's latest popup and must be showing before an entry
        // is clicked.
        bobRow().performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        AppServer.findText(menu.getContentView(), entry).performClick();
    }

    @Test
    public void openingConversationShowsItsHistoryAndMarksItRead() throws Exception {
        assertEquals(1, bobConv().unread_count);
        bobRow().performClick();
        // Robolectric only records the started intent, so the chat screen is built from it by
        // hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

        AppServer.await(() -> AppServer.findText(chat.getWindow().getDecorView(), "hi Ann") != null);
        // The server count dropping to 0 shows that opening the chat marked it read.
        AppServer.await(() -> bobConv().unread_count == 0);
    }

    @Test
    public void longPressMutesThenUnmutes() throws Exception {
        pick("Mute");
        // Each step is checked against the server, not the screen.
        AppServer.await(() -> bobConv().is_mute);
        pick("Unmute");
        AppServer.await(() -> !bobConv().is_mute);
    }

    @Test
    public void longPressDeleteRemovesTheConversation() throws Exception {
        pick("Delete");
        AppServer.await(() -> AppServer.findText(root(), "Bob") == null);
        // bobConv returns null once the server no longer lists the conversation.
        assertEquals(null, bobConv());
    }

    @Test
    public void offlineListShowsTheCachedConversationsUnderAWarning() throws Exception {
        // Stopping and restarting the screen with the server down makes it load again and fail.
        // The name that stays shown comes from the cached list.
        app.stop();
        screen.stop().start();
        AppServer.await(() -> AppServer.findText(root(), "Network unavailable") != null);
        assertNotNull(AppServer.findText(root(), "Bob"));
    }

    @Test
    public void rowsMovedDownByANewWarningOpenTheirOwnConversations() throws Exception {
        // as the connectivity service tells of a lost network
        NetInfoBus.getInstance().post(new NetInfoEvent(false));
        AppServer.await(() -> AppServer.findText(root(), "Network unavailable") != null);
        // The warning pushes rows down, and clicking Bob's row must still open Bob's conversation,
        // checked by its target_id.
        bobRow().performClick();
        assertEquals(bob.id, shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("target_id"));
    }

    @Test
    public void botsFolderListsTheBotsAndMarksThemRead() throws Exception {
        AppServer.tap(AppServer.findText(root(), "Bots"));
        // The bots entry starts MainActivity, which is built from the recorded intent.
        MainActivity folder = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = folder.getWindow().getDecorView();
        View list = folder.findViewById(R.id.conversations_list);
        // The folder counts one unread message from Assistant, and the folder list leaves out the
        // human sender.
        AppServer.await(() -> AppServer.findText(screen, "Unread: 1") != null);
        assertNotNull(AppServer.findText(list, "Assistant"));
        assertNull(AppServer.findText(list, "Bob"));

        AppServer.tap(AppServer.findText(screen, "Mark all read"));
        AppServer.await(() -> AppServer.findText(screen, "Unread: 0") != null);
        View badge = AppServer.row(AppServer.findText(list, "Assistant")).findViewById(R.id.conversation_unread_count);
        // After mark-all-read, the row's badge is hidden, not just set to zero.
        assertEquals(View.GONE, badge.getVisibility());
        AppServer.tap(AppServer.findText(screen, "Back"));
        assertTrue(folder.isFinishing());
    }
}
