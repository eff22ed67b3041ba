/*
 * Part of the backend stand-in (see StubServer): sign-in, profile, settings, discover, contacts and groups.
 */
package com.jalsatro.stubserver;

class Accounts {
	static void register(StubServer server) {
	}
}
