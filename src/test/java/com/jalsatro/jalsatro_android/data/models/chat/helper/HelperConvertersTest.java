/*
 * Checks the wire-name parser and the database converters for the chat enums, and BigId's parsing,
 * ordering and decrement.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperConvertersTest {
	@Test
	public void wireNamesAndStoredCodesRoundTrip() {
		assertEquals(ContentType.PAYMENT_RECEIPT, ContentType.parse("payment_receipt"));
		// A capitalised name is not matched and falls back to UNKNOWN.
		assertEquals(ContentType.UNKNOWN, ContentType.parse("Text"));
		assertEquals(ConversationType.GROUP, new ConversationTypeConverter().convertToEntityProperty(10));
		// A stored code with no matching content type also falls back to UNKNOWN instead of
		// failing.
		assertEquals(ContentType.UNKNOWN, new ContentTypeConverter().convertToEntityProperty(20));
		assertEquals(Integer.valueOf(50), new ContentTypeConverter().convertToDatabaseValue(ContentType.RED_PACKET));
	}

	@Test
	public void bigIdParsesAndOrdersWithoutOverflow() {
		assertEquals(0, new BigId("").getValue());
		// Comparing Long.MIN_VALUE with the maximum must not overflow, as a plain subtraction
		// would.
		assertTrue(new BigId(Long.MIN_VALUE).compareTo(BigId.getMaxValue()) < 0);
		// 42 read from the column, decremented, equals a BigId parsed from "41".
		assertEquals(new BigId("41"), new BigIdConverter().convertToEntityProperty(42L).decrementAndGet());
	}
}
