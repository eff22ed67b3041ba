/*
 * Part of the backend stand-in (see StubServer): conversations, messages and the websocket push, plus the one
 * bot every user can talk to, which answers what it is sent.
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class Chat {
	private static final int PAGE = 20;
	private static final int QR_SIZE = 300;
	/** The main list gathers the conversations with peers of this type (the bots) under one folder row. */
	private static final String FOLDER = "bot";
	private static final String FOLDER_TITLE = "Bots";

	private final State state;
	/** The bot: every user has a conversation with it from their first conversation list on. */
	public final State.User bot;
	/** All messages, in id order. */
	private final List<Msg> msgs = new ArrayList<>();
	private long nextMsgId = 1;
	/** Each person's conversations: user id to (peer id to conversation). */
	private final Map<String, Map<String, Conv>> convs = new HashMap<>();
	private long nextConvId = 1;
	/** Each user's open websockets, by user id. */
	private final Map<String, List<WebSocket>> sockets = new HashMap<>();
	/** The session each open websocket was opened with: a sign-out closes those of its session. */
	private final Map<WebSocket, String> socketSessions = new HashMap<>();
	/** Uploaded images; the index is the id in their URL. */
	private final List<byte[]> images = new ArrayList<>();
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	private static class Msg {
		long id;
		long prevId;
		State.User from;
		/** The peer it was sent to: a person, a bot or a group. */
		State.User to;
		String convType;
		String contentType;
		JsonObject content;
		String requestId;
		String brief;
		String createdAt;
	}

	/** One person's conversation with a peer. */
	private static class Conv {
		long id;
		State.User peer;
		int unread;
		boolean mute;
		long lastDeleteMsgId;
		Msg last;
	}

	Chat(StubServer server) {
		this.state = server.state;
		time.setTimeZone(TimeZone.getTimeZone("UTC"));
		bot = state.addPeer("bot", "Assistant");
		bot.desc = "Send me a text";
		bot.menu = new JsonArray();
		bot.menu.add(option("My balance", "balance"));
		bot.menu.add(option("Help", "help"));

		server.route("getConvList", this::convList);
		server.route("convMute", req -> mute(req, true));
		server.route("convUnmute", req -> mute(req, false));
		server.route("convDelete", this::delete);
		server.route("convRead", this::read);
		server.route("convReadAll", this::readAll);
		server.route("getNewMsgList", req -> msgList(req, true));
		server.route("getOldMsgList", req -> msgList(req, false));
		server.route("postText", req -> post(req, req.param("target_id"), "text",
				content("text", req.param("text")), req.param("request_id"), req.param("text")));
		server.route("postEvent", req -> {
			JsonObject content = content("text", req.param("text"));
			content.addProperty("event", req.param("event"));
			return post(req, req.param("target_id"), "event", content, req.param("request_id"), req.param("text"));
		});
		server.route("postURL", req -> post(req, req.param("target_id"), "article_mini",
				article(req.param("url"), req.param("url"), "", req.param("url")), req.param("request_id"), req.param("url")));
		server.route("postArticleMini", req -> {
			JsonObject body = req.json().getAsJsonObject();
			String title = body.get("title").getAsString();
			return post(req, body.get("target_id").getAsString(), "article_mini",
					article(title, body.get("desc").getAsString(), body.get("background").getAsString(),
							body.get("action").getAsString()),
					body.get("request_id").getAsString(), title);
		});
		server.route("postImage", this::postImage);
		server.route("postGroupQR", req -> {
			String url = req.origin() + "/api/v1/groupQRImage?group_id=" + req.param("group_id");
			return post(req, req.param("target_id"), "image", image(url, QR_SIZE, QR_SIZE), req.param("request_id"),
					"[Group QR code]");
		});
		server.open("image", this::image);
		server.open("groupQRImage", this::groupQRImage);
		server.open("ws", this::socket);
	}

	/**
	 * Stores a message from `from` to the peer `targetId` (a user, bot or group: every member's conversation
	 * for a group), pushes it to the receivers' sockets, and returns the stored MsgHolderBean.
	 */
	public JsonObject deliver(State.User from, String targetId, String contentType, JsonObject content,
			String requestId, String brief) {
		State.User to = state.peers.get(targetId);
		if (to == null) {
			throw new IllegalArgumentException("no such conversation: " + targetId);
		}
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.from = from;
		m.to = to;
		m.convType = "group".equals(to.convType) ? "group"
				: "bot".equals(to.convType) || "bot".equals(from.convType) ? "bot" : "private";
		m.contentType = contentType;
		m.content = content;
		m.requestId = requestId;
		m.brief = brief;
		m.createdAt = time.format(new Date());
		for (int i = msgs.size() - 1; i >= 0; i--) {
			if (inConv(msgs.get(i), from, targetId)) {
				m.prevId = msgs.get(i).id;
				break;
			}
		}
		msgs.add(m);

		List<State.User> people = new ArrayList<>();
		if ("group".equals(m.convType)) {
			for (String id : to.members) {
				people.add(state.peers.get(id));
			}
		} else {
			people.add(from);
			people.add(to);
		}
		for (State.User person : people) {
			if ("private".equals(person.convType)) {
				Conv conv = conv(person, peerOf(m, person));
				conv.last = m;
				if (person != from) {
					conv.unread++;
				}
			}
		}
		for (State.User person : people) {
			push(person, m);
		}
		JsonObject bean = bean(m, from);
		if (to == bot && from != bot) {
			answer(from, m);
		}
		return bean;
	}

	/**
	 * The main list, where the bots' conversations stand under one folder row, or with `folder`, the list of
	 * that folder, whose header names it and marks its conversations read.
	 */
	private Object convList(StubServer.Req req) {
		boolean inFolder = FOLDER.equals(req.param("folder"));
		List<Conv> shown = shown(req.user);
		List<Conv> folder = new ArrayList<>();
		for (Conv conv : shown) {
			if (FOLDER.equals(conv.peer.convType)) {
				folder.add(conv);
			}
		}
		JsonArray list = new JsonArray();
		for (Conv conv : inFolder ? folder : shown) {
			if (inFolder || !folder.contains(conv)) {
				list.add(convBean(conv));
			} else if (conv == folder.get(0)) {
				list.add(folderBean(folder));
			}
		}
		JsonObject header = new JsonObject();
		header.addProperty("action", "api/v1/convReadAll" + (inFolder ? "?folder=" + FOLDER : ""));
		if (inFolder) {
			header.addProperty("title", FOLDER_TITLE);
			header.addProperty("subtitle", "Unread: " + unread(folder));
		}
		JsonObject reply = StubServer.ok("convs", list);
		reply.add("header", header);
		return reply;
	}

	/** The main list's row of the folder: the latest of its conversations, named after it, opening its list. */
	private JsonObject folderBean(List<Conv> folder) {
		JsonObject actions = new JsonObject();
		actions.addProperty("open", Accounts.link(Accounts.HOST_CONVERSATIONS, "url", "api/v1/getConvList?folder=" + FOLDER));
		JsonObject o = convBean(folder.get(0));
		o.addProperty("view_type", "folder");
		o.addProperty("title", FOLDER_TITLE);
		o.addProperty("unread_count", unread(folder));
		o.addProperty("is_mute", false);
		o.add("actions", actions);
		return o;
	}

	private static int unread(List<Conv> convs) {
		int unread = 0;
		for (Conv conv : convs) {
			unread += conv.unread;
		}
		return unread;
	}

	/** The person's conversations that have a message since the last delete, the latest first. */
	private List<Conv> shown(State.User person) {
		List<Conv> shown = new ArrayList<>();
		for (Conv conv : convsOf(person).values()) {
			if (conv.last != null && conv.last.id > conv.lastDeleteMsgId) {
				shown.add(conv);
			}
		}
		shown.sort((a, b) -> Long.compare(b.last.id, a.last.id));
		return shown;
	}

	/** The peers of the person's conversations, the latest first (the forward list's recent entries). */
	public List<State.User> recentPeers(State.User person) {
		List<State.User> peers = new ArrayList<>();
		for (Conv conv : shown(person)) {
			peers.add(conv.peer);
		}
		return peers;
	}

	private JsonObject convBean(Conv conv) {
		String peerId = "?peer_id=" + conv.peer.id;
		JsonObject actions = new JsonObject();
		actions.addProperty("mute", "api/v1/convMute" + peerId);
		actions.addProperty("unmute", "api/v1/convUnmute" + peerId);
		actions.addProperty("delete", "api/v1/convDelete" + peerId);
		actions.addProperty("open", Accounts.link(Accounts.HOST_CONVERSATION, "target_id", conv.peer.id,
				"conv_type", conv.peer.convType, "url", "api/v1/convRead" + peerId));
		JsonObject o = new JsonObject();
		o.addProperty("id", conv.id);
		o.addProperty("conv_type", conv.peer.convType);
		o.addProperty("is_mute", conv.mute);
		o.addProperty("last_delete_msg_id", conv.lastDeleteMsgId);
		o.addProperty("unread_count", conv.unread);
		o.add("actions", actions);
		o.addProperty("time", conv.last.createdAt);
		o.addProperty("view_type", "chat");
		o.addProperty("avatar_url", conv.peer.avatarUrl);
		o.addProperty("title", conv.peer.nickname);
		o.addProperty("desc", conv.last.brief);
		o.add("peer", conv.peer.bean());
		return o;
	}

	private Object mute(StubServer.Req req, boolean mute) {
		Conv conv = convsOf(req.user).get(req.param("peer_id"));
		if (conv == null) {
			return StubServer.error("no such conversation");
		}
		conv.mute = mute;
		return StubServer.ok();
	}

	/** Hides the conversation and its messages so far; a new message brings it back. */
	private Object delete(StubServer.Req req) {
		Conv conv = convsOf(req.user).get(req.param("peer_id"));
		if (conv == null) {
			return StubServer.error("no such conversation");
		}
		conv.lastDeleteMsgId = conv.last == null ? 0 : conv.last.id;
		conv.unread = 0;
		return StubServer.ok();
	}

	private Object read(StubServer.Req req) {
		Conv conv = convsOf(req.user).get(req.param("peer_id"));
		if (conv == null) {
			return StubServer.error("no such conversation");
		}
		conv.unread = 0;
		return StubServer.ok();
	}

	/** Marks the user's conversations read, with `folder` only those in that folder. */
	private Object readAll(StubServer.Req req) {
		String folder = req.param("folder");
		for (Conv conv : convsOf(req.user).values()) {
			if (folder == null || folder.equals(conv.peer.convType)) {
				conv.unread = 0;
			}
		}
		return StubServer.ok();
	}

	/** Newer (id > msg_id, all of them; the latest page without msg_id) or older (id < msg_id, a page), newest first. */
	private Object msgList(StubServer.Req req, boolean newer) {
		String targetId = req.param("target_id");
		if (outsider(req.user, targetId)) {
			return StubServer.error("You are not a member of this group");
		}
		String param = req.param("msg_id");
		boolean given = param != null && !param.isEmpty();
		long msgId = given ? Long.parseLong(param) : newer ? 0 : Long.MAX_VALUE;
		int limit = newer && given ? Integer.MAX_VALUE : PAGE;
		Conv conv = convsOf(req.user).get(targetId);
		long deleted = conv == null ? 0 : conv.lastDeleteMsgId;
		JsonArray list = new JsonArray();
		for (int i = msgs.size() - 1; i >= 0 && list.size() < limit; i--) {
			Msg m = msgs.get(i);
			if (m.id <= deleted || newer && m.id <= msgId) {
				break;
			}
			if (m.id < msgId || newer) {
				if (inConv(m, req.user, targetId)) {
					list.add(bean(m, req.user));
				}
			}
		}
		return StubServer.ok("msgs", list);
	}

	private Object post(StubServer.Req req, String targetId, String contentType, JsonObject content, String requestId,
			String brief) {
		if (outsider(req.user, targetId)) {
			return StubServer.error("You are not a member of this group");
		}
		return StubServer.ok("msg", deliver(req.user, targetId, contentType, content, requestId, brief));
	}

	/** Whether the target is a group the user is not in. */
	private boolean outsider(State.User user, String targetId) {
		State.User target = state.peers.get(targetId);
		return target != null && "group".equals(target.convType) && !Contacts.isMember(target, user);
	}

	/** Keeps the upload and serves it back at the message's image URL. */
	private Object postImage(StubServer.Req req) throws IOException {
		Object[] file = req.files.get("file");
		if (file == null) {
			return StubServer.error("no image");
		}
		byte[] bytes = (byte[]) file[1];
		images.add(bytes);
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
		JsonObject content = image(req.origin() + "/api/v1/image?id=" + (images.size() - 1),
				picture == null ? 0 : picture.getWidth(), picture == null ? 0 : picture.getHeight());
		return post(req, req.param("target_id"), "image", content, req.param("request_id"), "[Image]");
	}

	private Object image(StubServer.Req req) throws IOException {
		int id = Integer.parseInt(req.param("id"));
		if (id < 0 || id >= images.size()) {
			return new MockResponse().setResponseCode(404);
		}
		byte[] bytes = images.get(id);
		String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
		return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
				.setBody(new Buffer().write(bytes));
	}

	/** A PNG QR code of the link to the group's profile. */
	private Object groupQRImage(StubServer.Req req) throws IOException {
		String link = Accounts.link(Accounts.HOST_PROFILE, "target_id", req.param("group_id"), "conv_type", "group");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage picture = new BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < QR_SIZE; x++) {
			for (int y = 0; y < QR_SIZE; y++) {
				picture.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
	}

	/**
	 * The push socket of the signed-in user. okhttp's RealWebSocket answers the client's pings with pongs
	 * (and close frames) by itself; the client sends no data frames.
	 */
	private Object socket(StubServer.Req req) {
		State.User user = req.user;
		if (user == null) {
			return new MockResponse().setResponseCode(401);
		}
		return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
			private WebSocket socket;

			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				synchronized (state) {
					socket = webSocket;
					sockets.computeIfAbsent(user.id, id -> new ArrayList<>()).add(webSocket);
					socketSessions.put(webSocket, req.session);
				}
			}

			@Override
			public void onMessage(ResponseBody message) throws IOException {
				message.close();
			}

			@Override
			public void onPong(Buffer payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				drop();
			}

			@Override
			public void onFailure(IOException e, Response response) {
				drop();
			}

			private void drop() {
				synchronized (state) {
					List<WebSocket> open = sockets.get(user.id);
					if (open != null) {
						open.remove(socket);
					}
					socketSessions.remove(socket);
				}
			}
		});
	}

	/**
	 * Closes (normal closure) the push sockets opened with the session, which a sign-out ends. Called under the
	 * state's lock, so their readers drop them only afterwards.
	 */
	void closeSockets(String session) {
		for (Map.Entry<WebSocket, String> open : socketSessions.entrySet()) {
			if (open.getValue().equals(session)) {
				try {
					open.getKey().close(1000, "Signed out");
				} catch (IOException | IllegalStateException e) {
					// Closed already: its reader drops it.
				}
			}
		}
	}

	/** Sends the frame ["new_msg", {MsgHolderBean}] to each open socket of the person. */
	private void push(State.User person, Msg m) {
		List<WebSocket> open = sockets.get(person.id);
		if (open == null) {
			return;
		}
		JsonArray frame = new JsonArray();
		frame.add("new_msg");
		frame.add(bean(m, person));
		for (WebSocket socket : new ArrayList<>(open)) {
			try {
				socket.sendMessage(RequestBody.create(WebSocket.TEXT, frame.toString()));
			} catch (IOException | IllegalStateException e) {
				open.remove(socket);
			}
		}
	}

	/** The MsgHolderBean as `viewer` gets it: only the sender sees the request_id. */
	private JsonObject bean(Msg m, State.User viewer) {
		Conv conv = "private".equals(viewer.convType) ? conv(viewer, peerOf(m, viewer)) : null;
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(m.id));
		o.addProperty("target_id", m.to.id);
		o.addProperty("conv_type", m.convType);
		o.addProperty("content_type", m.contentType);
		if (viewer == m.from) {
			o.addProperty("request_id", m.requestId);
		}
		o.addProperty("prev_id", m.prevId == 0 ? "" : String.valueOf(m.prevId));
		o.addProperty("created_at", m.createdAt);
		o.addProperty("brief", m.brief);
		o.addProperty("is_mute", conv != null && conv.mute);
		o.add("content", m.content);
		o.add("sender", m.from.bean());
		o.add("receiver", m.to.bean());
		return o;
	}

	/** Whether m is in the conversation `user` has with `targetId`. */
	private static boolean inConv(Msg m, State.User user, String targetId) {
		if ("group".equals(m.convType)) {
			return m.to.id.equals(targetId);
		}
		return m.from == user && m.to.id.equals(targetId) || m.to == user && m.from.id.equals(targetId);
	}

	private static State.User peerOf(Msg m, State.User person) {
		return "group".equals(m.convType) || person == m.from ? m.to : m.from;
	}

	/** The person's conversations; the first time, the bot greets them. */
	private Map<String, Conv> convsOf(State.User person) {
		Map<String, Conv> mine = convs.get(person.id);
		if (mine == null) {
			mine = new LinkedHashMap<>();
			convs.put(person.id, mine);
			deliver(bot, person.id, "select", select("Hello " + person.nickname + ", I am the assistant. Send me a text.",
					null), null, "Hello " + person.nickname);
		}
		return mine;
	}

	private Conv conv(State.User person, State.User peer) {
		Map<String, Conv> mine = convsOf(person);
		Conv conv = mine.get(peer.id);
		if (conv == null) {
			conv = new Conv();
			conv.id = nextConvId++;
			conv.peer = peer;
			mine.put(peer.id, conv);
		}
		return conv;
	}

	/** The bot's answer: an article for a chosen option, otherwise a choice of what to do with what was sent. */
	private void answer(State.User user, Msg m) {
		if ("event".equals(m.contentType)) {
			String event = m.content.has("event") && !m.content.get("event").isJsonNull()
					? m.content.get("event").getAsString() : "";
			String title;
			String desc;
			if (event.startsWith("count:")) {
				String text = event.substring(6);
				title = "Letters";
				desc = "\"" + text + "\" has " + text.codePointCount(0, text.length()) + " characters.";
			} else if (event.startsWith("reverse:")) {
				title = "Reversed";
				desc = new StringBuilder(event.substring(8)).reverse().toString();
			} else if (event.equals("balance")) {
				title = "Your balance";
				desc = Wallet.btc(user.balance) + " BTC";
			} else if (event.equals("help")) {
				title = "Help";
				desc = "Send me a text and choose what I do with it. The menu shows your balance.";
			} else {
				title = "Unknown request";
				desc = event;
			}
			deliver(bot, user.id, "article", article(title, desc, bot.avatarUrl,
					Accounts.link(Accounts.HOST_PROFILE, "target_id", bot.id, "conv_type", "bot")), null, title);
		} else if ("text".equals(m.contentType)) {
			String text = m.content.get("text").getAsString();
			deliver(bot, user.id, "select", select("You wrote \"" + text + "\". What shall I do with it?", text), null,
					"What shall I do with it?");
		} else {
			deliver(bot, user.id, "select", select("Thanks. I read texts only.", null), null, "I read texts only");
		}
	}

	/** A select message: counting or reversing `text` when given, then the balance and help. */
	private JsonObject select(String prompt, String text) {
		JsonArray options = new JsonArray();
		if (text != null) {
			options.add(option("Count the letters", "count:" + text));
			options.add(option("Reverse it", "reverse:" + text));
		}
		options.add(option("My balance", "balance"));
		options.add(option("Help", "help"));
		JsonObject o = content("text", prompt);
		o.add("select", options);
		return o;
	}

	/** {desc, action}: the app link that posts `event` to the bot, showing `desc` as the user's message. */
	private JsonObject option(String desc, String event) {
		JsonObject o = new JsonObject();
		o.addProperty("desc", desc);
		o.addProperty("action", Accounts.link(Accounts.HOST_POSTEVENT, "target_id", bot.id, "conv_type", "bot", "text", desc,
				"event", event));
		return o;
	}

	private static JsonObject content(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonObject article(String title, String desc, String background, String action) {
		JsonObject o = content("title", title);
		o.addProperty("desc", desc);
		o.addProperty("background", background);
		o.addProperty("action", action);
		return o;
	}

	private static JsonObject image(String url, int width, int height) {
		JsonObject o = content("image_url", url);
		o.addProperty("thumb_url", url);
		o.addProperty("thumb_width", width);
		o.addProperty("thumb_height", height);
		return o;
	}
}
