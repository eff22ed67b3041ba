/*
 * Lists message content kinds, each with an integer code for storage and a string name that
 * toString returns. parse matches the string name and ofValue matches the integer code, and both
 * return UNKNOWN when nothing matches.
 */
package com.jalsatro.jalsatro_android.data.models.chat.helper;

public enum ContentType {
	UNKNOWN(0, "unknown"),
	TEXT(5, "text"),
	IMAGE(10, "image"),
	EVENT(15, "event"),
	SELECT(25, "select"),
	ARTICLE(30, "article"),
	ARTICLE_MINI(35, "article_mini"),
	TRANSFER(40, "transfer"),
	PAYMENT_RECEIPT(45, "payment_receipt"),
	/**
	 * The string form is "redpacket" with no underscore, so parse only accepts that exact
	 * spelling.
	 */
	RED_PACKET(50, "redpacket"),
	TIMESTAMP(55, "timestamp");

	private int typeInt;
	private String type;

	ContentType(int typeInt, String type) {
		this.typeInt = typeInt;
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}

	/**
	 * Matching is exact and case-sensitive; null input never equals a name, so it yields UNKNOWN.
	 */
	public static ContentType parse(String ctype) {
		for (ContentType type: ContentType.values()) {
			if (type.toString().equals(ctype)) {
				return type;
			}
		}

		return UNKNOWN;
	}

	public int value() {
		return typeInt;
	}

	public static ContentType ofValue(int value) {
		for (ContentType type: ContentType.values()) {
			if (type.value() == value) {
				return type;
			}
		}

		return UNKNOWN;
	}
}
