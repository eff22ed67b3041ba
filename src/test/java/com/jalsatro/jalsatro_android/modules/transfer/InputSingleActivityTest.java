/*
 * Opens the single-input screen through a group rename URI and checks that a submitted name
 * reaches the server while an empty one is not sent. setUp signs in Ann, makes a group on the stub
 * server with her as its only member, and builds the screen for that group. tearDown stops the
 * server.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InputSingleActivityTest {
    private AppServer app;
    private State.User team;
    private InputSingleActivity activity;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        State.User ann = app.user("Ann", "+15550100");
        app.signIn(ann);
        team = app.state.addPeer("group", "Team");
        // Ann is made a member so the rename is made by someone in the group.
        team.members.add(ann.id);
        // The group's id goes into the rename URI as target_id.
        activity = Robolectric.buildActivity(InputSingleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatro://group/rename?target_id=" + team.id))).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void renameGivesTheGroupTheNewName() throws Exception {
        ((EditText) activity.findViewById(R.id.input)).setText("Climbers");
        activity.findViewById(R.id.submit).performClick();
        // The screen finishes only after the rename has gone through.
        AppServer.await(activity::isFinishing);

        // The server state's nickname shows that the new name arrived.
        assertEquals("Climbers", team.nickname);
    }

    @Test
    public void emptyNameIsNotSent() throws Exception {
        // Nothing has been typed, so the field is empty when submit is clicked.
        activity.findViewById(R.id.submit).performClick();

        // The screen stays open and the group keeps its old name.
        assertFalse(activity.isFinishing());
        assertEquals("Team", team.nickname);
    }
}
