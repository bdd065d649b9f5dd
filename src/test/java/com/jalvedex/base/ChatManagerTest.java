package com.jalvedex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.chat.CardCollection;
import com.jalvedex.utils.Serializer;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
	/**
	 * JUnit makes a new instance for each test, so this is read once per test from the app's
	 * store.
	 */
	private final ChatManager chat = PapayaApp.getRmsStore();

	/** No server here: the session's failed connect would clear the chat state amid the steps, so it stops first. */
	@Before
	public void stopSession() {
		PapayaApp.socialService.disconnect();
		// disconnect() does not wait for the session to end. Waiting until no PapayaThread is left
		// means none can still reset the store while the test runs.
		TestWait.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PapayaThread));
	}

	/** Friends from the server's list sort by name; online pushes move a friend up, offline back. */
	@Test
	public void friendsOnlineFirstThenByName() {
		// Order alice, Bob, carol ignores case: a plain string order would put "Bob" before
		// "alice".
		chat.accept(vec(80, vec(5, "carol", 0, 6, "Bob", 0, 7, "alice", 0)));
		assertEquals("[alice, Bob, carol]", names(chat.getFriends()));
		// Friend 5 is carol. Once her online push arrives she leads, and the rest keep their name
		// order.
		chat.accept(vec(13, 5));
		assertEquals("[carol, alice, Bob]", names(chat.getFriends()));
		// After her offline push she falls back to her place by name.
		chat.accept(vec(14, 5));
		assertEquals("[alice, Bob, carol]", names(chat.getFriends()));
	}

	/** A group message opens the group and shows its line, unless its source is blocked. */
	@Test
	public void groupMessageShownUnlessSourceBlocked() {
		// The block list is read as each group message arrives. Blocking afterwards would not
		// remove a group that is already open.
		chat.getBlockedIds().add(5);
		chat.accept(vec(37, 9, 4, "Team", vec(-1, "hello"), 0));
		chat.accept(vec(37, 10, 5, "Spam", vec(-1, "buy"), 0));
		// The line shows the group's name before the text.
		assertEquals("[Team: hello]", chat.getGroups().findById(9).getMessages().toString());
		// A blocked source means the group is not opened at all, not merely left empty.
		assertNull(chat.getGroups().findById(10));
	}

	/** A group update naming a new group adds it under its id, once. */
	@Test
	public void groupUpdateAddsNewGroupById() {
		chat.accept(vec(312, vec(21, 1, 4, "Club", 2, 50, "", 1)));
		// Same group id 21 again, with different values. Only one "Club" must result, carrying the
		// later member count.
		chat.accept(vec(312, vec(21, 1, 4, "Club", 3, 50, "", 2)));
		assertEquals("[Club]", names(chat.getChatGroups()));
		assertEquals(3, chat.getChatGroups().findById(21).memberCount);
	}

	/** An added IM session is saved as [type, account, password]; logout deletes it. */
	@Test
	public void sessionsSavedAndDeletedOnLogout() {
		chat.addSession(2, "me@im", "pw");
		// Adding the same session a second time must not store a second entry.
		chat.addSession(2, "me@im", "pw");
		assertEquals(vec(vec(2, "me@im", "pw")), Serializer.deserialize(Serializer.load("papayaim1")));
		// Logout clears both the stored file and the in-memory list.
		chat.logout();
		assertFalse(Serializer.exists("papayaim1"));
		assertEquals(0, chat.getSessions().size());
	}

	/**
	 * Builds the raw nested Vectors that accept() takes; items keep their order, and inner vec()
	 * calls become sub-lists.
	 */
	public static Vector vec(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	/**
	 * Names in collection order, printed as "[a, b]" for easy comparison.
	 */
	static String names(CardCollection cards) {
		Vector names = new Vector();
		for (int i = 0; i < cards.count(); i++) {
			names.add(cards.get(i).getName());
		}
		return names.toString();
	}
}
