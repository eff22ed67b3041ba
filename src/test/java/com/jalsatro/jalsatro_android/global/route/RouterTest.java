/*
 * Checks Router.handle on app URIs. Each known URI returns true and starts its screen, read back
 * from the bare host activity's shadow. An unknown host returns false, starts nothing and shows a
 * toast. A scheme-less path also returns false.
 */
package com.jalsatro.jalsatro_android.global.route;

import android.app.Activity;
import android.net.Uri;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.modules.chat.ChatActivity;
import com.jalsatro.jalsatro_android.modules.contact.GroupContactActivity;
import com.jalsatro.jalsatro_android.modules.transfer.InputSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
	/**
	 * One plain activity is shared by the tests as the context Router starts screens from.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Fails at once if the router declines the URI, then names the class of the intent it just
	 * started.
	 */
	private String openedBy(Uri uri) {
		assertTrue(Router.handle(activity, uri));
		return AppServer.screenOf(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void uriCreatorUrisOpenTheirScreens() {
		assertEquals(ChatActivity.class.getName(), openedBy(UriCreator.conversation("7", ConversationType.PRIVATE)));
		// The group host splits by path between the member list and renaming.
		assertEquals(GroupContactActivity.class.getName(), openedBy(UriCreator.groupMemberList("9")));
		assertEquals(InputSingleActivity.class.getName(), openedBy(Uri.parse("jalsatro://group/rename?target_id=9")));
	}

	@Test
	public void unknownUriStartsNothingAndTellsTheUser() {
		// The host "nowhere" matches no route, so handle reports false instead of throwing.
		assertFalse(Router.handle(activity, Uri.parse("jalsatro://nowhere")));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// an action without a scheme, such as a relative path
		assertFalse(Router.handle(activity, Uri.parse("help/faq")));
	}
}
