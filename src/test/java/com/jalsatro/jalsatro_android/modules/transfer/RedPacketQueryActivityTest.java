/*
 * Checks the red packet record screen's received and sent tabs. The first test makes Alice send
 * two red packets to a group, has Bob open one, and then reads Bob's records on each tab. The
 * second test holds back every IO request with a TestScheduler, switches tabs, and only then lets
 * the requests finish, to show that the tab that was left does not take its late answer.
 */
package com.jalsatro.jalsatro_android.modules.transfer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class RedPacketQueryActivityTest extends WalletTest {
    @Test
    public void receivedAndSentRecordsAreShownByTab() throws Exception {
        // Alice sends two red packets of 0.003 BTC to a group, Bob opens one
        State.User group = w.state.addPeer("group", "Friends");
        // Both users must be members for Alice to send to the group and for Bob to open a packet.
        group.members.add(w.alice.id);
        group.members.add(w.bob.id);
        w.signIn(w.alice);
        // The request step returns the seq value that the send call below needs.
        String seq = Api.get().redpacketRequest(Api.NETWORK_VALUE, group.id, ConversationType.GROUP).toBlocking().first().body().getAsJsonObject("data").get("seq").getAsString();
        // Sends 0.003 BTC split into 2 packets with the note "Luck" and the payment password
        // 123456; a random UUID is passed as the final argument.
        Api.get().sendRedpacket(group.id, seq, "0.003", "2", ConversationType.GROUP, "Luck", "123456", UUID.randomUUID().toString()).toBlocking().first();
        w.signIn(w.bob);
        // The greedy pattern removes everything up to and including the last '=', leaving the
        // packet id from the action URI.
        String id = Api.get().getNewMsgList(group.id, ConversationType.GROUP, null).toBlocking().first().msgs.get(0).content.get("action").getAsString().replaceAll(".*=", "");
        Api.get().redpacketOpen(Api.NETWORK_VALUE, id).toBlocking().first();

        Uri received = Uri.parse("jalsatro://redpacket/query?type=received");
        RedPacketQueryActivity activity = Robolectric.buildActivity(RedPacketQueryActivity.class, new Intent(Intent.ACTION_VIEW, received)).setup().get();
        View frame = activity.findViewById(R.id.mainFrame);
        // Bob opened one of the two packets, and the record lists it with its sender.
        WalletServer.await(() -> WalletServer.findText(frame, "Bob, red packets received: 1") != null);
        assertNotNull(WalletServer.findText(frame, "Alice"));
        // 1500.00 Bits is half of 0.003 BTC, which is 3,000 Bits.
        assertNotNull(WalletServer.findText(frame, "1500.00 Bits"));

        activity.findViewById(R.id.redpacket_send).performClick();
        WalletServer.await(() -> WalletServer.findText(frame, "Bob, red packets sent: 0") != null);
        // Bob sent no packets, so Alice no longer appears once the sent tab is shown.
        assertNull(WalletServer.findText(frame, "Alice"));
    }

    /** A tab left before its records arrive takes no late answer; the tab switched to shows its own. */
    @Test
    public void tabLeftBeforeItsRecordsArriveTakesNoLateAnswer() throws Exception {
        TestScheduler io = new TestScheduler();
        // Every request made on the IO scheduler now waits until triggerActions is called.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        RedPacketQueryActivity activity;
        try {
            activity = Robolectric.buildActivity(RedPacketQueryActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("jalsatro://redpacket/query?type=sent"))).setup().get();
            activity.findViewById(R.id.redpacket_received).performClick();
            // Runs the tab change right away, so the received tab's request is also waiting when
            // the answers are released.
            activity.getSupportFragmentManager().executePendingTransactions();
            // both tabs' requests are answered now, after the sent tab was left
            io.triggerActions();
        } finally {
            // Done in a finally block so later tests get the usual IO scheduler even if this block
            // throws.
            RxJavaHooks.reset();
        }
        View frame = activity.findViewById(R.id.mainFrame);
        // The received tab shows its own count once the released answers arrive.
        WalletServer.await(() -> WalletServer.findText(frame, "Alice, red packets received: 0") != null);
        // No toast appeared, so the sent tab's late answer did not surface as an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
