/*
 * Part of the backend stand-in (see StubServer): conversations, messages and the websocket push.
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonObject;

public class Chat {
	Chat(StubServer server) {
	}

	/**
	 * Stores a message from `from` to the peer `targetId` (a user, bot or group: every member's conversation
	 * for a group), pushes it to the receivers' sockets, and returns the stored MsgHolderBean.
	 */
	public JsonObject deliver(State.User from, String targetId, String contentType, JsonObject content,
			String requestId, String brief) {
		throw new UnsupportedOperationException("not yet");
	}
}
