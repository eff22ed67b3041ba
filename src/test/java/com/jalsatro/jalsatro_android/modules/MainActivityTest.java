/*
 * Drives MainActivity against the AppServer stub with a user signed in. Tab clicks change the
 * pager page and lower or clear the first tab's badge. A newer server version brings up an upgrade
 * dialog that cannot be dismissed. setUp signs in before any activity is built, and tearDown stops
 * the stub server.
 */
package com.jalsatro.jalsatro_android.modules;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MainActivityTest {
    private AppServer app;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550101"));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void tabsSwitchPagesAndTheirRulesLowerOrClearTheBadge() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlphaTabsIndicator tabs = activity.findViewById(R.id.alphaIndicator);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The badge is set straight on the tab view so the test controls its starting value of 3.
        tabs.getTabView(0).showNumber(3);
        // Rules under test: moving to tab 2 keeps the badge at 3, a click on tab 0 then lowers it
        // by one to 2, and opening tab 3 clears it.
        tabs.getTabView(2).performClick();
        // Waits for the contacts page text so the page switch has finished before the badge is
        // read.
        AppServer.await(() -> AppServer.findText(pager, "Add contacts") != null);
        assertEquals(3, tabs.getTabView(0).getBadgeNumber());
        tabs.getTabView(0).performClick();
        assertEquals(2, tabs.getTabView(0).getBadgeNumber());
        tabs.getTabView(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0, tabs.getTabView(0).getBadgeNumber());
    }

    @Test
    public void newerServerVersionAsksToUpgrade() throws Exception {
        // Set before the activity is built, so the version check made on startup sees 2.0.
        app.state.latestVersion = "2.0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(AppServer.findText(dialog.getWindow().getDecorView(), "Version 2.0 is out"));
        // 1.0.0 against 2.0: a new major version, so the dialog offers no way out
        assertEquals(View.GONE, ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Back is ignored: the dialog is still showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
