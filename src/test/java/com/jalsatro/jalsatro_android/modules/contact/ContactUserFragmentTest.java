/*
 * Tests the contact list fragment: row order with pinned entries and letter headers, search
 * filtering, and the phone-book upload. setUp seeds a local server with one signed-in user.
 * openTeam turns the upload flag off, adds a group with three more users, and hosts the fragment
 * until the last name shows. rows flattens the visible RecyclerView children into names with
 * bracketed headers. The upload test instead installs PhoneBook as the contacts provider, grants
 * READ_CONTACTS through the permission callback, waits for the fragment to clear its upload flag,
 * and reads the contact list back from the server.
 */
package com.jalsatro.jalsatro_android.modules.contact;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.netmodels.contact.ContactListBean;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.jalsatro_android.global.App;
import com.jalsatro.jalsatro_android.global.utils.AppPreference;
import com.jalsatro.stubserver.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactUserFragmentTest {
    private AppServer app;
    private State.User ann;

    /** The device's phone book as the contacts provider gives it. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same two rows, whatever its URI, projection or selection.
            // "data1" is the generic contacts column that phone numbers are stored under.
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1"});
            // The first number matches a server user the upload test creates and the second
            // matches none, giving one matched contact and one phone-book-only contact.
            c.addRow(new Object[] {"Dora", "555 0200"});
            c.addRow(new Object[] {"Zed", "555 0999"});
            return c;
        }

        /**
         * Reporting true marks the provider as loaded. The write methods below change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = new AppServer();
        ann = app.user("Ann", "+15550100");
        app.signIn(ann);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The names and letter headers the list shows, top to bottom. */
    private static List<String> rows(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_contacts);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are left out. Each child
        // contributes its header first, if any, then its name.
        for (int i = 0; i < rv.getChildCount(); i++) {
            String divider = ((TextView) rv.getChildAt(i).findViewById(R.id.tvDivider)).getText().toString();
            // An empty divider means no header. For example, Bob with "B", Carl with "C" and Cleo
            // with "" give [B], Bob, [C], Carl, Cleo.
            if (!divider.isEmpty()) {
                rows.add("[" + divider + "]");
            }
            rows.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return rows;
    }

    /** Ann's contact list with her group Team of Carl, Bob and Cleo. */
    private View openTeam() throws Exception {
        // With the flag off, this run skips the phone-book path that the upload test covers.
        AppPreference.getInstance().setBoolean(ContactUserFragment.SP_SHOULD_UPLOAD_PHONEBOOK, false);
        State.User team = app.state.addPeer("group", "Team");
        team.members.add(ann.id);
        for (String name : new String[] {"Carl", "Bob", "Cleo"}) {
            // Users get no phone number. Names are added out of alphabetical order, so the
            // expected rows show that the list sorts them.
            team.members.add(app.user(name, null).id);
        }
        View root = AppServer.host(new ContactUserFragment()).get().getWindow().getDecorView();
        // Cleo sorts last, so once her name shows the whole list has loaded.
        AppServer.await(() -> AppServer.findText(root, "Cleo") != null);
        return root;
    }

    @Test
    public void listShowsPinnedEntriesFirstThenContactsUnderTheirLetters() throws Exception {
        View root = openTeam();
        // Pinned entries come first with no header. Headers live inside contact rows, so the list
        // has five children: Assistant, Team, Bob, Carl, Cleo.
        assertEquals("[Assistant, Team, [B], Bob, [C], Carl, Cleo]", rows(root).toString());

        ((RecyclerView) root.findViewById(R.id.rv_contacts)).getChildAt(2).performClick();
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        AppServer.await(() -> shadow.peekNextStartedActivity() != null);
        // Child 2 is Bob's row (Assistant 0, Team 1). The started intent's target_id is looked up
        // among the server's peers to confirm it names Bob.
        assertEquals("Bob", app.state.peers.get(shadow.getNextStartedActivity().getData().getQueryParameter("target_id")).nickname);
    }

    @Test
    public void shorteningTheSearchWidensTheListAgain() throws Exception {
        View root = openTeam();
        EditText search = root.findViewById(R.id.input_search_query);
        // "Ca" drops Cleo. Going back to "C" must bring her back, which shows that filtering
        // restarts from the full list rather than the narrowed one.
        search.setText("Ca");
        AppServer.await(() -> AppServer.findText(root, "Cleo") == null);
        search.setText("C");
        AppServer.await(() -> AppServer.findText(root, "Cleo") != null);

        // With a query active, the expected rows have no pinned entries and no letter headers.
        assertEquals("[Carl, Cleo]", rows(root).toString());
    }

    @Test
    public void phoneBookIsUploadedAndItsMembersBecomeContacts() throws Exception {
        // Registering under the contacts authority makes the fragment's contacts query answer from
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        AppPreference.getInstance().setBoolean(ContactUserFragment.SP_SHOULD_UPLOAD_PHONEBOOK, true);
        app.user("Dora", "+15550200");
        // The matching server user exists before the fragment starts, so the upload can pair the
        // phone-book entry with them.
        AppCompatActivity screen = AppServer.host(new ContactUserFragment()).get();
        // the phone book is read once the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Robolectric records the permission request instead of showing a dialog, so the test
        // grants the permission and delivers the result callback itself.
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The default of true makes a missing value count as still pending, so the wait ends only
        // when the fragment stores false.
        AppServer.await(() -> !AppPreference.getInstance().getBoolean(ContactUserFragment.SP_SHOULD_UPLOAD_PHONEBOOK, true));

        // The raw body is parsed with the app's Gson. The matched user comes back under jalsatro
        // and the unmatched entry only under phonebook.
        ContactListBean list = App.gson.fromJson(Api.get().listContact(Api.NETWORK_VALUE).toBlocking().first().body(), ContactListBean.class);
        assertEquals(2, list.contacts.size());
        assertEquals("Dora", list.contacts.get(0).jalsatro.nickname);
        assertEquals("Zed", list.contacts.get(1).phonebook.name);
    }
}
