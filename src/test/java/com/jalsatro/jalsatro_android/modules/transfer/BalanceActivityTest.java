/*
 * Checks that the balance screen shows the wallet's balance in Bits and in BTC, shows a unit
 * toast, and opens the bills list and the sent red packet records from its links.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Intent;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BalanceActivityTest extends WalletTest {
    @Test
    public void balanceIsShownAndItsLinksOpenTheirScreens() throws Exception {
        BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        TextView bits = activity.findViewById(R.id.tvBits);
        // The balance arrives asynchronously, so the test waits until the Bits view has text.
        WalletServer.await(() -> bits.length() > 0);
        // At 1,000,000 Bits to a BTC, 0.05 BTC is shown as 50000.00 Bits.
        assertEquals("50000.00", bits.getText().toString());
        assertEquals("0.05 BTC", ((TextView) activity.findViewById(R.id.tvBtc)).getText().toString());

        activity.findViewById(R.id.warning).performClick();
        assertEquals("1 BTC = 1,000,000 Bits. Amounts are kept to 8 decimals of a BTC.", ShadowToast.getTextOfLatestToast());

        WalletServer.tap(WalletServer.findText(activity.findViewById(R.id.header), "Bills"));
        // The tap only records the intent, so the check reads which screen it names.
        assertEquals(BillingListActivity.class.getName(), WalletServer.screenOf(shadowOf(activity).getNextStartedActivity()));

        WalletServer.tap(WalletServer.findText(activity.findViewById(R.id.actions), "Red packets sent"));
        Intent query = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedPacketQueryActivity.class.getName(), WalletServer.screenOf(query));
        // The red packet query screen tells its sent and received records apart by the "type"
        // query parameter.
        assertEquals("sent", query.getData().getQueryParameter("type"));
    }
}
