/*
 * Part of the backend stand-in (see StubServer): balance, transfers, billing and red packets.
 */
package com.jalsatro.stubserver;

class Wallet {
	static void register(StubServer server) {
	}
}
