/*
 * Checks that the contact picker hands a chosen group conversation back to its caller. setUp
 * creates two users and a group peer holding both, then signs one of them in, so the group is
 * among that user's contacts. The test opens the picker with an "image" type extra, taps the
 * group's row once it appears, and reads the result code and extras Robolectric recorded for the
 * activity.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactSelectActivityTest {
    private AppServer app;
    private State.User team;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        State.User ann = app.user("Ann", "+15550100");
        State.User bob = app.user("Bob", "+15550111");
        team = app.state.addPeer("group", "Team");
        // Members are set before sign-in and before the screen is built, so the list fetched at
        // launch already includes the group.
        team.members.addAll(Arrays.asList(ann.id, bob.id));
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pickedGroupIsHandedBack() throws Exception {
        ContactSelectActivity activity = Robolectric.buildActivity(ContactSelectActivity.class,
                new Intent().putExtra(ContactSelectActivity.EXTRA_TYPE, "image")).setup().get();
        View list = activity.findViewById(R.id.rv_contacts);
        AppServer.await(() -> AppServer.findText(list, "Team") != null);
        // findText finds the label, and the click goes to the row that holds it.
        AppServer.row(AppServer.findText(list, "Team")).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(team.id, result.getStringExtra(ContactSelectActivity.RESULT_USER_ID));
        // The result carries both the picked peer's id and its conversation type, here the "group"
        // type given to addPeer in setUp.
        assertEquals("group", result.getStringExtra(ContactSelectActivity.RESULT_USER_CONV_TYPE));
    }
}
