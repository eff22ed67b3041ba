/*
 * Part of the backend stand-in (see StubServer): balance, transfers, billing and red packets.
 * Balances are BTC with at most 8 decimals (State.User.balance); the screens show bits (1 BTC = 10^6 bits).
 * A transfer to an address no user holds stands in for the bitcoin network: the amount just leaves the balance.
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class Wallet {
	/** Links the app opens, built like global/route/UriCreator does, with the hosts of the app's manifest filters. */
	static final String URI_BILLING_LIST = Accounts.link(Accounts.HOST_BILLING_LIST);
	static final String URI_BILLING_DETAIL = "jalsatro://billingdetail?url=";
	static final String URI_TRANSFER_STATUS = "jalsatro://querytransferstatus?transfer_uuid=";
	static final String URI_REDPACKET_STATUS = "jalsatro://redpacket/status?redpacket_id=";
	static final String URI_REDPACKET_DETAIL = "jalsatro://redpacket/detail?redpacket_id=";
	static final int PAGE = 20;

	static class Bill {
		int id;
		String userId;
		String title;
		String desc;
		String note;
		BigDecimal change;
		BigDecimal balance;
		String time;
	}

	static class Transfer {
		String uuid;
		State.User from;
		/** null for an outside address. */
		State.User to;
		String address;
		String note;
		BigDecimal amount;
		String time;
		boolean done;
	}

	static class Redpacket {
		String id;
		State.User sender;
		State.User target;
		BigDecimal total;
		int totalNum;
		String note;
		String time;
		/** Shares not yet claimed. */
		final List<BigDecimal> shares = new ArrayList<>();
		/** Claimed shares by user id: [amount, time]. */
		final Map<String, Object[]> claims = new LinkedHashMap<>();
	}

	private final StubServer server;
	private final State state;
	private final List<Bill> bills = new ArrayList<>();
	private final Map<String, Transfer> transfers = new HashMap<>();
	private final Map<String, Redpacket> redpackets = new LinkedHashMap<>();
	/** Red-packet sequences handed out by redpacketRequest and not used yet: seq → user id. */
	private final Map<String, String> seqs = new HashMap<>();
	private int nextBillId = 1;

	private Wallet(StubServer server) {
		this.server = server;
		this.state = server.state;
	}

	static void register(StubServer server) {
		Wallet w = new Wallet(server);
		server.route("getBalance", req -> w.balance(req.user));
		server.route("billingList", req -> w.billingList(req.user, req.param("id")));
		server.route("billingDetail", req -> w.billingDetail(req.user, req.param("id")));
		server.route("getTransferInfo", w::transferInfo);
		server.route("createTransfer", w::createTransfer);
		server.route("queryTransferStatus", req -> w.transferStatus(req.user, req.param("transfer_uuid")));
		server.route("redpacketRequest", w::redpacketRequest);
		server.route("sendRedpacket", w::sendRedpacket);
		server.route("repacketStatus", req -> w.redpacketStatus(req.user, req.param("redpacket_id")));
		server.route("redpacketOpen", req -> w.redpacketOpen(req.user, req.param("redpacket_id")));
		server.route("redpacketQuery", req -> w.redpacketQuery(req.user, req.param("type")));
	}

	// Balance and billing

	private JsonObject balance(State.User user) {
		JsonObject o = new JsonObject();
		o.addProperty("title", "Balance");
		o.addProperty("subtitle", user.nickname);
		o.addProperty("balance_bits", bits(user.balance));
		o.addProperty("balance_bits_title", "Balance (Bits)");
		o.addProperty("balance_btc", btc(user.balance) + " BTC");
		o.addProperty("warning_msg", "1 BTC = 1,000,000 Bits. Amounts are kept to 8 decimals of a BTC.");
		o.addProperty("title_right_action", URI_BILLING_LIST);
		o.addProperty("title_right_text", "Bills");
		JsonArray actions = new JsonArray();
		actions.add(Accounts.normal("Bills", URI_BILLING_LIST, null, false));
		actions.add(Accounts.normal("Red packets sent", Accounts.link(Accounts.HOST_REDPACKET_QUERY, "type", "sent"), null, true));
		actions.add(Accounts.normal("Red packets received", Accounts.link(Accounts.HOST_REDPACKET_QUERY, "type", "received"), null, false));
		o.add("actions", actions);
		return StubServer.ok("balance", o);
	}

	private Bill bill(State.User user, String title, String desc, String note, BigDecimal change, String time) {
		user.balance = user.balance.add(change);
		Bill b = new Bill();
		b.id = nextBillId++;
		b.userId = user.id;
		b.title = title;
		b.desc = desc;
		b.note = note;
		b.change = change;
		b.balance = user.balance;
		b.time = time;
		bills.add(b);
		return b;
	}

	/** The user's entries newest first, a page at a time after the entry `id` (a negative id: the first page). */
	private JsonObject billingList(State.User user, String lastId) {
		int after = lastId == null ? -1 : Integer.parseInt(lastId);
		JsonArray items = new JsonArray();
		int count = 0;
		for (int i = bills.size() - 1; i >= 0; i--) {
			Bill b = bills.get(i);
			if (!b.userId.equals(user.id)) {
				continue;
			}
			count++;
			if ((after >= 0 && b.id >= after) || items.size() == PAGE) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.addProperty("id", b.id);
			item.addProperty("time", b.time);
			item.addProperty("status", "Done");
			item.addProperty("desc", b.desc);
			item.addProperty("title", b.title);
			item.addProperty("detail", signed(b.change));
			item.addProperty("detail_color", b.change.signum() < 0 ? "#E64340" : "#09BB07");
			item.addProperty("balance", "Balance " + bits(b.balance));
			item.addProperty("action", URI_BILLING_DETAIL + Accounts.encode("api/v1/billingDetail?id=" + b.id));
			items.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("title", "Bills");
		o.addProperty("desc", "Entries: " + count);
		o.add("actions", items);
		return StubServer.ok("billing_list", o);
	}

	private JsonObject billingDetail(State.User user, String id) {
		for (Bill b : bills) {
			if (String.valueOf(b.id).equals(id) && b.userId.equals(user.id)) {
				JsonArray info = new JsonArray();
				info.add(info("title", "Amount (Bits)", signed(b.change)));
				info.add(info("normal", "Type", b.title));
				info.add(info("normal", "Details", b.desc));
				info.add(info("normal", "Note", b.note));
				info.add(info("normal", "Time", b.time));
				info.add(info("normal", "Balance (Bits)", bits(b.balance)));
				JsonObject o = new JsonObject();
				o.addProperty("title", "Bill");
				o.addProperty("subtitle", b.time);
				o.add("info_list", info);
				return StubServer.ok("billing_details", o);
			}
		}
		return StubServer.error("No such bill");
	}

	private static JsonObject info(String type, String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("key", key);
		o.addProperty("value", value);
		return o;
	}

	// Transfers

	/** Looks up the receiver by target_id, target_btc_addr or a "bitcoin:" target_payment_uri (BIP 21). */
	private JsonObject transferInfo(StubServer.Req req) {
		Transfer t = new Transfer();
		t.from = req.user;
		t.note = "";
		String amount = null;
		String label = null;
		String targetId = req.param("target_id");
		if (targetId != null) {
			t.to = state.peers.get(targetId);
			if (t.to == null || !"private".equals(t.to.convType)) {
				return StubServer.error("Transfers go to one person");
			}
			t.address = t.to.btcAddress;
		} else if (req.param("target_btc_addr") != null) {
			t.address = req.param("target_btc_addr").trim();
		} else if (req.param("target_payment_uri") != null) {
			String uri = req.param("target_payment_uri");
			if (!uri.regionMatches(true, 0, "bitcoin:", 0, 8)) {
				return StubServer.error("Not a bitcoin payment request");
			}
			String[] parts = uri.substring(8).replaceFirst("^//", "").split("\\?", 2);
			t.address = parts[0];
			if (parts.length == 2) {
				for (String pair : parts[1].split("&")) {
					String[] kv = pair.split("=", 2);
					String value = kv.length == 2 ? StubServer.Req.decode(kv[1]) : "";
					switch (kv[0]) {
						case "amount": amount = value; break;
						case "label": label = value; break;
						case "message": t.note = value; break;
					}
				}
			}
		}
		if (t.address == null || t.address.isEmpty()) {
			return StubServer.error("No receiver given");
		}
		if (t.to == null) {
			t.to = byAddress(t.address);
		}
		if (t.to == req.user) {
			return StubServer.error("You cannot transfer to yourself");
		}
		if (amount != null && parseAmount(amount) == null) {
			return StubServer.error("The payment request has an invalid amount");
		}
		t.uuid = UUID.randomUUID().toString();
		transfers.put(t.uuid, t);

		JsonObject target;
		if (t.to != null) {
			target = t.to.bean();
			target.addProperty("is_outside", false);
		} else {
			target = new JsonObject();
			target.add("id", JsonNull.INSTANCE);
			target.addProperty("name", "");
			target.addProperty("nickname", label != null ? label : "Bitcoin address");
			target.addProperty("gender", "");
			target.addProperty("avatar_url", "");
			target.addProperty("is_bot", false);
			target.addProperty("is_outside", true);
			target.addProperty("btc_address", t.address);
		}
		JsonObject o = new JsonObject();
		o.addProperty("transfer_uuid", t.uuid);
		o.add("target", target);
		if (amount != null) {
			o.addProperty("btc_amount", btc(parseAmount(amount)));
		}
		o.addProperty("btc_available", btc(req.user.balance));
		o.addProperty("note", t.note);
		o.addProperty("amount_can_be_modified", amount == null);
		return StubServer.ok("transfer_info", o);
	}

	private State.User byAddress(String address) {
		for (State.User u : state.peers.values()) {
			if ("private".equals(u.convType) && address.equals(u.btcAddress)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject createTransfer(StubServer.Req req) {
		State.User user = req.user;
		Transfer t = transfers.get(req.param("transfer_uuid"));
		if (t == null || t.from != user) {
			return StubServer.error("Unknown transfer");
		}
		if (t.done) {
			return StubServer.error("This transfer has already been made");
		}
		String address = req.param("btc_address");
		if (address == null || !address.equals(t.address)) {
			return StubServer.error("The address does not match this transfer");
		}
		BigDecimal amount = parseAmount(req.param("btc_amount"));
		JsonObject refused = checkPayment(user, amount, req.param("payment_password"));
		if (refused != null) {
			return refused;
		}
		String note = req.param("note") == null ? "" : req.param("note");
		t.amount = amount;
		t.note = note;
		t.time = now();
		t.done = true;
		if (t.to == null) {
			bill(user, "Sent to a bitcoin address", t.address, note, amount.negate(), t.time);
			return StubServer.ok();
		}
		bill(user, "Transfer to " + t.to.nickname, t.to.nickname, note, amount.negate(), t.time);
		bill(t.to, "Transfer from " + user.nickname, user.nickname, note, amount, t.time);

		JsonObject transfer = new JsonObject();
		transfer.addProperty("desc", bits(amount) + " Bits");
		transfer.addProperty("comment", note);
		transfer.addProperty("action", URI_TRANSFER_STATUS + t.uuid);
		server.chat.deliver(user, t.to.id, "transfer", transfer, req.param("request_id"), "[Transfer] " + bits(amount) + " Bits");

		// The bot tells the receiver.
		JsonObject receipt = new JsonObject();
		receipt.addProperty("title", "Payment received");
		receipt.addProperty("currency_icon", "");
		receipt.addProperty("amount", bits(amount));
		receipt.addProperty("currency_type", "Bits");
		JsonArray desc = new JsonArray();
		desc.add(pair("From", user.nickname));
		desc.add(pair("Note", note));
		desc.add(pair("Time", t.time));
		desc.add(pair("Balance", bits(t.to.balance) + " Bits"));
		receipt.add("desc", desc);
		receipt.addProperty("action", URI_TRANSFER_STATUS + t.uuid);
		server.chat.deliver(server.chat.bot, t.to.id, "payment_receipt", receipt, UUID.randomUUID().toString(),
				"Payment received: " + bits(amount) + " Bits");
		return StubServer.ok();
	}

	private static JsonObject pair(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	/** Null when the payment may go ahead, otherwise the refusal. */
	private static JsonObject checkPayment(State.User user, BigDecimal amount, String password) {
		if (amount == null) {
			return StubServer.error("Enter an amount above 0 with at most 8 decimals of a BTC");
		}
		if (user.payPassword == null) {
			return StubServer.error("Set a payment password first");
		}
		if (!user.payPassword.equals(password)) {
			return StubServer.error("Wrong payment password");
		}
		if (amount.compareTo(user.balance) > 0) {
			return StubServer.error("Insufficient balance");
		}
		return null;
	}

	private JsonObject transferStatus(State.User user, String uuid) {
		Transfer t = transfers.get(uuid);
		if (t == null || !t.done || (t.from != user && t.to != user)) {
			return StubServer.error("No such transfer");
		}
		boolean sent = t.from == user;
		State.User other = sent ? t.to : t.from;
		JsonObject o = new JsonObject();
		o.addProperty("title", "Transfer");
		o.addProperty("subtitle", t.time);
		o.addProperty("icon", "");
		o.addProperty("desc", sent ? (other == null ? "Sent to the bitcoin network" : "Paid to " + other.nickname)
				: "Received from " + other.nickname);
		o.addProperty("comment", t.note);
		o.addProperty("content", (sent ? "-" : "+") + bits(t.amount) + " Bits");
		o.addProperty("bill_icon", other == null ? "" : other.avatarUrl);
		o.addProperty("bill_desc", other == null ? t.address : other.nickname);
		o.addProperty("bill_info", "Transfer time: " + t.time);
		o.addProperty("action_text", "Bills");
		o.addProperty("action", URI_BILLING_LIST);
		return StubServer.ok("details", o);
	}

	// Red packets

	/** Checks the red packet's conversation; null when it is fine. */
	private JsonObject checkRedpacketTarget(State.User user, State.User target, String convType) {
		if (target == null || convType == null || !convType.equals(target.convType)
				|| !("private".equals(convType) || "group".equals(convType))) {
			return StubServer.error("Red packets go to a person or a group");
		}
		if (target == user || ("group".equals(convType) && !target.members.contains(user.id))) {
			return StubServer.error("You cannot send a red packet here");
		}
		return null;
	}

	private JsonObject redpacketRequest(StubServer.Req req) {
		State.User target = state.peers.get(String.valueOf(req.param("target_id")));
		String convType = req.param("conv_type");
		JsonObject refused = checkRedpacketTarget(req.user, target, convType);
		if (refused != null) {
			return refused;
		}
		String seq = UUID.randomUUID().toString();
		seqs.put(seq, req.user.id);
		boolean group = "group".equals(convType);
		JsonObject o = new JsonObject();
		o.addProperty("title", "Red packet");
		o.addProperty("subtitle", target.nickname);
		o.addProperty("amount_bits", bits(req.user.balance));
		o.addProperty("amount_icon", "");
		o.addProperty("seq", seq);
		o.addProperty("should_show_count", group);
		o.addProperty("count_comment", group ? target.members.size() + " members in this group" : "");
		return StubServer.ok("data", o);
	}

	private JsonObject sendRedpacket(StubServer.Req req) {
		State.User user = req.user;
		String seq = req.param("seq");
		if (seq == null || !user.id.equals(seqs.get(seq))) {
			return StubServer.error("This red packet has already been sent");
		}
		State.User target = state.peers.get(String.valueOf(req.param("target_id")));
		JsonObject refused = checkRedpacketTarget(user, target, req.param("conv_type"));
		if (refused != null) {
			return refused;
		}
		int totalNum;
		try {
			totalNum = Integer.parseInt(req.param("total_num"));
		} catch (NumberFormatException e) {
			totalNum = 0;
		}
		if (totalNum < 1 || ("private".equals(target.convType) && totalNum != 1)) {
			return StubServer.error("Enter how many red packets to send");
		}
		BigDecimal amount = parseAmount(req.param("btc_amount"));
		refused = checkPayment(user, amount, req.param("payment_password"));
		if (refused != null) {
			return refused;
		}
		long satoshis = amount.movePointRight(8).longValueExact();
		if (satoshis < totalNum) {
			return StubServer.error("Each red packet needs at least 1 satoshi");
		}
		seqs.remove(seq);
		Redpacket r = new Redpacket();
		r.id = state.newId();
		r.sender = user;
		r.target = target;
		r.total = amount;
		r.totalNum = totalNum;
		r.note = req.param("note") == null ? "" : req.param("note");
		r.time = now();
		// An even split; the satoshis left over go one each to the first shares.
		for (int i = 0; i < totalNum; i++) {
			r.shares.add(BigDecimal.valueOf(satoshis / totalNum + (i < satoshis % totalNum ? 1 : 0), 8));
		}
		redpackets.put(r.id, r);
		bill(user, "Red packet sent", target.nickname, r.note, amount.negate(), r.time);

		JsonObject content = new JsonObject();
		content.addProperty("desc", r.note);
		content.addProperty("comment", "Red packet");
		content.addProperty("action", URI_REDPACKET_STATUS + r.id);
		server.chat.deliver(user, target.id, "redpacket", content, req.param("request_id"), "[Red packet] " + r.note);
		return StubServer.ok();
	}

	/** Whether the user may still claim a share: a member of the conversation with no share yet, while shares remain. */
	private static boolean canClaim(Redpacket r, State.User user) {
		return inConv(r, user) && !r.claims.containsKey(user.id) && !r.shares.isEmpty();
	}

	/** Whether the user is the person or a member of the group the red packet was sent to. */
	private static boolean inConv(Redpacket r, State.User user) {
		return r.target == user || r.target.members.contains(user.id);
	}

	private JsonObject redpacketStatus(State.User user, String id) {
		Redpacket r = redpackets.get(id);
		if (r == null || r.sender != user && !inConv(r, user)) {
			return StubServer.error("No such red packet");
		}
		boolean open = canClaim(r, user);
		JsonObject o = new JsonObject();
		o.addProperty("action_style", open ? "button" : "intent");
		o.addProperty("title", r.sender.nickname + "'s red packet");
		o.addProperty("desc", open ? r.note : r.claims.containsKey(user.id) ? "You opened this red packet"
				: r.shares.isEmpty() ? "All red packets have been opened" : r.note);
		o.addProperty("action", URI_REDPACKET_DETAIL + r.id);
		o.addProperty("action_text", open ? "Open" : "See details");
		o.addProperty("avatar", r.sender.avatarUrl);
		o.addProperty("image", "");
		return StubServer.ok("data", o);
	}

	/** Claims one share for the user if they may, then answers the red packet's details. */
	private JsonObject redpacketOpen(State.User user, String id) {
		Redpacket r = redpackets.get(id);
		if (r == null || r.sender != user && !inConv(r, user)) {
			return StubServer.error("No such red packet");
		}
		if (canClaim(r, user)) {
			BigDecimal share = r.shares.remove(0);
			String time = now();
			r.claims.put(user.id, new Object[]{share, time});
			bill(user, "Red packet from " + r.sender.nickname, r.sender.nickname, r.note, share, time);
		}
		BigDecimal opened = BigDecimal.ZERO;
		JsonArray receivers = new JsonArray();
		for (Map.Entry<String, Object[]> claim : r.claims.entrySet()) {
			State.User u = state.peers.get(claim.getKey());
			opened = opened.add((BigDecimal) claim.getValue()[0]);
			JsonObject row = new JsonObject();
			row.addProperty("nickname", u.nickname);
			row.addProperty("avatar", u.avatarUrl);
			row.addProperty("amount", bits((BigDecimal) claim.getValue()[0]) + " Bits");
			row.addProperty("time", (String) claim.getValue()[1]);
			row.addProperty("tip", "");
			row.addProperty("tip_icon", "");
			receivers.add(row);
		}
		Object[] mine = r.claims.get(user.id);
		JsonObject o = new JsonObject();
		o.addProperty("title", "Red packet");
		o.addProperty("subtitle", r.time);
		o.addProperty("gotted_amount", mine == null ? "" : bits((BigDecimal) mine[0]));
		o.addProperty("gotted_amount_unit", "Bits");
		o.addProperty("desc", r.note);
		o.addProperty("sender_nickname", r.sender.nickname);
		o.addProperty("sender_avatar", r.sender.avatarUrl);
		o.addProperty("action_right", Accounts.link(Accounts.HOST_REDPACKET_QUERY, "type", "received"));
		o.addProperty("action_right_text", "Records");
		o.addProperty("section_desc", r.claims.size() + "/" + r.totalNum + " opened, " + bits(opened) + "/" + bits(r.total) + " Bits");
		o.add("receivers", receivers);
		return StubServer.ok("data", o);
	}

	private JsonObject redpacketQuery(State.User user, String type) {
		boolean sent = "sent".equals(type);
		if (!sent && !"received".equals(type)) {
			return StubServer.error("Unknown record type");
		}
		BigDecimal total = BigDecimal.ZERO;
		List<JsonObject> rows = new ArrayList<>();
		for (Redpacket r : redpackets.values()) {
			Object[] mine = r.claims.get(user.id);
			if (sent ? r.sender != user : mine == null) {
				continue;
			}
			BigDecimal amount = sent ? r.total : (BigDecimal) mine[0];
			total = total.add(amount);
			JsonObject row = new JsonObject();
			row.addProperty("id", r.id);
			row.addProperty("title", sent ? "To " + r.target.nickname : r.sender.nickname);
			row.addProperty("time", sent ? r.time : (String) mine[1]);
			row.addProperty("amount", bits(amount) + " Bits");
			row.addProperty("tip", sent ? r.claims.size() + "/" + r.totalNum + " opened" : "");
			rows.add(0, row);
		}
		JsonArray details = new JsonArray();
		for (JsonObject row : rows) {
			details.add(row);
		}
		JsonObject o = new JsonObject();
		o.addProperty("desc", user.nickname + (sent ? ", red packets sent: " : ", red packets received: ") + details.size());
		o.addProperty("avatar", user.avatarUrl);
		o.addProperty("amount", bits(total));
		o.addProperty("amount_units", "Bits");
		o.add("details", details);
		return StubServer.ok("data", o);
	}

	// Amounts

	/** A positive BTC amount with at most 8 decimals, at scale 8; null otherwise. */
	static BigDecimal parseAmount(String s) {
		if (s == null) {
			return null;
		}
		try {
			BigDecimal a = new BigDecimal(s.trim());
			return a.signum() > 0 && a.stripTrailingZeros().scale() <= 8 ? a.setScale(8) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** BTC in bits with two decimals (a bit is 100 satoshis). */
	static String bits(BigDecimal btc) {
		return btc.setScale(8).movePointRight(6).toPlainString();
	}

	static String btc(BigDecimal btc) {
		return btc.setScale(8).stripTrailingZeros().toPlainString();
	}

	private static String signed(BigDecimal change) {
		return (change.signum() < 0 ? "" : "+") + bits(change);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
