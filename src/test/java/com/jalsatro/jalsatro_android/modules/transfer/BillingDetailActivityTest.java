/*
 * Pays Bob, opens the bills list, taps the only row, then builds the detail screen from the intent
 * that tap recorded and checks its lines.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatro.jalsatro_android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class BillingDetailActivityTest extends WalletTest {
    @Test
    public void tappingABillShowsItsDetails() throws Exception {
        // 0.0125 BTC is 12,500 Bits, shown below as -12500.00.
        BillingListActivityTest.pay(w.bob, "0.0125");
        BillingListActivity list = Robolectric.buildActivity(BillingListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits for the single bill to appear before tapping it.
        WalletServer.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BillingDetailActivity.class.getName(), WalletServer.screenOf(detail));
        // The recorded intent is not run on its own, so the detail screen is built from it by
        // hand.
        BillingDetailActivity activity = Robolectric.buildActivity(BillingDetailActivity.class, detail).setup().get();
        View info = activity.findViewById(R.id.infoList);
        WalletServer.await(() -> WalletServer.findText(info, "-12500.00") != null);
        assertNotNull(WalletServer.findText(info, "Transfer to Bob"));
        // 37500.00 fits a starting balance of 50000.00 less 12500.
        assertNotNull(WalletServer.findText(info, "37500.00"));
    }
}
