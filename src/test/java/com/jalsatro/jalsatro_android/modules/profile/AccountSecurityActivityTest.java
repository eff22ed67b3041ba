/*
 * Checks that turning off the "find me by my phone number" switch on the account security screen
 * first asks for confirmation. In setUp, Ann signs in to a fresh AppServer, the screen is built
 * and the switch is clicked, so every test starts with the confirmation dialog up. The test then
 * either confirms and waits for the server's list to show the row off, or cancels and checks the
 * switch, the request count and the server row. tearDown stops the server after each test.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.jalsatro.jalsatro_android.modules.profile.SettingActivityTest.isOn;
import static com.jalsatro.jalsatro_android.modules.profile.SettingActivityTest.switchOf;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AccountSecurityActivityTest {
    private static final String FIND_ME = "Find me by my phone number";
    private AppServer app;
    private SwitchCompat sw;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550105"));
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        sw = switchOf(activity, FIND_ME);
        // The switch is clicked here rather than in each test, so both tests begin from the same
        // open dialog.
        sw.performClick();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Fails the test unless the latest dialog is still showing, and returns it so its buttons can
     * be pressed.
     */
    private AlertDialog confirmation() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void confirmedSwitchTurnsTheSettingOff() throws Exception {
        confirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the server's current list until the row reads off; the change is sent
        // asynchronously after confirming.
        AppServer.await(() -> !isOn(Api.get().accountSecurity(Api.NETWORK_VALUE), FIND_ME));
    }

    @Test
    public void cancelledSwitchGoesBackOnAndSendsNothing() throws Exception {
        // Read before cancelling, so the equality below shows that cancelling sent no request.
        int requests = app.server.web.getRequestCount();
        confirmation().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper, such as dismissing the dialog and setting the
        // switch back, before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(sw.isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(requests, app.server.web.getRequestCount());
        assertTrue(isOn(Api.get().accountSecurity(Api.NETWORK_VALUE), FIND_ME));
    }
}
