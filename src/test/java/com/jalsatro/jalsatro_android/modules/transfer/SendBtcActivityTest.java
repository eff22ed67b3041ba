/*
 * Tests the send chooser, which offers picking a contact or typing an address. Each test clicks
 * one option and builds the picker from the intent the chooser started. It then drives the picker
 * to a result, and chosen() feeds that result back. The chooser should then finish and open
 * TransferActivity, whose tvDesc names what was picked.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.modules.contact.ContactSelectActivity;
import com.jalsatro.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendBtcActivityTest extends WalletTest {
    /**
     * Built fresh before each test. Its started-activity queue is read in order: first the picker,
     * then the transfer screen in chosen().
     */
    private SendBtcActivity chooser;

    @Before
    public void openChooser() {
        chooser = Robolectric.buildActivity(SendBtcActivity.class).setup().get();
    }

    /** Hands the finished screen's result back to the chooser and opens the transfer screen the chooser routes to. */
    private TransferActivity chosen(Intent started, Activity picker) {
        ShadowActivity result = shadowOf(picker);
        // receiveResult finds the request code by the intent the chooser started, so started must
        // be that same intent.
        shadowOf(chooser).receiveResult(started, result.getResultCode(), result.getResultIntent());
        // The chooser closes itself once it has forwarded the pick.
        assertTrue(chooser.isFinishing());
        Intent transfer = shadowOf(chooser).getNextStartedActivity();
        // The next started intent must route to TransferActivity.
        assertEquals(TransferActivity.class.getName(), WalletServer.screenOf(transfer));
        return Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
    }

    @Test
    public void aContactIsChosenToPay() throws Exception {
        State.User group = w.state.addPeer("group", "Friends");
        group.members.add(w.alice.id);
        group.members.add(w.bob.id);
        chooser.findViewById(R.id.fromContact).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        ContactSelectActivity contacts = Robolectric.buildActivity(ContactSelectActivity.class, started).setup().get();
        // The contact list loads from the server asynchronously, so Bob's row is awaited before it
        // is tapped.
        WalletServer.await(() -> WalletServer.findText(contacts.findViewById(R.id.rv_contacts), "Bob") != null);
        WalletServer.tap(WalletServer.findText(contacts.findViewById(R.id.rv_contacts), "Bob"));

        TransferActivity transfer = chosen(started, contacts);
        // tvDesc shows the picked contact's name once the transfer screen has loaded the target.
        WalletServer.await(() -> "Bob".contentEquals(((TextView) transfer.findViewById(R.id.tvDesc)).getText()));
    }

    @Test
    public void onlyAFullAddressIsTakenToPay() throws Exception {
        chooser.findViewById(R.id.fromAddr).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        InputSingleActivity input = Robolectric.buildActivity(InputSingleActivity.class, started).setup().get();
        EditText address = input.findViewById(R.id.input);
        // This address is 24 characters. Submit leaves the input screen open, so it is refused.
        address.setText("1OutsideAddr000000000000");
        input.findViewById(R.id.submit).performClick();
        assertFalse(input.isFinishing());
        // One more character, 25 in all, is accepted, and the input screen finishes with it as its
        // result.
        address.setText("1OutsideAddr0000000000000");
        input.findViewById(R.id.submit).performClick();

        TransferActivity transfer = chosen(started, input);
        WalletServer.await(() -> "1OutsideAddr0000000000000".contentEquals(((TextView) transfer.findViewById(R.id.tvDesc)).getText()));
    }
}
