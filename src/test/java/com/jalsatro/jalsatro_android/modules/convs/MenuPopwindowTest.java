/*
 * Checks that the last button in the conversation header, once wired, opens a popup menu, and that
 * choosing "Send bitcoin" closes the menu and starts the transfer screen. The menu is shown only
 * after the server has answered, so the test waits for the button's click listener first.
 */
package com.jalsatro.jalsatro_android.modules.convs;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.transfer.SendBtcActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MenuPopwindowTest {
    private AppServer app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void headerButtonShowsTheServersMenuAndAnItemOpensItsLink() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550107"));
        AppCompatActivity activity = AppServer.host(new ConversationFragment()).get();
        ViewGroup header = activity.findViewById(R.id.header);
        // Clicking before a listener is set would do nothing, so the test waits for the last
        // header child to get one.
        AppServer.await(() -> shadowOf(header.getChildAt(header.getChildCount() - 1)).getOnClickListener() != null);
        header.getChildAt(header.getChildCount() - 1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        AppServer.tap(AppServer.findText(menu.getContentView(), "Send bitcoin"));
        // Picking an item must dismiss the menu as well as start the screen.
        assertFalse(menu.isShowing());
        // screenOf turns the started intent into the class name of its target activity.
        assertEquals(SendBtcActivity.class.getName(), AppServer.screenOf(shadowOf(activity).getNextStartedActivity()));
    }
}
