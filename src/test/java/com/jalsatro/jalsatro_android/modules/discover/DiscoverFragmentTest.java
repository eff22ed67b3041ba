/*
 * Checks that the discover fragment's banner and its list and grid items each start the screen
 * their link points to. opens clicks a view and returns the class name of the next started
 * activity, and item climbs from a label to its clickable item.
 */
package com.jalsatro.jalsatro_android.modules.discover;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.modules.contact.AddContactUserActivity;
import com.jalsatro.jalsatro_android.modules.profile.MyQRCodeActivity;
import com.jalsatro.jalsatro_android.modules.transfer.BillingListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DiscoverFragmentTest {
    private AppServer app;
    private AppCompatActivity activity;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Clicks the view and names the activity its link opens. */
    private String opens(View view) {
        view.performClick();
        // Each call takes the next started intent from the hosting activity's shadow, so each
        // click has its intent read in turn.
        return AppServer.screenOf(shadowOf(activity).getNextStartedActivity());
    }

    /** The list or grid item that shows the text. */
    private View item(String text) {
        return AppServer.row(AppServer.findText(activity.findViewById(R.id.list), text));
    }

    @Test
    public void bannerListAndGridItemsOpenTheirLinks() throws Exception {
        app = new AppServer();
        app.signIn(app.user("Ann", "+15550106"));
        activity = AppServer.host(new DiscoverFragment()).get();
        // "Bills" is the last item the test needs, so waiting for it means the list has loaded.
        AppServer.await(() -> AppServer.findText(activity.findViewById(R.id.list), "Bills") != null);

        // Child 0 of the list is the banner, which opens the QR code screen.
        assertEquals(MyQRCodeActivity.class.getName(), opens(((ViewGroup) activity.findViewById(R.id.list)).getChildAt(0)));
        assertEquals(AddContactUserActivity.class.getName(), opens(item("Add contacts")));
        assertEquals(BillingListActivity.class.getName(), opens(item("Bills")));
    }
}
