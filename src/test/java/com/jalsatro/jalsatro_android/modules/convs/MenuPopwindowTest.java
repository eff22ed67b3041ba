package com.jalsatro.jalsatro_android.modules.convs;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.transfer.SendBtcActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConversationFragment()).commitNow();
        ViewGroup header = activity.findViewById(R.id.header);
        AppServer.await(() -> shadowOf(header.getChildAt(header.getChildCount() - 1)).getOnClickListener() != null);
        header.getChildAt(header.getChildCount() - 1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());

        View item = (View) AppServer.findText(menu.getContentView(), "Send bitcoin").getParent();
        item.performClick();
        assertFalse(menu.isShowing());
        assertEquals(SendBtcActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(shadowOf(activity).getNextStartedActivity(), 0).activityInfo.name);
    }
}
