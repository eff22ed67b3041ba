/*
 * Part of the backend stand-in (see StubServer): sign-in (the SMS gateway is a stand-in too: the code is
 * printed on the console), upgrade check, profile, settings, discover and the pop-up menu. Contacts and
 * groups are in Contacts.
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

public class Accounts {
	/** Hosts (and paths) of the app's `jalsatro://` links: its host_* strings and its manifest's filters. */
	static final String SCHEME = "jalsatro://";
	static final String HOST_PROFILE = "profile";
	static final String HOST_CONVERSATION = "conversation";
	static final String HOST_CONVERSATIONS = "conversations";
	static final String HOST_GROUP = "group";
	static final String PATH_MEMBER = "member";
	static final String HOST_MYQRCODE = "myqrcode";
	static final String HOST_SETTING = "setting";
	static final String HOST_ACCOUNT_SECURITY = "accountsecurity";
	static final String HOST_ADDCONTACT = "addcontact";
	static final String HOST_SENDBTC = "sendbtc";
	static final String HOST_TRANSFER = "transfer";
	static final String HOST_BALANCE = "billing";
	static final String HOST_BILLING_LIST = "billinglist";
	static final String HOST_REDPACKET_QUERY = "redpacket/query";
	static final String HOST_POSTEVENT = "postevent";

	/** Keys of the switch rows of the settings screens; every switch starts on. */
	static final String SWITCH_SEARCHABLE = "searchable";
	static final String SWITCH_GROUP_INVITE = "group_invite";

	private static final Pattern APP_VERSION = Pattern.compile("Version/([0-9.]+)");
	/** The terms of service page that the sign-up screen links to. */
	private static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms of service</title></head>"
			+ "<body><h1>Terms of service</h1>"
			+ "<p>Keep your login and payment passwords to yourself: whoever knows them can spend your balance.</p>"
			+ "<p>Transfers and red packets cannot be taken back once they are sent.</p>"
			+ "<p>This server keeps accounts, messages and balances in memory only: they are gone when it stops, "
			+ "and no bitcoin leaves it.</p></body></html>";

	final StubServer server;
	final State state;
	private final SecureRandom random = new SecureRandom();
	/** The last code sent to each phone, until it is used. */
	private final Map<String, String> codes = new HashMap<>();
	/** Switch values by user id and switch key. */
	private final Map<String, Map<String, Boolean>> switches = new HashMap<>();

	Accounts(StubServer server) {
		this.server = server;
		this.state = server.state;
		server.open("setPhone", this::setPhone);
		server.open("verifyPhone", this::verifyPhone);
		server.open("verifyPassword", this::verifyPassword);
		server.route("changeLoginPassword", this::changeLoginPassword);
		server.route("setUsername", this::setUsername);
		server.route("setPaymentPassword", this::setPaymentPassword);
		server.route("changePayPassword", this::changePayPassword);
		server.open("signOut", this::signOut);
		server.open("upgrade", this::upgrade);
		server.open("tos", req -> new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(TERMS));
		server.route("getMyProfile", this::getMyProfile);
		server.route("getProfile", this::getProfile);
		server.route("setting", this::setting);
		server.route("accountSecurity", this::accountSecurity);
		server.route("settingSwitch", this::settingSwitch);
		server.route("getDiscover", this::getDiscover);
		server.route("popMenu", this::popMenu);
		new Contacts(this);
	}

	/** The code the SMS stand-in last sent to this phone, or null once used. */
	public String lastCode(String phone) {
		synchronized (state) {
			return codes.get(phone);
		}
	}

	// Sign-in

	private Object setPhone(StubServer.Req req) {
		String phone = req.param("phone");
		if (phone == null || phone.isEmpty()) {
			return StubServer.error("Please enter your phone number");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": your verification code is " + code);
		return StubServer.ok();
	}

	private Object verifyPhone(StubServer.Req req) {
		String phone = req.param("phone");
		String code = req.param("code");
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			return StubServer.error("Wrong verification code");
		}
		codes.remove(phone);
		State.User user = state.byPhone(phone);
		if (user == null) {
			user = state.addPeer("private", null);
			user.phone = phone;
			user.balance = state.startingBalance;
		}
		req.newSession = state.startSession(user);
		if (user.password != null) {
			state.pending.add(req.newSession);
		}
		JsonObject reply = StubServer.ok();
		reply.addProperty("registered", user.password != null);
		return reply;
	}

	/** Checks the login password (which completes a pending sign-in), or sets it when the account has none yet. */
	private Object verifyPassword(StubServer.Req req) {
		State.User user = req.user != null ? req.user : state.pendingUser(req.session);
		String password = req.param("password");
		if (user == null) {
			return StubServer.error("Please sign in first");
		}
		if (password == null || password.isEmpty()) {
			return StubServer.error("Please enter your password");
		}
		if (user.password == null) {
			user.password = password;
		} else if (!user.password.equals(password)) {
			return StubServer.error("Wrong password");
		}
		state.pending.remove(req.session);
		return StubServer.ok();
	}

	private Object changeLoginPassword(StubServer.Req req) {
		String password = req.param("new_password");
		if (req.user.password == null || !req.user.password.equals(req.param("origin_password"))) {
			return StubServer.error("Wrong password");
		}
		if (password == null || password.isEmpty()) {
			return StubServer.error("Please enter the new password");
		}
		req.user.password = password;
		return StubServer.ok();
	}

	private Object setUsername(StubServer.Req req) {
		String name = req.param("name");
		if (name == null || name.trim().isEmpty()) {
			return StubServer.error("Please enter a name");
		}
		req.user.nickname = name.trim();
		return StubServer.ok();
	}

	private Object setPaymentPassword(StubServer.Req req) {
		String password = req.param("payment_password");
		if (req.user.payPassword != null) {
			return StubServer.error("The payment password is already set");
		}
		if (!isPayPassword(password)) {
			return StubServer.error("The payment password must be 6 digits");
		}
		req.user.payPassword = password;
		return StubServer.ok();
	}

	private Object changePayPassword(StubServer.Req req) {
		String password = req.param("new_password");
		if (req.user.payPassword == null || !req.user.payPassword.equals(req.param("origin_password"))) {
			return StubServer.error("Wrong payment password");
		}
		if (!isPayPassword(password)) {
			return StubServer.error("The payment password must be 6 digits");
		}
		if (!password.equals(req.param("confirm_password"))) {
			return StubServer.error("The two passwords differ");
		}
		req.user.payPassword = password;
		return StubServer.ok();
	}

	private static boolean isPayPassword(String password) {
		return password != null && password.matches("[0-9]{6}");
	}

	private Object signOut(StubServer.Req req) {
		state.endSession(req.session);
		server.chat.closeSockets(req.session);
		return StubServer.ok();
	}

	// Upgrade

	/** Compares the app version of the User-Agent (`... (Channel/x; Version/1.0.0)`) with the latest. */
	private Object upgrade(StubServer.Req req) {
		String agent = req.raw.getHeader("User-Agent");
		Matcher m = APP_VERSION.matcher(agent == null ? "" : agent);
		String version = m.find() ? m.group(1) : "0";
		String latest = state.latestVersion;
		JsonObject upgrade = new JsonObject();
		upgrade.addProperty("should_upgrade", compareVersions(version, latest) < 0);
		upgrade.addProperty("alert_title", "Version " + latest + " is out");
		upgrade.addProperty("alert_desc", "You have version " + version + ". Please update to version " + latest + ".");
		upgrade.addProperty("download_url", req.origin() + "/download/jalsatro-" + latest + ".apk");
		// A new major version no longer speaks the old one's protocol.
		upgrade.addProperty("force_upgrade", part(version, 0) < part(latest, 0));
		return StubServer.ok("upgrade", upgrade);
	}

	static int compareVersions(String a, String b) {
		int n = Math.max(a.split("\\.").length, b.split("\\.").length);
		for (int i = 0; i < n; i++) {
			int c = Integer.compare(part(a, i), part(b, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int part(String version, int i) {
		String[] parts = version.split("\\.");
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}

	// Profile

	private Object getMyProfile(StubServer.Req req) {
		State.User me = req.user;
		JsonObject user = me.bean();
		user.addProperty("has_payment_password", me.payPassword != null);
		JsonObject bean = new JsonObject();
		bean.addProperty("action", link(HOST_PROFILE, "target_id", me.id, "conv_type", "private"));
		bean.addProperty("id_qrcode_url", link(HOST_PROFILE, "target_id", me.id, "conv_type", "private"));
		bean.addProperty("btc_address_qrcode_url", "bitcoin:" + me.btcAddress);
		bean.add("user", user);
		JsonArray actions = new JsonArray();
		actions.add(normal("Balance", link(HOST_BALANCE), Wallet.btc(me.balance) + " BTC", false));
		actions.add(normal("Bills", link(HOST_BILLING_LIST), null, false));
		actions.add(normal("My QR code", link(HOST_MYQRCODE), null, true));
		actions.add(normal("Settings", link(HOST_SETTING), null, true));
		bean.add("actions", actions);
		return StubServer.ok("me", bean);
	}

	/** A user's details with a message button, or a group's with its members and the exit button. */
	private Object getProfile(StubServer.Req req) {
		State.User peer = state.peers.get(req.param("target_id"));
		if (peer == null) {
			return StubServer.error("No such user");
		}
		JsonObject details = new JsonObject();
		details.add("user", peer.bean());
		JsonArray actions = new JsonArray();
		if ("group".equals(peer.convType)) {
			if (!peer.members.contains(req.user.id)) {
				return StubServer.error("You are not a member of this group");
			}
			details.addProperty("title", "Group (" + peer.members.size() + ")");
			actions.add(normal("Group name", link(HOST_GROUP + "/rename", "target_id", peer.id), peer.nickname, false));
			actions.add(normal("Add members", Contacts.memberLink("add", peer.id), null, true));
			actions.add(normal("Remove members", Contacts.memberLink("del", peer.id), null, false));
			actions.add(normal("Group QR code", link(HOST_GROUP + "/qrcode", "img_url", req.origin()
					+ "/api/v1/groupQRImage?group_id=" + peer.id, "group_id", peer.id), null, true));
			JsonArray members = new JsonArray();
			for (String id : peer.members) {
				members.add(Contacts.memberRow(state.peers.get(id), false));
			}
			details.add("members", members);
			details.addProperty("action_text", "Leave the group");
			details.addProperty("action", link(HOST_GROUP + "/exit", "alert", "Leave " + peer.nickname + "?",
					"url", "api/v1/groupExit?target_id=" + peer.id));
		} else {
			details.addProperty("title", peer.nickname);
			boolean other = !peer.id.equals(req.user.id);
			if ("private".equals(peer.convType) && other) {
				actions.add(normal("Send bitcoin", link(HOST_TRANSFER, "target_id", peer.id, "conv_type", "private"), null, false));
			}
			if (peer.btcAddress != null) {
				actions.add(normal("Bitcoin address", null, peer.btcAddress, false));
			}
			// A row, not the button: the app labels that button for leaving a group whatever its action.
			if (other) {
				actions.add(normal("Send a message", link(HOST_CONVERSATION, "target_id", peer.id, "conv_type", peer.convType), null, true));
			}
		}
		details.add("actions", actions);
		return StubServer.ok("details", details);
	}

	// Settings

	private Object setting(StubServer.Req req) {
		JsonArray actions = new JsonArray();
		actions.add(normal("Account and security", link(HOST_ACCOUNT_SECURITY), null, false));
		actions.add(toggle(req.user, SWITCH_GROUP_INVITE, "Others may add me to groups", null, null));
		actions.add(normal("Latest version", null, state.latestVersion, true));
		return StubServer.ok("actions", actions);
	}

	private Object accountSecurity(StubServer.Req req) {
		JsonArray actions = new JsonArray();
		actions.add(normal("Phone number", null, req.user.phone, false));
		actions.add(normal("Change login password", SCHEME + "changeloginpassword", null, true));
		actions.add(normal("Change payment password", SCHEME + "changepaymentpassword", null, false));
		actions.add(toggle(req.user, SWITCH_SEARCHABLE, "Find me by my phone number",
				"Hide my phone number?", "Others will no longer find you by your phone number."));
		return StubServer.ok("actions", actions);
	}

	/** The on/off links of the switch rows: `settingSwitch?key=<switch>&value=on|off`. */
	private Object settingSwitch(StubServer.Req req) {
		String key = req.param("key");
		if (!SWITCH_SEARCHABLE.equals(key) && !SWITCH_GROUP_INVITE.equals(key)) {
			return StubServer.error("No such setting");
		}
		switches.computeIfAbsent(req.user.id, id -> new HashMap<>()).put(key, "on".equals(req.param("value")));
		return StubServer.ok();
	}

	/** A switch of the user; every switch is on until turned off. */
	boolean isOn(State.User user, String key) {
		Map<String, Boolean> values = switches.get(user.id);
		return values == null || !Boolean.FALSE.equals(values.get(key));
	}

	private JsonObject toggle(State.User user, String key, String desc, String alertTitle, String alertDesc) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "switch");
		o.addProperty("desc", desc);
		o.addProperty("separator", true);
		o.addProperty("is_on", isOn(user, key));
		o.addProperty("on", "api/v1/settingSwitch?key=" + key + "&value=on");
		o.addProperty("off", "api/v1/settingSwitch?key=" + key + "&value=off");
		// The confirmation is asked before turning the switch off.
		if (alertTitle != null && isOn(user, key)) {
			o.addProperty("alert_title", alertTitle);
			o.addProperty("alert_desc", alertDesc);
		}
		return o;
	}

	// Discover and the pop-up menu

	private Object getDiscover(StubServer.Req req) {
		JsonObject banner = new JsonObject();
		banner.addProperty("pic", "");
		banner.addProperty("action", link(HOST_MYQRCODE));
		JsonArray list = new JsonArray();
		list.add(item("Add contacts", link(HOST_ADDCONTACT)));
		list.add(item("Start a group chat", Contacts.memberLink("create", null)));
		list.add(item("Send bitcoin", link(HOST_SENDBTC)));
		JsonArray grid = new JsonArray();
		grid.add(item("Red packets received", link(HOST_REDPACKET_QUERY, "type", "received")));
		grid.add(item("Red packets sent", link(HOST_REDPACKET_QUERY, "type", "sent")));
		grid.add(item("Bills", link(HOST_BILLING_LIST)));
		JsonArray data = new JsonArray();
		data.add(section("list", list));
		data.add(section("grid", grid));
		JsonObject discover = new JsonObject();
		discover.add("banner", banner);
		discover.add("data", data);
		return StubServer.ok("discover", discover);
	}

	private Object popMenu(StubServer.Req req) {
		JsonArray menu = new JsonArray();
		menu.add(item("Start a group chat", Contacts.memberLink("create", null)));
		menu.add(item("Add contacts", link(HOST_ADDCONTACT)));
		menu.add(item("Send bitcoin", link(HOST_SENDBTC)));
		return StubServer.ok("menu", menu);
	}

	private static JsonObject section(String type, JsonArray items) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.add("items", items);
		return o;
	}

	private static JsonObject item(String desc, String action) {
		JsonObject o = new JsonObject();
		o.addProperty("desc", desc);
		o.addProperty("icon_url", "");
		o.addProperty("action", action);
		return o;
	}

	static JsonObject normal(String desc, String action, String comment, boolean separator) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "normal");
		o.addProperty("desc", desc);
		o.addProperty("action", action);
		o.addProperty("comment", comment);
		o.addProperty("separator", separator);
		return o;
	}

	/** A `jalsatro://<host>?k=v&...` link, as the app's UriCreator builds them; null values are left out. */
	static String link(String host, String... keyValues) {
		StringBuilder sb = new StringBuilder(SCHEME).append(host);
		char sep = '?';
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				sb.append(sep).append(encode(keyValues[i])).append('=').append(encode(keyValues[i + 1]));
				sep = '&';
			}
		}
		return sb.toString();
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
