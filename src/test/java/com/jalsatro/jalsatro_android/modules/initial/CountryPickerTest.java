/*
 * Runs the login screen's country picker end to end. The test clicks the dial-code button, waits
 * for the picker fragment and its list, finds Germany by its label, and picks it. It then checks
 * that the button shows +49 and that sending an SMS code reaches the server with that prefix
 * joined to the typed number.
 */
package com.jalsatro.jalsatro_android.modules.initial;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsatro.jalsatro_android.AppServer;
import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;
import com.mukesh.countrypicker.fragments.CountryPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CountryPickerTest {
    private AppServer app;

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pickedCountrysDialCodePrefixesTheNumberSent() throws Exception {
        app = new AppServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button code = activity.findViewById(R.id.login_select_country_code_button);
        code.performClick();
        // Waits for both the fragment being added and its view being created, since the list is
        // read from getView().
        AppServer.await(() -> picker(activity) != null && picker(activity).getView() != null);
        CountryPicker picker = picker(activity);
        ListView list = (ListView) picker.getView();
        ListAdapter countries = list.getAdapter();
        int germany = 0;
        // A linear scan by the adapter item's text, two spaces included. If no item has that text,
        // the index runs past the end and getItem fails.
        while (!countries.getItem(germany).toString().equals("Germany  +49")) {
            germany++;
        }
        // The index serves as both position and id, and the view can be null here.
        list.performItemClick(null, germany, germany);
        // Choosing a country removes the picker fragment.
        AppServer.await(() -> picker(activity) == null);

        assertEquals("+49", code.getText().toString());
        ((EditText) activity.findViewById(R.id.login_phone)).setText("15112345678");
        activity.findViewById(R.id.login_send_sms_button).performClick();
        // "+49" plus the typed digits gives the number the server keys the code under, so a code
        // recorded there proves the prefix was used.
        AppServer.await(() -> app.server.accounts.lastCode("+4915112345678") != null);
    }

    private static CountryPicker picker(LoginActivity activity) {
        // Returns the first CountryPicker among the activity's fragments, or null if none is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CountryPicker) {
                return (CountryPicker) f;
            }
        }
        return null;
    }
}
