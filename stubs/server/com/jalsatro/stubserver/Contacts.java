/*
 * Part of the backend stand-in (see StubServer): phone books, contacts, user search, the forward list and
 * groups (members, create, add, remove, rename, leave).
 */
package com.jalsatro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Contacts {
	private final Accounts accounts;
	private final State state;
	/** Each user's uploaded phone book: [name, number] entries. */
	private final Map<String, List<String[]>> phoneBooks = new HashMap<>();

	Contacts(Accounts accounts) {
		this.accounts = accounts;
		this.state = accounts.state;
		StubServer server = accounts.server;
		server.route("phoneBookUpload", this::phoneBookUpload);
		server.route("listContact", this::listContact);
		server.route("userSearch", this::userSearch);
		server.route("forwardContactList", this::forwardContactList);
		server.route("groupMember", this::groupMember);
		server.route("groupRename", this::groupRename);
		server.route("groupExit", this::groupExit);
	}

	/** The app's group member screen for `for` = list, create, add or del. */
	static String memberLink(String forWhat, String groupId) {
		return Accounts.link(Accounts.HOST_GROUP + "/" + Accounts.PATH_MEMBER, "for", forWhat, "target_id", groupId);
	}

	// Phone book and contacts

	/** Body: {"phonebook": [{"<name>": "<number>"}, ...]}; replaces the user's phone book. */
	private Object phoneBookUpload(StubServer.Req req) {
		List<String[]> book = new ArrayList<>();
		for (JsonElement entry : req.json().getAsJsonObject().getAsJsonArray("phonebook")) {
			for (Map.Entry<String, JsonElement> e : entry.getAsJsonObject().entrySet()) {
				book.add(new String[] {e.getKey(), e.getValue().getAsString()});
			}
		}
		phoneBooks.put(req.user.id, book);
		return StubServer.ok();
	}

	/** Pinned: bots and the user's groups. Contacts: registered users and phone-book entries to invite. */
	private Object listContact(StubServer.Req req) {
		JsonArray pinned = new JsonArray();
		for (State.User peer : pinned(req.user)) {
			pinned.add(entry(peer, null));
		}
		JsonArray list = new JsonArray();
		// Phone-book entries first, with their user if registered; then the contacts not listed yet.
		Map<String, State.User> rest = contacts(req.user);
		for (String[] contact : book(req.user)) {
			State.User user = registered(contact[1], req.user);
			if (user == null || rest.remove(user.id) != null) {
				list.add(entry(user, contact));
			}
		}
		for (State.User user : rest.values()) {
			list.add(entry(user, null));
		}
		JsonObject reply = StubServer.ok();
		reply.add("pinned", pinned);
		reply.add("contacts", list);
		return reply;
	}

	/** Bots and the user's groups. */
	private List<State.User> pinned(State.User me) {
		List<State.User> pinned = new ArrayList<>();
		for (State.User peer : state.peers.values()) {
			if ("bot".equals(peer.convType) || isMember(peer, me)) {
				pinned.add(peer);
			}
		}
		return pinned;
	}

	/** People (not bots, groups or me) in the user's phone book or in one of the user's groups. */
	Map<String, State.User> contacts(State.User me) {
		Map<String, State.User> found = new LinkedHashMap<>();
		for (String[] contact : book(me)) {
			State.User user = registered(contact[1], me);
			if (user != null) {
				found.put(user.id, user);
			}
		}
		for (State.User group : state.peers.values()) {
			if (isMember(group, me)) {
				for (String id : group.members) {
					if (!id.equals(me.id)) {
						found.put(id, state.peers.get(id));
					}
				}
			}
		}
		return found;
	}

	/** Users by nickname, id or (where they allow it) phone number; unregistered phone-book entries by name. */
	private Object userSearch(StubServer.Req req) {
		String q = req.param("q") == null ? "" : req.param("q").trim().toLowerCase();
		JsonArray suggestions = new JsonArray();
		if (!q.isEmpty()) {
			for (State.User user : state.peers.values()) {
				if ("private".equals(user.convType) && !user.id.equals(req.user.id) && user.nickname != null
						&& (user.id.equals(q) || user.nickname.toLowerCase().contains(q)
						|| accounts.isOn(user, Accounts.SWITCH_SEARCHABLE) && samePhone(user.phone, q))) {
					suggestions.add(entry(user, null));
				}
			}
			for (String[] contact : book(req.user)) {
				if (registered(contact[1], req.user) == null
						&& (contact[0].toLowerCase().contains(q) || samePhone(contact[1], q))) {
					suggestions.add(entry(null, contact));
				}
			}
		}
		return StubServer.ok("suggestions", suggestions);
	}

	/** Recent conversation peers and all contacts and groups; a transfer goes to people only. */
	private Object forwardContactList(StubServer.Req req) {
		boolean peopleOnly = "transfer".equals(req.param("type"));
		JsonArray recent = new JsonArray();
		for (State.User peer : accounts.server.chat.recentPeers(req.user)) {
			if (!peopleOnly || "private".equals(peer.convType)) {
				recent.add(peer.bean());
			}
		}
		JsonArray targets = new JsonArray();
		for (State.User user : contacts(req.user).values()) {
			targets.add(user.bean());
		}
		if (!peopleOnly) {
			for (State.User peer : pinned(req.user)) {
				targets.add(peer.bean());
			}
		}
		JsonObject data = new JsonObject();
		data.add("recent_list", recent);
		data.add("target_list", targets);
		return StubServer.ok("data", data);
	}

	private List<String[]> book(State.User user) {
		List<String[]> book = phoneBooks.get(user.id);
		return book == null ? new ArrayList<>() : book;
	}

	/** The user (not me) whose phone is this phone-book number, with or without its country code. */
	private State.User registered(String number, State.User me) {
		for (State.User user : state.peers.values()) {
			if ("private".equals(user.convType) && !user.id.equals(me.id) && user.nickname != null
					&& samePhone(user.phone, number)) {
				return user;
			}
		}
		return null;
	}

	/** Same digits, or the registered phone ends with a local number of 5 digits or more. */
	private static boolean samePhone(String phone, String number) {
		if (phone == null || number == null) {
			return false;
		}
		String a = phone.replaceAll("[^0-9]", "");
		String b = number.replaceAll("[^0-9]", "");
		return b.length() >= 5 && a.endsWith(b);
	}

	/** A contact entry: type "jalsatro" with the user (and the phone-book entry if any), or "phonebook". */
	private static JsonObject entry(State.User user, String[] contact) {
		JsonObject o = new JsonObject();
		o.addProperty("type", user != null ? "jalsatro" : "phonebook");
		if (user != null) {
			o.add("jalsatro", user.bean());
		}
		if (contact != null) {
			JsonObject phonebook = new JsonObject();
			phonebook.addProperty("name", contact[0]);
			phonebook.addProperty("phonenum", contact[1]);
			o.add("phonebook", phonebook);
		}
		return o;
	}

	// Groups

	static boolean isMember(State.User group, State.User user) {
		return "group".equals(group.convType) && group.members.contains(user.id);
	}

	/**
	 * GET: the members (list, del), or the contacts to choose from (create, add), with the link the choice is
	 * posted to. POST (that link; body: a JSON array of user ids): creates the group, or adds or removes them.
	 */
	private Object groupMember(StubServer.Req req) {
		String forWhat = req.param("for");
		State.User group = null;
		if (!"create".equals(forWhat)) {
			group = state.peers.get(req.param("target_id"));
			if (group == null || !isMember(group, req.user)) {
				return StubServer.error("You are not a member of this group");
			}
		}
		if ("POST".equals(req.raw.getMethod())) {
			return changeMembers(req, forWhat, group);
		}
		List<State.User> users = new ArrayList<>();
		String title;
		switch (forWhat) {
			case "list":
			case "del":
				for (String id : group.members) {
					if ("list".equals(forWhat) || !id.equals(req.user.id)) {
						users.add(state.peers.get(id));
					}
				}
				title = "list".equals(forWhat) ? "Members (" + users.size() + ")" : "Remove members";
				break;
			case "create":
			case "add":
				for (State.User user : invitable(req.user)) {
					if (group == null || !group.members.contains(user.id)) {
						users.add(user);
					}
				}
				title = "create".equals(forWhat) ? "Start a group chat" : "Add members";
				break;
			default:
				return StubServer.error("Unknown member action " + forWhat);
		}
		JsonArray list = new JsonArray();
		for (State.User user : users) {
			list.add(memberRow(user, !"list".equals(forWhat)));
		}
		JsonObject data = new JsonObject();
		data.addProperty("title", title);
		data.addProperty("action_url", "api/v1/groupMember?for=" + forWhat + (group == null ? "" : "&target_id=" + group.id));
		data.add("member_list", list);
		return StubServer.ok("data", data);
	}

	/** The user's contacts who let others add them to groups. */
	private List<State.User> invitable(State.User me) {
		List<State.User> users = new ArrayList<>();
		for (State.User user : contacts(me).values()) {
			if (accounts.isOn(user, Accounts.SWITCH_GROUP_INVITE)) {
				users.add(user);
			}
		}
		return users;
	}

	static JsonObject memberRow(State.User user, boolean canModify) {
		JsonObject member = new JsonObject();
		member.add("user", user.bean());
		member.addProperty("can_modify", canModify);
		member.addProperty("status", "none");
		return member;
	}

	private Object changeMembers(StubServer.Req req, String forWhat, State.User group) {
		List<String> ids = new ArrayList<>();
		List<State.User> invitable = "del".equals(forWhat) ? null : invitable(req.user);
		for (JsonElement id : req.json().getAsJsonArray()) {
			State.User user = state.peers.get(id.getAsString());
			if (user == null || !"private".equals(user.convType)) {
				return StubServer.error("No such user " + id.getAsString());
			}
			if (invitable != null && !invitable.contains(user)) {
				return StubServer.error(user.nickname + " cannot be added to groups by you");
			}
			ids.add(user.id);
		}
		switch (forWhat) {
			case "create": {
				if (ids.isEmpty()) {
					return StubServer.error("Please choose at least one contact");
				}
				StringBuilder name = new StringBuilder(req.user.nickname);
				for (String id : ids) {
					name.append(", ").append(state.peers.get(id).nickname);
				}
				State.User created = state.addPeer("group", name.toString());
				created.members.add(req.user.id);
				for (String id : ids) {
					if (!created.members.contains(id)) {
						created.members.add(id);
					}
				}
				return StubServer.ok("group", created.bean());
			}
			case "add":
				for (String id : ids) {
					if (!group.members.contains(id)) {
						group.members.add(id);
					}
				}
				return StubServer.ok("group", group.bean());
			case "del":
				group.members.removeAll(ids);
				return StubServer.ok("group", group.bean());
			default:
				return StubServer.error("Unknown member action " + forWhat);
		}
	}

	private Object groupRename(StubServer.Req req) {
		State.User group = state.peers.get(req.param("target_id"));
		String name = req.param("name");
		if (group == null || !isMember(group, req.user)) {
			return StubServer.error("You are not a member of this group");
		}
		if (name == null || name.trim().isEmpty()) {
			return StubServer.error("Please enter a name");
		}
		group.nickname = name.trim();
		return StubServer.ok("group", group.bean());
	}

	/** The `url` of the profile's leave-group action. */
	private Object groupExit(StubServer.Req req) {
		State.User group = state.peers.get(req.param("target_id"));
		if (group == null || !isMember(group, req.user)) {
			return StubServer.error("You are not a member of this group");
		}
		group.members.remove(req.user.id);
		return StubServer.ok();
	}
}
