/*
 * Opens the profile screen through a view intent built by UriCreator and checks what it shows for
 * a single user and for a group. setUp adds Ann and Bob to a fresh AppServer and signs in Ann. The
 * open helper waits until the peer's nickname appears, which means the profile has loaded. The
 * group test also leaves the group through the confirmation dialog and checks the server's member
 * list.
 */
package com.jalsatro.jalsatro_android.modules.profile;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProfileActivityTest {
    private AppServer app;
    private State.User ann, bob;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        ann = app.user("Ann", "+15550100");
        bob = app.user("Bob", "+15550111");
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Builds the screen from a view intent carrying the peer's profile URI and returns only after
     * the nickname view shows the peer's nickname, so callers read loaded data.
     */
    private ProfileActivity open(State.User peer, ConversationType type) throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, UriCreator.profile(peer.id, type))).setup().get();
        // contentEquals compares against the CharSequence that getText returns, without calling
        // toString.
        AppServer.await(() -> peer.nickname.contentEquals(((TextView) activity.findViewById(R.id.tvNickname)).getText()));
        return activity;
    }

    @Test
    public void userProfileShowsTheUser() throws Exception {
        ProfileActivity activity = open(bob, ConversationType.PRIVATE);

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(AppServer.findText(activity.getWindow().getDecorView(), "Send a message"));
        // A one-to-one profile hides the member list and the leave button.
        assertEquals(View.GONE, activity.findViewById(R.id.llMembers).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exit).getVisibility());
    }

    @Test
    public void groupProfileListsMembersAndLeavingTakesMeOut() throws Exception {
        // Created on the stub server's state; Ann and Bob are then added as its members.
        State.User team = app.state.addPeer("group", "Team");
        team.members.addAll(Arrays.asList(ann.id, bob.id));
        ProfileActivity activity = open(team, ConversationType.GROUP);
        View members = activity.findViewById(R.id.memberList);
        assertNotNull(AppServer.findText(members, "Bob"));

        activity.findViewById(R.id.exit).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the leave dialog sends the request; the activity finishes once the server has
        // answered.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppServer.await(activity::isFinishing);

        // The screen returns EXIT as its result code, so the screen that started it can tell that
        // the user left.
        assertEquals(ProfileActivity.EXIT, shadowOf(activity).getResultCode());
        // The server's state now lists only Bob, showing that Ann was removed.
        assertEquals(Arrays.asList(bob.id), team.members);
    }
}
