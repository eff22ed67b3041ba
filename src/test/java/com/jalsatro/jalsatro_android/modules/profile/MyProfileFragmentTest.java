/*
 * Hosts the profile fragment in an activity with Ann signed in, waits for its rows to render, then
 * checks the name shown and where two taps lead. tearDown stops the AppServer that setUp creates.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MyProfileFragmentTest {
    private AppServer app;
    private State.User ann;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        ann = app.user("Ann", "+15550102");
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void showsMyNameAndRowsThatOpenTheirScreens() throws Exception {
        // AppServer.host wraps the fragment in an activity so its views can be found from the
        // activity's content view.
        AppCompatActivity activity = AppServer.host(new MyProfileFragment()).get();
        View root = activity.findViewById(android.R.id.content);
        // The rows fill in asynchronously, so the test waits for the "Settings" row before reading
        // any text.
        AppServer.await(() -> AppServer.findText(root, "Settings") != null);

        assertNotNull(AppServer.findText(root.findViewById(R.id.tvName), "Ann"));
        AppServer.tap(AppServer.findText(root, "My QR code"));
        // getNextStartedActivity returns the intent the tap recorded, so each check reads the
        // intent its own tap started.
        assertEquals(MyQRCodeActivity.class.getName(), AppServer.screenOf(shadowOf(activity).getNextStartedActivity()));
        root.findViewById(R.id.tvModify).performClick();
        // The edit link opens a screen whose URI carries Ann's id as target_id.
        assertEquals(ann.id, shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("target_id"));
    }
}
