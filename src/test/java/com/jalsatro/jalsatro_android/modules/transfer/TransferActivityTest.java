package com.jalsatro.jalsatro_android.modules.transfer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsatro.jalsatro_android.R;
import com.jalsatro.jalsatro_android.global.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TransferActivityTest {
	private WalletServer w;

	@Before
	public void setUp() throws Exception {
		w = new WalletServer();
		w.signIn(w.alice);
	}

	@After
	public void tearDown() throws Exception {
		w.stop();
	}

	/** Opens the transfer screen for Bob and has the pad ask for `amountBits`. */
	private TransferActivity transferToBob(String amountBits) throws Exception {
		Uri uri = Uri.parse("jalsatro://transfer?target_id=" + w.bob.id + "&conv_type=private");
		TransferActivity activity = Robolectric.buildActivity(TransferActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		WalletServer.await(() -> "Bob".contentEquals(((TextView) activity.findViewById(R.id.tvTitle)).getText()));
		EditText amount = activity.findViewById(R.id.transfer_amount);
		amount.setText(amountBits);
		shadowOf(activity).setCurrentFocus(amount);
		activity.findViewById(R.id.btn_transfer).performClick();
		return activity;
	}

	@Test
	public void transferMovesTheAmountToTheReceiver() throws Exception {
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
		PopupWindow popup = WalletServer.typePassword("111111");
		WalletServer.await(() -> !popup.isShowing());

		assertFalse(activity.isFinishing());
		assertEquals(0, new BigDecimal("0.05").compareTo(w.alice.balance));
		assertEquals(0, BigDecimal.ZERO.compareTo(w.bob.balance));
	}
}
