/*
 * Lists how a conversation entry is shown, either as a folder or as a chat, with an integer code
 * for storage and a string name for parsing and toString.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

public enum  ConvViewType {
	UNKNOWN(0, "unknown"),
	FOLDER(5, "folder"),
	CHAT(10, "chat");

	private int typeInt;
	private String type;

	ConvViewType(int typeInt, String type) {
		this.typeInt = typeInt;
		this.type = type;
	}

	/**
	 * Compares against each name exactly; unmatched or null input returns UNKNOWN.
	 */
	public static ConvViewType parse(String ctype) {
		for (ConvViewType typeItem : ConvViewType.values()) {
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

	public static ConvViewType ofValue(int value) {
		for (ConvViewType vt: ConvViewType.values()) {
			if (vt.value() == value) {
				return vt;
			}
		}
		return UNKNOWN;
	}
}
