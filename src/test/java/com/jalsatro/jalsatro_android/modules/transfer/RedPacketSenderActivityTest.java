package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.data.models.chat.helper.ConversationType;
import com.jalsatro.jalsatro_android.data.netmodels.chat.MsgHolderBean;
import com.jalsatro.jalsatro_android.global.Api;
import com.jalsatro.stubserver.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RedPacketSenderActivityTest extends WalletTest {
    /**
     * Alice's screen for sending red packets to the target, a group or a person, with the pad asking for
     * `amountBits`, in two for a group.
     */
    private RedPacketSenderActivity send(State.User target, String amountBits) throws Exception {
        // Signs Alice in again on top of WalletTest's sign-in, so the packet comes from her
        // whoever a caller signed in before.
        w.signIn(w.alice);
        Uri send = Uri.parse("jalsatro://redpacket/send?conv_type=" + target.convType + "&target_id=" + target.id);
        RedPacketSenderActivity sender = Robolectric.buildActivity(RedPacketSenderActivity.class, new Intent(Intent.ACTION_VIEW, send)).setup().get();
        TextView countComment = sender.findViewById(R.id.countComment);
        View countRow = sender.findViewById(R.id.llCount);
        // The screen learns whether the target is a group only after loading it. The wait ends on
        // either sign of that: the count hint gets text, or the count row is hidden. The
        // visibility check below then sees the settled layout.
        WalletServer.await(() -> countComment.length() > 0 || countRow.getVisibility() == View.GONE);
        // A group gets two packets. That count is why Bob's share in redPacketIsSentAndOpened is
        // half the amount.
        if (countRow.getVisibility() == View.VISIBLE) {
            ((EditText) sender.findViewById(R.id.input_count)).setText("2");
        }
        EditText amount = sender.findViewById(R.id.input_amount);
        amount.setText(amountBits);
        shadowOf(sender).setCurrentFocus(amount);
        // Commit opens the pay-password popup that WalletServer.typePassword reads. Above the
        // balance it opens none, which redPacketAboveTheBalanceIsRefused checks.
        sender.findViewById(R.id.commit).performClick();
        return sender;
    }

    private State.User group() {
        State.User group = w.state.addPeer("group", "Friends");
        group.members.add(w.alice.id);
        group.members.add(w.bob.id);
        return group;
    }

    @Test
    public void redPacketIsSentAndOpened() throws Exception {
        State.User group = group();
        // 3000 bits is 0.003 BTC. With the count of 2 set in send(), Bob's share checked below is
        // 0.0015.
        RedPacketSenderActivity sender = send(group, "3000");
        WalletServer.typePassword("123456");
        WalletServer.await(sender::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());

        // Bob taps it in the group conversation, opens it, and gets his share
        w.signIn(w.bob);
        // The group holds only this message, so the first of the list is the red packet. Its
        // "action" content is the Uri that opens the status dialog.
        MsgHolderBean msg = Api.get().getNewMsgList(group.id, ConversationType.GROUP, null).toBlocking().first().msgs.get(0);
        Uri status = Uri.parse(msg.content.get("action").getAsString());
        RedpacketStatusDialogActivity dialog = Robolectric.buildActivity(RedpacketStatusDialogActivity.class, new Intent(Intent.ACTION_VIEW, status)).setup().get();
        TextView open = dialog.findViewById(R.id.button);
        // The open button gets its listener only once the packet's status has loaded. A click
        // before that would do nothing.
        WalletServer.await(open::hasOnClickListeners);
        open.performClick();
        // Robolectric records started activities but never creates them, so the detail screen that
        // opening starts is built here.
        Robolectric.buildActivity(RedPacketDetailActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
        // Bob goes from 0 to 0.0015 BTC, his half of 0.003.
        WalletServer.await(() -> new BigDecimal("0.0015").compareTo(w.bob.balance) == 0);

        // Alice pays the full 0.003 BTC although only one packet was opened: 0.05 − 0.003 = 0.047.
        assertEquals(0, new BigDecimal("0.047").compareTo(w.alice.balance));
    }

    @Test
    public void privateChatHidesTheCountAndSendsOneRedPacket() throws Exception {
        RedPacketSenderActivity sender = send(w.bob, "3000");
        // A private chat shows no count field, so send() typed only the amount.
        assertFalse(sender.findViewById(R.id.input_count).isShown());
        WalletServer.typePassword("123456");
        WalletServer.await(sender::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());
    }

    @Test
    public void redPacketAboveTheBalanceIsRefused() throws Exception {
        // Alice holds 50000 bits: the pay pad does not open
        send(group(), "60000");
        // 60000 bits is 0.06 BTC, above Alice's 0.05. A null latest popup means no pay pad was
        // shown at all during the test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
