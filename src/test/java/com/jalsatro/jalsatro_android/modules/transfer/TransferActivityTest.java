package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TransferActivityTest extends WalletTest {
    /** Opens the transfer screen for the Uri and, once it shows `desc`, has the pad ask for `amountBits` (null: as filled). */
    private TransferActivity transfer(String uri, String desc, String amountBits) throws Exception {
        TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        // tvDesc shows the target once the screen has resolved it, and only then is the amount
        // filled in.
        WalletServer.await(() -> desc.contentEquals(((TextView) activity.findViewById(R.id.tvDesc)).getText()));
        EditText amount = activity.findViewById(R.id.transfer_amount);
        // null leaves the field as the Uri filled it, as for a bitcoin: Uri with an amount.
        if (amountBits != null) {
            amount.setText(amountBits);
            shadowOf(activity).setCurrentFocus(amount);
        }
        activity.findViewById(R.id.btn_transfer).performClick();
        return activity;
    }

    private TransferActivity transferToBob(String amountBits) throws Exception {
        return transfer("jalsatro://transfer?target_id=" + w.bob.id + "&conv_type=private", "Bob", amountBits);
    }

    @Test
    public void transferMovesTheAmountToTheReceiver() throws Exception {
        // 12500 bits is 0.0125 BTC. Alice goes from 0.05 to 0.0375, and Bob from 0 to 0.0125.
        TransferActivity activity = transferToBob("12500");
        WalletServer.typePassword("123456");
        WalletServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, new BigDecimal("0.0375").compareTo(w.alice.balance));
        assertEquals(0, new BigDecimal("0.0125").compareTo(w.bob.balance));
    }

    @Test
    public void wrongPaymentPasswordIsRefused() throws Exception {
        TransferActivity activity = transferToBob("12500");
        // Alice's password is 123456, so 111111 is wrong. The wait ends when the pad closes after
        // the refusal.
        PopupWindow popup = WalletServer.typePassword("111111");
        WalletServer.await(() -> !popup.isShowing());

        // The screen stays open and neither balance moves.
        assertFalse(activity.isFinishing());
        assertEquals(0, new BigDecimal("0.05").compareTo(w.alice.balance));
        assertEquals(0, BigDecimal.ZERO.compareTo(w.bob.balance));
    }

    @Test
    public void paymentUriToAnOutsideAddressSpendsTheAmountItAsks() throws Exception {
        // The Uri asks for 0.002 BTC, and tvDesc shows the address since there is no user.
        TransferActivity activity = transfer("bitcoin:1OutsideAddr?amount=0.002&message=Coffee", "1OutsideAddr", null);
        // The amount comes from the Uri and cannot be edited.
        assertFalse(((EditText) activity.findViewById(R.id.transfer_amount)).isEnabled());
        WalletServer.typePassword("123456");
        WalletServer.await(activity::isFinishing);

        // 0.05 − 0.002 = 0.048 for Alice. Bob stays at 0 because the coins went to the outside
        // address.
        assertEquals(0, new BigDecimal("0.048").compareTo(w.alice.balance));
        assertEquals(0, BigDecimal.ZERO.compareTo(w.bob.balance));
    }
}
