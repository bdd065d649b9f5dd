/*
 * Keeps the client's chat state (friends, strangers, history, chat rooms, chat groups, group
 * sessions and external IM sessions) in step with the social service. Outgoing actions such as
 * sendText, sendPhoto, addSession and sendLogin are forwarded through notifySocialService with
 * numeric command ids. Replies arrive as Vectors in accept, which dispatches on element 0, updates
 * the matching list, then fires notifyChanged on the item, the list and this model. The
 * constructor registers for connection events, after which init must be called to register the
 * command ids and build sources. Account changes reach StringPairCallback listeners, while logout,
 * reset and onConnectionLost clear the shared state.
 */
package com.jalvedex.base;

import android.content.Intent;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.chat.Card;
import com.jalvedex.chat.CardCollection;
import com.jalvedex.chat.CardList;
import com.jalvedex.chat.ChatActivity;
import com.jalvedex.chat.ChatCache;
import com.jalvedex.chat.ChatGroup;
import com.jalvedex.chat.ChatMessage;
import com.jalvedex.chat.ChatRoom;
import com.jalvedex.chat.ChatRoomList;
import com.jalvedex.chat.ChatSession;
import com.jalvedex.chat.ChatUser;
import com.jalvedex.chat.ContactCard;
import com.jalvedex.chat.FriendList;
import com.jalvedex.chat.FriendUser;
import com.jalvedex.chat.GroupList;
import com.jalvedex.chat.GroupMemberList;
import com.jalvedex.chat.GroupSession;
import com.jalvedex.chat.SessionList;
import com.jalvedex.chat.StrangerList;
import com.jalvedex.facebook.FacebookManager;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.ObservableModel;
import com.jalvedex.utils.ObserverList;
import com.jalvedex.utils.Resettable;
import com.jalvedex.utils.Serializer;
import com.jalvedex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

public class ChatManager extends ObservableModel implements ConnectionListener, VectorConsumer, Resettable {
	/**
	 * Static, so it is shared by every instance. Its user id is -1 when created and 0 after reset,
	 * and getSelfId and sendLogin read it back.
	 */
	public static final ContactCard selfCard = new ContactCard(-1, PapayaApp.getStringByName("me"));
	/**
	 * serverTime and serverText are written only by command 93.
	 */
	private int serverTime;
	private String serverText;
	private CardCollection unusedCards;
	private CardCollection recentCards;
	private FriendList friends;
	private StrangerList strangers;
	private CardList history;
	private ChatRoomList chatRooms;
	private GroupList chatGroups;
	private GroupMemberList groups;
	private SessionList sessions;
	public FriendList appFriends;
	public FriendList nonAppFriends;
	/**
	 * Flat list rebuilt by rebuildSources; sessions appear in it as separate elements, not as one
	 * list.
	 */
	private List sources;
	/**
	 * Checked by command 37 against the group's source id. The int is autoboxed, so the set must
	 * hold Integer values to match. getBlockedIds hands out this live set.
	 */
	private HashSet blockedIds = new HashSet(100);
	private HashSet pendingIds = new HashSet(4);
	public HashMap cache = new HashMap();
	/**
	 * Starts at -1 in the constructor and in reset, so the first incrementPending call yields 0.
	 */
	private int pendingCount;
	private String name;
	/**
	 * Set from command 600; null after reset. hasAccount tests it, and it gates saving sessions on
	 * destroy and saveSessions.
	 */
	private String account;
	private CardCollection tempCards;
	/**
	 * Command 7 appends the list it carries at index 1.
	 */
	private List pendingList;
	/**
	 * Holds StringPairCallback entries that are told of account changes by notifyListeners.
	 */
	private ObserverList listeners;

	// Command ids handled by accept(Vector)
	private void registerCommands() {
		// The array length must equal the number of ids listed. Each id makes the social service
		// deliver matching vectors to accept; a listed id without its own case reaches accept's
		// default branch and is logged.
		Integer commands[] = new Integer[47];
		commands[0] = Integer.valueOf(0);
		commands[1] = Integer.valueOf(1);
		commands[2] = Integer.valueOf(2);
		commands[3] = Integer.valueOf(3);
		commands[4] = Integer.valueOf(5);
		commands[5] = Integer.valueOf(6);
		commands[6] = Integer.valueOf(7);
		commands[7] = Integer.valueOf(8);
		commands[8] = Integer.valueOf(11);
		commands[9] = Integer.valueOf(13);
		commands[10] = Integer.valueOf(14);
		commands[11] = Integer.valueOf(15);
		commands[12] = Integer.valueOf(16);
		commands[13] = Integer.valueOf(17);
		commands[14] = Integer.valueOf(25);
		commands[15] = Integer.valueOf(26);
		commands[16] = Integer.valueOf(27);
		commands[17] = Integer.valueOf(28);
		commands[18] = Integer.valueOf(29);
		commands[19] = Integer.valueOf(34);
		commands[20] = Integer.valueOf(37);
		commands[21] = Integer.valueOf(56);
		commands[22] = Integer.valueOf(57);
		commands[23] = Integer.valueOf(58);
		commands[24] = Integer.valueOf(59);
		commands[25] = Integer.valueOf(72);
		commands[26] = Integer.valueOf(80);
		commands[27] = Integer.valueOf(90);
		commands[28] = Integer.valueOf(91);
		commands[29] = Integer.valueOf(92);
		commands[30] = Integer.valueOf(93);
		commands[31] = Integer.valueOf(200);
		commands[32] = Integer.valueOf(300);
		commands[33] = Integer.valueOf(303);
		commands[34] = Integer.valueOf(305);
		commands[35] = Integer.valueOf(306);
		commands[36] = Integer.valueOf(307);
		commands[37] = Integer.valueOf(309);
		commands[38] = Integer.valueOf(310);
		commands[39] = Integer.valueOf(311);
		commands[40] = Integer.valueOf(312);
		commands[41] = Integer.valueOf(313);
		commands[42] = Integer.valueOf(314);
		commands[43] = Integer.valueOf(317);
		commands[44] = Integer.valueOf(600);
		commands[45] = Integer.valueOf(601);
		commands[46] = Integer.valueOf(10001);
		// Registers this object as the VectorConsumer for every id above, so accept receives their
		// payloads.
		PapayaApp.socialService.registerCommands(this, commands);
	}

	/**
	 * Clears the contact and session lists, but not chatRooms, chatGroups, groups or blockedIds.
	 * sources is rebuilt after sessions.clear so it holds no stale session entries. The self id
	 * drops to 0, which sendLogin then sends.
	 */
	public void reset() {
		recentCards.clearAll();
		friends.clearAll();
		appFriends.clearAll();
		nonAppFriends.clearAll();
		strangers.clearAll();
		history.clearAll();
		sessions.clear();
		rebuildSources();
		pendingCount = -1;
		account = null;
		selfCard.setUserId(0);
	}

	/**
	 * papayaim1 is the key that addSession and saveSessions save sessions under, so saved sessions
	 * are deleted too.
	 */
	private void clearPreferences() {
		Serializer.delete("papayacontact1");
		Serializer.delete("papayaaccount1");
		Serializer.delete("papayaim1");
		Serializer.delete("papayafact");
		Serializer.delete("papayacontactorder");
		Serializer.delete("papayaregister");
	}

	/**
	 * The count is read once, before the loop. Resettable callbacks are posted through
	 * DensityUtils.runOnUiThread and run later. All others run at once on the calling thread. Null entries
	 * are skipped.
	 */
	private void notifyListeners(String oldAccount, String newAccount) {
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			StringPairCallback callback = (StringPairCallback) listeners
					.get(i);
			if (callback != null) {
				// Resettable callbacks are posted instead of being called directly
				if (callback instanceof Resettable) {
					DensityUtils.runOnUiThread(new CallbackRunnable(this,
							callback, oldAccount, newAccount));
				} else {
					callback.onResult(oldAccount, newAccount);
				}
			}
		}
	}

	/**
	 * Shared by commands 306, 307 and 314. The group is removed from history as well, so the
	 * conversation list stops showing it. An unknown id changes nothing and fires no notification.
	 */
	private void removeGroup(int groupId) {
		ChatGroup group = chatGroups.findById(groupId);
		if (group != null) {
			history.removeItem(group);
			chatGroups.removeItem(group);
			history.notifyChanged();
			notifyChanged();
		}
	}

	private void onRefreshStart() {
	}

	private void doRefresh() {
	}

	private boolean needsRefresh() {
		return false;
	}

	/**
	 * Linear scan that returns the first session with this id, or null. Ids are only known once
	 * command 5 has assigned them, so earlier lookups go through findSessionByName.
	 */
	public ChatSession findSession(int sessionId) {
		for (int i = 0; i < sessions.size(); i++) {
			ChatSession session = (ChatSession) sessions.get(i);
			if (session.sessionId == sessionId) {
				return session;
			}
		}

		return null;
	}

	/**
	 * Matches on both type and account, so one account name can exist once per session type.
	 * addSession uses this match to reject duplicates.
	 */
	public ChatSession findSessionByName(int type, String accountName) {
		for (int i = 0; i < sessions.size(); i++) {
			ChatSession session = (ChatSession) sessions.get(i);
			if (session.type == type && StringUtils.equal(session.account, accountName)) {
				return session;
			}
		}

		return null;
	}

	/**
	 * Must run after the constructor; until it does, accept receives nothing and sources is empty.
	 */
	public void init() {
		registerCommands();
		rebuildSources();
	}

	/**
	 * A duplicate (type, account) pair is ignored. Otherwise sources is rebuilt so it includes the
	 * new session, command 4 is sent, and the state is set to 2. Command 5 treats state 2 as a
	 * first login attempt when deciding whether to show a failure toast. The list is then saved
	 * under papayaim1.
	 */
	public void addSession(int type, String accountName, String password) {
		if (findSessionByName(type, accountName) == null) {
			ChatSession session = new ChatSession();
			session.type = type;
			session.account = accountName;
			session.password = password;
			sessions.add(session);
			rebuildSources();
			PapayaApp.notifySocialService(4, Integer.valueOf(type), accountName, password);
			session.setState(2);
			notifyChanged();
			sessions.save("papayaim1");
		}
	}

	public void addListener(StringPairCallback callback) {
		if (callback != null) {
			listeners.add(callback);
		}
	}

	/**
	 * Removes the contact from recentCards, and then from friends
	 * when the user id is non-zero, otherwise from strangers. Null is ignored.
	 */
	public void removeCard(ContactCard contact) {
		// Only non-null contacts are removed.
		if (contact != null) {
			recentCards.removeItem(contact);
			if (contact.getUserId() != 0) {
				friends.removeItem(contact);
			} else {
				strangers.removeItem(contact);
			}
		}
	}

	/**
	 * Picks the command and target by card type. Contacts send -1 as the session id with their
	 * user id, and IM messages send their session id and account. Rooms, group sessions and chat
	 * groups each use their own command with the card id. Any other card is logged and nothing is
	 * sent.
	 */
	public void sendText(Card card, String text) {
		if (card instanceof ContactCard) {
			PapayaApp.notifySocialService(6, Integer.valueOf(-1), Integer
					.valueOf(((ContactCard) card).getUserId()), text);
		} else if (card instanceof ChatMessage) {
			PapayaApp.notifySocialService(6, Integer
					.valueOf(((ChatMessage) card).session.sessionId),
					((ChatMessage) card).account, text);
		} else if (card instanceof ChatRoom) {
			PapayaApp.notifySocialService(22, Integer
					.valueOf(((ChatRoom) card).id), text);
		} else if (card instanceof GroupSession) {
			PapayaApp.notifySocialService(32, Integer
					.valueOf(((GroupSession) card).id), text);
		} else if (card instanceof ChatGroup) {
			PapayaApp.notifySocialService(308, Integer
					.valueOf(((ChatGroup) card).id), text);
		} else {
			Logger.error((new StringBuilder()).append(
					"Unknown card to send text: ").append(card).toString());
		}
	}

	/**
	 * Contacts use -1 and chat groups use -2 as the session id, the same markers command 11 uses
	 * to look up a friend or a chat group. Only handled types get the sending-photo system
	 * message; other cards are ignored without a log.
	 */
	public void sendPhoto(Card card, byte photo[], String text) {
		boolean handled = true;
		if (card instanceof ContactCard) {
			PapayaApp.notifySocialService(7, Integer.valueOf(-1), Integer
					.valueOf(((ContactCard) card).getUserId()), photo, text);
		} else if (card instanceof ChatMessage) {
			PapayaApp.notifySocialService(7, Integer
					.valueOf(((ChatMessage) card).session.sessionId),
					((ChatMessage) card).account, photo, text);
		} else if (card instanceof ChatGroup) {
			PapayaApp.notifySocialService(7, Integer.valueOf(-2), Integer
					.valueOf(((ChatGroup) card).id), photo, text);
		} else {
			handled = false;
		}
		if (handled) {
			card.addSystemMessage(PapayaApp.getStringByName("chat_msg_sending_photo"));
			card.notifyChanged();
		}
	}

	/**
	 * Each of the session's messages is removed from history. Once the iterator is exhausted, the
	 * session is set to state 1 and both views are notified; that exit is the only way out of the
	 * loop.
	 */
	public void clearMessages(ChatSession session) {
		List messages = session.getMessages();
		Iterator iterator = messages.iterator();
		do {
			if (!iterator.hasNext()) {
				session.setState(1);
				history.notifyChanged();
				notifyChanged();
				return;
			}
			ChatMessage message = (ChatMessage) iterator.next();
			history.removeItem(message);
		} while (true);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Starts at index 1 because element 0 of the vector is the command id. Each entry's fields are
	 * read in order: id, admin flag (1 means admin), owner id, name, member count, max members,
	 * description and version. Command 300 clears chatGroups before calling this, but 313 does
	 * not.
	 */
	public void importGroups(List list) {
		for (int i = 1; i < list.size(); i++) {
			List fields = (List) StringUtils.itemAt(list, i);
			ChatGroup group = new ChatGroup();
			group.id = StringUtils.intAt(fields, 0);
			group.admin = StringUtils.intAt(fields, 1) == 1;
			group.ownerId = StringUtils.intAt(fields, 2);
			group.name = (String) StringUtils.itemAt(fields, 3);
			group.memberCount = StringUtils.intAt(fields, 4);
			group.maxMembers = StringUtils.intAt(fields, 5);
			group.description = (String) StringUtils.itemAt(fields, 6);
			group.version = StringUtils.intAt(fields, 7);
			chatGroups.addItem(group);
		}

		chatGroups.notifyChanged();
		notifyChanged();
	}

	@Override
	public void accept(Vector vector) {
		// Element 0 is the command id and the payload starts at index 1. No code runs after the
		// switch, so return and break act alike here.
		int command = StringUtils.intAt(vector, 0);
		switch (command) {
		case 57:
		case 200:
			return;

		case 601:
			break;

		case 10001:
			return;

		// Registered ids without a case of their own, and any unregistered id, end here and are
		// only logged.
		default:
			Logger.error((new StringBuilder()).append("Unknown cmd: ")
					.append(command).toString());
			break;

		// The text is at index 2 and the sender at index 1. A String sender is not resolved to any
		// card; an Integer sender is looked up among friends (0 if missing). The time comes from
		// index 3, defaulting to 0. The contact is added to history so the conversation is listed.
		case 3: {
			String text = (String) StringUtils.itemAt(vector, 2);
			ContactCard contact = null;
			if ((vector.get(1) instanceof String)) {
				contact = null;
			} else if (vector.get(1) instanceof Integer) {
				contact = friends.findById(StringUtils.intAtOr(vector, 1, 0));
			}
			if (contact != null) {
				contact.addMessage(text, contact, StringUtils
						.intAtOr(vector, 3, 0));
				history.addItem(contact);
				history.notifyChanged();
				contact.notifyChanged();
			}
			break;
		}

		case 0:
		case 1:
		case 2:
		case 17:
			break;

		// Payload is [5, sessionId, type, account]. A positive id sets state 3. Otherwise the
		// failure toast shows only if the session was still in state 2, then the state becomes 1.
		// For example, two replies [5, 0, t, "a"] for a new session toast once, because the second
		// finds state 1.
		case 5: {
			ChatSession session = findSessionByName(StringUtils.intAt(
					vector, 2), (String) StringUtils.itemAt(vector, 3));
			if (session != null) {
				session.sessionId = StringUtils.intAt(vector, 1);
				if (session.sessionId > 0) {
					session.setState(3);
				} else {
					if (session.getState() == 2) {
						AppBridge
								.showToast(StringUtils
										.format(
												PapayaApp
														.getStringByName("info_im_failed_login"),
												new Object[] { session.account }));
					}
					session.setState(1);
				}
				notifyChanged();
			}
			break;
		}

		// Payload is [6, sessionId, account, displayName, state, status]; the status is read only
		// when the vector has more than five elements.
		case 6: {
			ChatSession session = findSession(StringUtils.intAt(vector, 1));
			if (session != null) {
				ChatMessage message = session
						.obtainMessage((String) vector.get(2));
				message.displayName = (String) StringUtils.itemAt(vector, 3);
				message.setState(StringUtils.intAt(vector, 4));
				if (vector.size() > 5) {
					message.status = (String) StringUtils.itemAt(vector, 5);
				}
				message.notifyChanged();
				notifyChanged();
			}
			break;
		}

		case 7:
			pendingList.add((List) vector.get(1));
			break;

		case 8: {
			ChatSession session = findSession(StringUtils.intAt(vector, 1));
			if (session != null) {
				ChatMessage message = session
						.obtainMessage((String) vector.get(2));
				message.addMessage((String) vector.get(3), message, 0);
				message.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Index 1 selects the lookup: -1 finds a friend by the id at index 2, -2 finds a chat
		// group by that id, and anything else finds the session and its message by the account at
		// index 2. The subtitle comes from index 3.
		case 11: {
			int sessionId = StringUtils.intAt(vector, 1);
			Card card = null;
			if (sessionId == -1) {
				card = friends.findById(StringUtils.intAt(vector, 2));
			} else if (sessionId == -2) {
				card = chatGroups.findById(StringUtils.intAt(vector, 2));
			} else {
				ChatSession session = findSession(sessionId);
				if (session != null) {
					card = session.obtainMessage((String) vector.get(2));
				}
			}
			if (card != null) {
				card.setSubtitle((String) vector.get(3));
				card.notifyChanged();
			}
			break;
		}

		// Every element from index 1 is a friend id. Each found contact is removed and put back
		// with insertSorted so its position is recomputed after the change; ids not among friends
		// are skipped.
		case 13: {
			int index = 1;
			while (index < vector.size()) {
				ContactCard contact = friends.findById(StringUtils
						.intAt(vector, index));
				if (contact != null) {
					contact.setOnline(true);
					friends.removeItem(contact);
					friends.insertSorted(contact);
					contact.notifyChanged();
				}
				index++;
			}
			friends.notifyChanged();
			notifyChanged();
			break;
		}

		// Same as command 13, but marks each contact offline.
		case 14: {
			int index = 1;
			while (index < vector.size()) {
				ContactCard contact = friends.findById(StringUtils.intAt(vector,
						index));
				if (contact != null) {
					contact.setOnline(false);
					friends.removeItem(contact);
					friends.insertSorted(contact);
					contact.notifyChanged();
				}
				index++;
			}
			friends.notifyChanged();
			notifyChanged();
			break;
		}

		// The subtitle is read from index 3, and index 2 is not read. The subtitle time is the
		// current time in whole seconds.
		case 15: {
			ContactCard contact = friends.findById(StringUtils.intAt(vector, 1));
			if (contact != null) {
				contact.setSubtitle((String) vector.get(3));
				contact.setSubtitleTime(System.currentTimeMillis() / 1000L);
				friends.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Entries come in groups of four: id, an unread field, subtitle, and age in seconds, so
		// the list must hold whole groups. The time is now minus age; for example, a now of
		// 1000000 s and an age of 60 give 999940.
		case 16: {
			List entries = (List) StringUtils.itemAt(vector, 1);
			for (int i = 0; i < entries.size(); i += 4) {
				ContactCard contact = friends.findById(StringUtils.intAt(entries,
						i));
				if (contact != null) {
					contact.setSubtitle((String) entries.get(i + 2));
					contact.setSubtitleTime((System.currentTimeMillis() / 1000L)
							- (long) StringUtils.intAt(entries, i + 3));
				}
				friends.notifyChanged();
				notifyChanged();
			}

			friends.notifyChanged();
			break;
		}

		// The event list is [action, userId, unread, name, level, admin]. On "login" a user is
		// added with a friend flag taken from the friends list; on "logout" the user is removed.
		// Either action adds a system line to the room, and any other action is logged.
		case 25: {
			ChatRoom room = chatRooms.findById(StringUtils.intAt(vector, 1));
			if (room != null) {
				List event = (List) StringUtils.itemAt(vector, 2);
				String action = (String) StringUtils.itemAt(event, 0);
				int userId = StringUtils.intAt(event, 1);
				String userName = (String) StringUtils.itemAt(event, 3);
				if ("login".equals(action)) {
					ChatUser user = new ChatUser();
					user.userId = userId;
					user.level = StringUtils.intAt(event, 4);
					user.name = userName;
					user.friend = friends.isFriend(userId);
					user.admin = StringUtils.intAt(event, 5) > 0;
					room.addUser(user);
					room.addSystemMessage(StringUtils.format(PapayaApp
							.getStringByName("chat_msg_sys_enter"),
							new Object[] { userName }));
				} else if ("logout".equals(action)) {
					room.removeUser(userId);
					room.addSystemMessage(StringUtils.format(PapayaApp
							.getStringByName("chat_msg_sys_left"),
							new Object[] { userName }));
				} else {
					Logger.error("unknown chatroom action: %s", action);
				}
				room.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// A negative user id means index 3 holds a system text. Otherwise an unknown sender gets a
		// ChatUser built from the name at index 3 only to label the message; it is not added to
		// the room. The text is at index 4 and the time at index 5 (default 0).
		case 26: {
			int roomId = StringUtils.intAt(vector, 1);
			int userId = StringUtils.intAt(vector, 2);
			ChatRoom room = chatRooms.findById(roomId);
			if (room != null) {
				if (userId < 0) {
					room.addSystemMessage((String) StringUtils.itemAt(vector, 3));
				} else {
					ChatUser user = room.findUser(userId);
					if (user == null) {
						user = new ChatUser();
						user.userId = userId;
						user.name = (String) StringUtils.itemAt(vector, 3);
					}
					room.addMessage((String) StringUtils.itemAt(vector, 4),
							user, StringUtils.intAtOr(vector, 5, 0));
				}
				room.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Runs when this client joins a room. The member list is rebuilt from scratch, each member
		// being [id, unread, name, unread, level, admin], and then a joined line is appended.
		case 27: {
			ChatRoom room = chatRooms.findById(StringUtils.intAt(vector, 1));
			if (room != null) {
				room.users.clearAll();
				room.setState(1);
				List members = (List) StringUtils.itemAt(vector, 2);
				for (int i = 0; i < members.size(); i++) {
					List member = (List) members.get(i);
					ChatUser user = new ChatUser();
					user.userId = StringUtils.intAt(member, 0);
					user.level = StringUtils.intAt(member, 4);
					user.friend = friends.isFriend(user.userId);
					user.name = (String) StringUtils.itemAt(member, 2);
					user.admin = StringUtils.intAt(member, 5) > 0;
					room.addUser(user);
				}

				room.addSystemMessage((new StringBuilder())
						.append(
								PapayaApp
										.getStringByName("chat_msg_sys_you_joined"))
						.append(room.name).toString());
				room.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Commands 28, 29 and 72 differ only in the state they set (2, 1 and 3). Each element from
		// index 1 is a friend id, and unknown ids are skipped.
		case 28:
			for (int i = 1; i < vector.size(); i++) {
				ContactCard contact = friends.findById(StringUtils.toInt(vector
						.get(i)));
				if (contact != null)
					contact.setState(2);
			}

			notifyChanged();
			break;

		case 29:
			for (int i = 1; i < vector.size(); i++) {
				ContactCard contact = friends.findById(StringUtils.toInt(vector
						.get(i)));
				if (contact != null)
					contact.setState(1);
			}

			notifyChanged();
			break;

		// The room is left and the system text at index 3 is appended.
		case 34: {
			ChatRoom room = chatRooms.findById(StringUtils.intAt(vector, 1));
			if (room != null) {
				room.leave();
				room.addSystemMessage((String) StringUtils.itemAt(vector, 3));
				room.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Payload is [37, groupId, sourceId, name, [senderId, text], time]. A blocked source is
		// answered with command 62 for the group and nothing is stored. A group not yet known is
		// created and listed in both history and groups. A sender of -1 adds a normal message with
		// the time at index 5; any other sender id turns the text into a system line.
		case 37: {
			int groupId = StringUtils.intAt(vector, 1);
			int sourceId = StringUtils.intAt(vector, 2);
			String groupName = (String) StringUtils.itemAt(vector, 3);
			List message = (List) StringUtils.itemAt(vector, 4);
			if (blockedIds.contains(sourceId)) {
				PapayaApp.notifySocialService(62, Integer.valueOf(groupId));
				break;
			}
			GroupSession group = groups.findById(groupId);
			if (group == null) {
				group = new GroupSession();
				group.id = groupId;
				group.sourceId = sourceId;
				group.name = groupName;
				history.addItem(group);
				groups.addItem(group);
				history.notifyChanged();
				notifyChanged();
			}
			if (group != null) {
				int senderId = StringUtils.intAt(message, 0);
				String text = (String) StringUtils.itemAt(message, 1);
				if (senderId == -1) {
					group.addMessage(text, group, StringUtils.intAt(vector,
							5));
				} else {
					group.addSystemMessage(text);
				}
				group.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// The room id, user name and success flag are nested in the list at index 1, but the user
		// id to remove is read from the outer vector at index 3. A success value above 0 removes
		// the user; otherwise a failure line is added.
		case 56: {
			List result = (List) StringUtils.itemAt(vector, 1);
			int roomId = StringUtils.intAt(result, 0);
			String userName = (String) StringUtils.itemAt(result, 1);
			int success = StringUtils.intAt(result, 2);
			int userId = StringUtils.intAt(vector, 3);
			ChatRoom room = chatRooms.findById(roomId);
			if (room != null) {
				if (success > 0) {
					room.removeUser(userId);
					room.addSystemMessage((new StringBuilder()).append(userName).append(
							PapayaApp.getStringByName("base_kickout"))
							.toString());
				} else {
					room.addSystemMessage((new StringBuilder())
							.append(
									PapayaApp
											.getStringByName("chat_msg_sys_fail_kick"))
							.append(userName).toString());
				}
				room.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Adds the text at index 2 as a system line in that friend's chat.
		case 58: {
			ContactCard contact = friends.findById(StringUtils.toInt(vector.get(1)));
			if (contact != null) {
				contact.addSystemMessage((String) vector.get(2));
				contact.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// The room is left, and a system line is added after the room has been notified.
		case 59: {
			int roomId = StringUtils.intAt(vector, 1);
			ChatRoom room = chatRooms.findById(roomId);
			if (room != null) {
				room.leave();
				room.notifyChanged();
				room.addSystemMessage(PapayaApp.getStringByName("base_meout"));
				notifyChanged();
			}
			break;
		}

		case 72:
			for (int i = 1; i < vector.size(); i++) {
				ContactCard contact = friends.findById(StringUtils.toInt(vector
						.get(i)));
				if (contact != null)
					contact.setState(3);
			}

			notifyChanged();
			break;

		// The list at index 1 holds triples (id, string, int), each passed to friends.update, so
		// its length must be a multiple of three.
		case 80: {
			List entries = (List) vector.get(1);
			for (int i = 0; i < entries.size(); i += 3)
				friends.update(StringUtils.toInt(entries.get(i)), (String) entries
						.get(i + 1), StringUtils.toInt(entries.get(i + 2)));

			notifyChanged();
			break;
		}

		// Replaces the whole room list. Each entry is [id, name, user count, capacity, level,
		// locked flag above 0, description].
		case 90: {
			chatRooms.clearAll();
			List rooms = (List) vector.get(1);
			for (int i = 0; i < rooms.size(); i++) {
				List fields = (List) StringUtils.itemAt(rooms, i);
				ChatRoom room = new ChatRoom();
				room.id = StringUtils.intAt(fields, 0);
				room.name = (String) StringUtils.itemAt(fields, 1);
				room.userCount = StringUtils.intAt(fields, 2);
				room.capacity = StringUtils.intAt(fields, 3);
				room.level = StringUtils.intAt(fields, 4);
				room.locked = StringUtils.intAt(fields, 5) > 0;
				room.description = (String) StringUtils.itemAt(fields, 6);
				chatRooms.addItem(room);
			}

			notifyChanged();
			break;
		}

		// Only odd indices start a pair, so the payload is (roomId, userCount) pairs from index 1.
		// For example, [91, 5, 12, 8, 3] sets room 5 to 12 users and room 8 to 3.
		case 91:
			for (int i = 0; i < vector.size(); i++)
				if (i % 2 == 1) {
					int roomId = StringUtils.intAt(vector, i);
					ChatRoom room = chatRooms.findById(roomId);
					if (room != null) {
						room.userCount = StringUtils
								.intAt(vector, i + 1);
						room.notifyChanged();
					}
				}

			notifyChanged();
			break;

		// (roomId, description) pairs from index 1. Only the rooms are notified; this model's
		// notifyChanged is not called.
		case 92:
			for (int i = 1; i < vector.size(); i++)
				if (i % 2 == 1) {
					int roomId = StringUtils.intAt(vector, i);
					String description = (String) StringUtils.itemAt(vector, i + 1);
					ChatRoom room = chatRooms.findById(roomId);
					if (room != null) {
						room.description = description;
						room.notifyChanged();
					}
				}

			break;

		case 93:
			serverTime = StringUtils.intAt(vector, 1);
			serverText = StringUtils.asString(StringUtils.itemAt(vector, 2));
			break;

		// Clearing first makes this a full replacement, since importGroups skips index 0 and adds
		// every entry.
		case 300: {
			chatGroups.clearAll();
			Logger.debug("type s %s", vector);
			importGroups(vector);
			break;
		}

		// A non-zero status at index 2 shows the text at index 3, or a default failed-to-leave
		// string when none is given.
		case 303:
			if (StringUtils.intAt(vector, 2) != 0) {
				String message = (String) StringUtils.itemAt(vector, 3);
				if (message == null) {
					message = PapayaApp
							.getStringByName("alert_chatgroup_failed_leave");
				}
				AppBridge.showToast(message);
			}
			break;

		case 306:
			removeGroup(StringUtils.intAt(vector, 1));
			break;

		case 307:
			removeGroup(StringUtils.intAt(vector, 1));
			break;

		// Entries from index 2 are [memberId, name, text, time]. Each member is fetched through
		// obtainMember, set to state 1, and credited with the message.
		case 309: {
			ChatGroup group = chatGroups.findById(StringUtils.intAt(vector, 1));
			if (group != null) {
				for (int i = 2; i < vector.size(); i++) {
					List entry = (List) StringUtils.itemAt(vector, i);
					FriendUser member = group.obtainMember(StringUtils
							.intAt(entry, 0), (String) entry.get(1));
					member.setState(1);
					group.addMessage((String) StringUtils.itemAt(entry, 2),
							member, StringUtils.intAt(entry, 3));
				}

				group.notifyChanged();
				notifyChanged();
			}
			break;
		}

		// Upserts groups: an unknown id is created and added, and then every field is overwritten
		// from the entry, using the same field order as importGroups.
		case 312:
			for (int i = 1; i < vector.size(); i++) {
				List fields = (List) StringUtils.itemAt(vector, i);
				ChatGroup group = chatGroups.findById(StringUtils.intAt(fields,
						0));
				if (group == null) {
					group = new ChatGroup();
					group.id = StringUtils.intAt(fields, 0);
					chatGroups.addItem(group);
				}
				group.admin = StringUtils.intAt(fields, 1) == 1;
				group.ownerId = StringUtils.intAt(fields, 2);
				group.name = (String) StringUtils.itemAt(fields, 3);
				group.memberCount = StringUtils.intAt(fields, 4);
				group.maxMembers = StringUtils.intAt(fields, 5);
				group.description = (String) StringUtils.itemAt(fields, 6);
				group.version = StringUtils.intAt(fields, 7);
				group.notifyChanged();

			}

			notifyChanged();
			break;

		// Unlike 300, nothing is cleared, so entries are added to the existing groups.
		case 313:
			importGroups(vector);
			break;

		case 314:
			removeGroup(StringUtils.intAt(vector, 1));
			break;

		// Adds the text at index 2 to the group as a system line.
		case 317: {
			ChatGroup group = chatGroups.findById(StringUtils.intAt(vector, 1));
			if (group != null) {
				group.addSystemMessage((String) vector.get(2));
				group.notifyChanged();
			}
			break;
		}

		// Login reply. The account at index 1 replaces the old one, and listeners are told both
		// values. The self entry is re-sorted among friends. Command 300 is then requested, and
		// its reply refills chat groups. Overlay 5, which sendLogin shows, is dismissed here.
		case 600: {
			String oldAccount = account;
			account = (String) StringUtils.itemAt(vector, 1);
			notifyListeners(oldAccount, account);
			selfCard.setState(1);
			selfCard.notifyChanged();
			ContactCard self = friends.findById(selfCard.getUserId());
			if (self != null) {
				friends.removeItem(self);
				friends.insertSorted(self);
			}
			PapayaApp.notifySocialService(300);
			PapayaApp.notifySocialService(82);
			AppBridge.dismissOverlay(5);
			break;
		}
		}
	}

	/**
	 * The array at index 1 fills appFriends and index 2 fills nonAppFriends, and friends is loaded
	 * from both, so it holds their union. Index 0 is not read. All three lists are cleared first,
	 * so the call replaces them rather than merging.
	 */
	public void updateFriends(JSONArray array) {
		friends.clearAll();
		appFriends.clearAll();
		nonAppFriends.clearAll();
		friends.load(array.optJSONArray(1), 0);
		appFriends.load(array.optJSONArray(1), 0);
		friends.load(array.optJSONArray(2), 0);
		nonAppFriends.load(array.optJSONArray(2), 0);
		if (Logger.debugEnabled) {
			Logger
					.debug(
							"friends updated: friend %d, app_friend %d, nonapp_friend %d",
							new Object[] { Integer.valueOf(friends.count()),
									Integer.valueOf(appFriends.count()),
									Integer.valueOf(nonAppFriends.count()) });
		}
		friends.notifyChanged();
		notifyChanged();
	}

	/**
	 * Order is history, each session, chat groups, rooms, then friends. Sessions are copied in one
	 * by one, so this must run again whenever sessions changes, as addSession and reset do.
	 */
	public void rebuildSources() {
		sources.clear();
		sources.add(history);
		sources.addAll(sessions);
		sources.add(chatGroups);
		sources.add(chatRooms);
		sources.add(friends);
	}

	/**
	 * The contact is added to history before its index is looked up, so the "active" extra points
	 * at it. An id that is not among friends opens nothing.
	 */
	public void openChat(int userId) {
		ContactCard contact = friends.findById(userId);
		if (contact != null) {
			history.addItem(contact);
			AppBridge.startActivityFromCurrent(new Intent(PapayaApp
					.getApplication(), ChatActivity.class).putExtra("active",
					history.indexOfItem(contact)));
		}
	}

	public void removeListener(StringPairCallback callback) {
		if (callback != null) {
			listeners.remove(callback);
		}
	}

	/**
	 * Sessions are saved only while an account is known. Unregistering stops accept from receiving
	 * further commands.
	 */
	public void destroy() {
		if (hasAccount()) {
			saveSessions();
		}
		if (PapayaApp.socialService != null) {
			PapayaApp.socialService.unregister(this);
		}
	}

	public String getName() {
		return name;
	}

	public FriendList getFriends() {
		return friends;
	}

	public StrangerList getStrangers() {
		return strangers;
	}

	public CardList getHistory() {
		return history;
	}

	public ChatRoomList getChatRooms() {
		return chatRooms;
	}

	public GroupList getChatGroups() {
		return chatGroups;
	}

	public SessionList getSessions() {
		return sessions;
	}

	public GroupMemberList getGroups() {
		return groups;
	}

	public List getSources() {
		return sources;
	}

	public HashSet getBlockedIds() {
		return blockedIds;
	}

	public HashSet getPendingIds() {
		return pendingIds;
	}

	/**
	 * True only after command 600 has set a non-empty account; reset and logout make it false
	 * again.
	 */
	public boolean hasAccount() {
		return !StringUtils.isEmpty(account);
	}

	@Override
	public void onConnectionEstablished() {
	}

	@Override
	public void onConnectionLost() {
		// Clears history and chat groups, drops every session to state 1, and sets rooms, friends
		// and the self card to state 0. account is kept, so hasAccount stays true. sources needs
		// no rebuild here because the cleared lists remain the same objects.
		history.clearAll();
		for (int i = 0; i < sessions.size(); i++) {
			ChatSession session = (ChatSession) sessions.get(i);
			session.setState(1);
		}

		selfCard.setState(0);
		chatGroups.clearAll();
		chatRooms.setAllStates(0);
		friends.setAllStates(0);
		ChatCache.clear();
		history.notifyChanged();
		selfCard.notifyChanged();
		notifyChanged();
	}

	/**
	 * socialService must already exist, since it is dereferenced here. Commands are not registered
	 * until init is called.
	 */
	public ChatManager() {
		unusedCards = new CardCollection();
		recentCards = new CardCollection();
		friends = new FriendList();
		strangers = new StrangerList();
		history = new CardList();
		chatRooms = new ChatRoomList();
		chatGroups = new GroupList();
		groups = new GroupMemberList();
		sessions = new SessionList();
		appFriends = new FriendList();
		nonAppFriends = new FriendList();
		sources = new ArrayList();
		pendingCount = -1;
		tempCards = new CardCollection();
		pendingList = new ArrayList();
		listeners = new ObserverList(4);
		PapayaApp.socialService.addConnectionListener(this);
	}

	public int getSelfId() {
		return selfCard.getUserId();
	}

	/**
	 * Nothing is sent unless the service is connected and the social session is ready. The self id
	 * sent is 0 after reset.
	 */
	public void sendLogin() {
		if (PapayaApp.socialService.isConnected()
				&& SocialSession.getInstance().isReady()) {
			if (!PapayaApp.socialService.isSilentLogin()) {
				AppBridge.showOverlayDialog(5);
			}
			SettingsHolder settings = SettingsHolder.getInstance();
			// The self id is read from selfCard, and the login data comes from the ready social
			// session.
			PapayaApp.notifySocialService(600, new Object[] {
					Integer.valueOf(9),
					Integer.valueOf(144),
					DeviceInfo.deviceUid,
					settings.getLoginKey(),
					Integer.valueOf(0),
					AppConstants.packageName,
					Integer.valueOf(0),
					AppConstants.language,
					Integer.valueOf(getSelfId()),
					SocialSession.getInstance()
							.getLoginData() });
		}
	}

	/**
	 * Order matters: FacebookManager.logout runs first, then stored preferences are deleted, and
	 * last the in-memory lists and account are reset.
	 */
	public void logout() {
		if (hasAccount()) {
			Logger.info("Logging out papaya!");
		}
		FacebookManager.logout();
		clearPreferences();
		reset();
	}

	public void incrementPending() {
		pendingCount++;
	}

	/**
	 * Synchronized on this object. doRefresh runs only when needsRefresh returns true.
	 */
	public synchronized void refresh() {
		if (needsRefresh())
			doRefresh();
	}

	public void onUpdate() {
	}

	/**
	 * Does nothing without an account. onRefreshStart and onUpdate run before the list is written
	 * under papayaim1, the same key addSession uses and clearPreferences deletes.
	 */
	public void saveSessions() {
		if (hasAccount()) {
			onRefreshStart();
			onUpdate();
			sessions.save("papayaim1");
		}
	}

}
