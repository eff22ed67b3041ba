/*
 * Wraps a long identifier as an immutable-looking value with ordering, equality and hashing all
 * based on that long. It can be built from a long or from a decimal string, and getMaxValue gives
 * an instance holding Long.MAX_VALUE.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

import android.text.TextUtils;

public class BigId implements Comparable<BigId> {

	public long getValue(){ return value; }

	private long value;

	public static BigId getMaxValue() {
		return new BigId(Long.MAX_VALUE);
	}

	public BigId(long value){
		this.value = value;
	}

	public BigId(String value) {
		// Null or empty text becomes 0; any other text goes through Long.parseLong, which throws
		// NumberFormatException for non-digits or values outside the long range.
		if (TextUtils.isEmpty(value)) {
			this.value = 0;
		} else {
			this.value = Long.parseLong(value);
		}
	}
	@Override
	public int compareTo(BigId second) {
		long otherValue = second.getValue();
		return (value<otherValue)?-1:(value==otherValue?0:1);
	}

	/**
	 * Returns a new instance and leaves this one unchanged; at Long.MIN_VALUE the subtraction
	 * wraps to Long.MAX_VALUE.
	 */
	public BigId decrementAndGet(){
		return new BigId(value - 1);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BigId && this.value == ((BigId)other).getValue();
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low 32, the same formula Long.hashCode uses, so equal
		// values always hash alike.
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return value + "";
	}
}
