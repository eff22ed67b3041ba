/*
 * Part of the backend stand-in (see StubServer): the accounts, groups and sessions it keeps in memory.
 * Every request runs while holding this object's lock.
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {
	/** The app version that the `upgrade` call compares the client's against (--version). */
	public String latestVersion = "1.0";
	/** A new account's starting balance in BTC (--balance): the stand-in for a deposit. */
	public BigDecimal startingBalance = BigDecimal.ZERO;

	/** Users, bots and groups by id; all are conversation peers. */
	public final Map<String, User> peers = new LinkedHashMap<>();
	private final Map<String, String> sessions = new LinkedHashMap<>();
	/** Sessions of registered users whose password is not checked yet (see Accounts.verifyPassword). */
	public final Set<String> pending = new HashSet<>();
	private long nextId = 10000;

	/** A person, a bot or a group. */
	public static class User {
		public String id;
		/** "private" for a person, "bot" or "group". */
		public String convType;
		public String phone;
		public String nickname;
		public String password;
		public String payPassword;
		public String gender = "male";
		public String avatarUrl = "";
		public String desc = "";
		public String btcAddress;
		public BigDecimal balance = BigDecimal.ZERO;
		/** Group members, by id. */
		public final List<String> members = new ArrayList<>();
		/** A bot's input menu: [{desc, action}]; null for others. */
		public JsonArray menu;

		/** The MsgUserBean the app reads. */
		public JsonObject bean() {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("nickname", nickname);
			o.addProperty("name", nickname);
			o.addProperty("gender", gender);
			o.addProperty("avatar_url", avatarUrl);
			o.addProperty("is_bot", "bot".equals(convType));
			o.addProperty("desc", desc);
			o.addProperty("conv_type", convType);
			o.addProperty("btc_address", btcAddress);
			if (menu != null) {
				o.add("menu", menu);
			}
			return o;
		}
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public User addPeer(String convType, String nickname) {
		User u = new User();
		u.id = newId();
		u.convType = convType;
		u.gender = "private".equals(convType) ? u.gender : null;
		u.nickname = nickname;
		if ("private".equals(convType)) {
			u.btcAddress = "1Stub" + u.id + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		}
		peers.put(u.id, u);
		return u;
	}

	public User byPhone(String phone) {
		for (User u : peers.values()) {
			if (phone != null && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public String startSession(User user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user.id);
		return token;
	}

	public void endSession(String token) {
		sessions.remove(token);
		pending.remove(token);
	}

	/** The user of a session still waiting for its password check, or null. */
	public User pendingUser(String token) {
		return pending.contains(token) ? peers.get(sessions.get(token)) : null;
	}

	public User userOfSession(String token) {
		return token == null || pending.contains(token) ? null : peers.get(sessions.get(token));
	}
}
