/*
 * Checks that the transfer status screen, opened from the URI in a payment's chat message, shows
 * the payment and links to the bills list, and that a URI without a transfer id only shows an
 * error toast.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QueryTransferStatusActivityTest extends WalletTest {
    /**
     * Builds the screen from a view intent for the given URI.
     */
    private QueryTransferStatusActivity open(Uri uri) {
        return Robolectric.buildActivity(QueryTransferStatusActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void theTransferMessageOpensItsStatus() throws Exception {
        BillingListActivityTest.pay(w.bob, "0.0125");
        // The payment posts a message to the private chat with Bob; its content's "action" field
        // holds the status URI.
        String action = Api.get().getNewMsgList(w.bob.id, ConversationType.PRIVATE, null).toBlocking().first().msgs.get(0).content.get("action").getAsString();

        QueryTransferStatusActivity activity = open(Uri.parse(action));
        TextView desc = activity.findViewById(R.id.desc);
        // The details arrive asynchronously, so the test waits until the description has text.
        WalletServer.await(() -> desc.length() > 0);
        assertEquals("Paid to Bob", desc.getText().toString());
        // 0.0125 BTC is 12,500 Bits, shown as a negative amount because it was paid out.
        assertEquals("-12500.00 Bits", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        // "Lunch" is the comment that the pay helper sends with every transfer.
        assertEquals("Lunch", ((TextView) activity.findViewById(R.id.comment)).getText().toString());

        activity.findViewById(R.id.action).performClick();
        assertEquals(BillingListActivity.class.getName(), WalletServer.screenOf(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void noTransferIdOnlyTellsSo() throws Exception {
        // The URI has no query part, so there is no transfer id to look up.
        QueryTransferStatusActivity activity = open(Uri.parse("jalsatro://querytransferstatus"));

        assertEquals(activity.getString(R.string.error_no_uuid), ShadowToast.getTextOfLatestToast());
    }
}
