/*
 * Covers the group-member screen, both for creating a group and for adding to one. setUp signs in
 * a user who shares a group with two others, so both appear as contacts. choose opens the screen
 * for a given URI, ticks rows by name, and taps the done button, whose label shows how many are
 * ticked. The tests then check the group the server holds or, when nothing is chosen, a toast and
 * no new peer.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.route.UriCreator;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GroupContactActivityTest {
    private AppServer app;
    private State.User ann, bob, carl;

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        ann = app.user("Ann", "+15550100");
        bob = app.user("Bob", "+15550111");
        carl = app.user("Carl", "+15550122");
        app.signIn(ann);
        // A group they share makes Bob and Carl Ann's contacts.
        group(ann, bob, carl);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Each call adds a new peer named Team, even if one exists already, so
     * addedMemberJoinsTheGroup works on a second Team.
     */
    private State.User group(State.User... members) {
        State.User group = app.state.addPeer("group", "Team");
        Arrays.stream(members).forEach(m -> group.members.add(m.id));
        return group;
    }

    /** Opens the member screen, ticks the named rows and taps the header's done button. */
    private GroupContactActivity choose(Uri uri, String... names) throws Exception {
        GroupContactActivity activity = Robolectric.buildActivity(GroupContactActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        View root = activity.getWindow().getDecorView();
        // With no names to tick, it waits for the done label formatted with 0 instead, so the
        // screen is drawn before the tap.
        AppServer.await(() -> AppServer.findText(root, names.length > 0 ? names[0] : String.format(activity.getString(R.string.done), 0)) != null);
        for (String name : names) {
            AppServer.row(AppServer.findText(root, name)).performClick();
            // Idling the main looper lets work posted by the click run, so the done label carries
            // the new count before the next lookup.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The button is found by its counted label: two ticks give the done string formatted with
        // 2. If the count shown differed, no view would be found.
        AppServer.tap(AppServer.findText(root, String.format(activity.getString(R.string.done), names.length)));
        return activity;
    }

    @Test
    public void createdGroupHoldsTheChosenContactsAndItsConversationOpens() throws Exception {
        GroupContactActivity activity = choose(UriCreator.groupMemberCreate(), "Bob", "Carl");
        // The screen finishes once the group is made, and the conversation it opens is the next
        // started activity.
        AppServer.await(activity::isFinishing);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        State.User group = app.state.peers.get(started.getData().getQueryParameter("target_id"));
        // The creator comes first, then the chosen contacts in the order they were ticked.
        assertEquals(Arrays.asList(ann.id, bob.id, carl.id), group.members);
    }

    @Test
    public void creatingWithNoOneChosenIsRefused() throws Exception {
        int peers = app.state.peers.size();
        GroupContactActivity activity = choose(UriCreator.groupMemberCreate());
        // The unchanged peer count shows the refused request created no group.
        AppServer.await(() -> "Please choose at least one contact".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertEquals(peers, app.state.peers.size());
    }

    @Test
    public void addedMemberJoinsTheGroup() throws Exception {
        // A new two-member group, so adding Carl must append him after the existing members.
        State.User team = group(ann, bob);
        GroupContactActivity activity = choose(UriCreator.groupMemberAdd(team.id), "Carl");
        AppServer.await(activity::isFinishing);

        assertEquals(Arrays.asList(ann.id, bob.id, carl.id), team.members);
    }
}
