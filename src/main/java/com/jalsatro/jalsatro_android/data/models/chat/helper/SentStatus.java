/*
 * Lists message send states with integer codes that SentStatusConverter persists; the constructor
 * always overwrites the field's initial 1.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

public enum SentStatus {
	UNKNOWN(0),
	SENDING(10),
	FAILED(20),
	SENT(30);

	private int value = 1;

	SentStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
