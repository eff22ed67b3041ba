/*
 * Lists conversation kinds with an integer code for storage and a string name for parsing; parse
 * and ofValue fall back to UNKNOWN.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

public enum ConversationType {
	UNKNOWN(0, "unknown"),
	PRIVATE(20, "private"),
	BOT(30, "bot"),
	/**
	 * GROUP is declared last but has code 10; since every code is unique, the order values()
	 * returns does not change what ofValue finds.
	 */
	GROUP(10, "group");

	private int typeInt;
	private String type;

	ConversationType(int typeInt, String type) {
		this.typeInt = typeInt;
		this.type = type;
	}

	public static ConversationType parse(String ctype) {
		for (ConversationType typeItem : ConversationType.values()) {
			if (typeItem.toString().equals(ctype)) {
				return typeItem;
			}
		}

		return UNKNOWN;
	}

	public int value() {
		return typeInt;
	}

	@Override
	public String toString() {
		return type;
	}

	public static ConversationType ofValue(int value) {
		for (ConversationType type: ConversationType.values()) {
			if (type.value() == value) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
