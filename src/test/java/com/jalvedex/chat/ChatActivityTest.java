package com.jalvedex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.base.ChatManager;
import com.jalvedex.base.ChatManagerTest;
import com.jalvedex.server.ServerRule;
import com.jalvedex.server.StandInServer;
import com.jalvedex.social.internal.SocialSession;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** A message typed to a friend (here the user's own entry) goes out and is listed when the server relays it. */
	@Test
	public void sentMessageListedAfterRelay() {
		StandInServer.Account me = connect(server.get());
		// The user's own account as a friend, so messages sent to it come back.
		server.get().addFriend(me.uid, me.uid);
		// The friend list arrives as a server push on another thread.
		TestWait.until(() -> PapayaApp.getRmsStore().getFriends().count() == 1);
		PapayaApp.getRmsStore().openChat(me.uid);
		// openChat starts ChatActivity from the application context, so the intent is taken from
		// the application's shadow.
		Intent started = shadowOf(PapayaApp.getApplication()).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();

		((TextView) chat.findViewById(id("input"))).setText("hello");
		chat.findViewById(id("send")).performClick();
		ListView list = chat.findViewById(id("list"));
		// The line appears only when the server relays the message back, not when it is sent.
		TestWait.until(() -> list.getCount() == 1);

		assertEquals(me.name + ": hello", list.getItemAtPosition(0));
		// The input is cleared after sending.
		assertEquals("", ((TextView) chat.findViewById(id("input"))).getText().toString());
	}

	/** Without a chat given ("chat://"), the conversations are listed and a tap opens one. */
	@Test
	public void conversationsListedAndOpened() {
		ChatManager store = PapayaApp.getRmsStore();
		store.accept(ChatManagerTest.vec(80, ChatManagerTest.vec(5, "ann", 0, 6, "bob", 0)));
		// Only bob (6) has a message, so the list holds one conversation: his.
		store.accept(ChatManagerTest.vec(3, 6, "hi"));
		ChatActivity chat = Robolectric.setupActivity(ChatActivity.class);
		ListView list = chat.findViewById(id("list"));
		assertEquals(1, list.getCount());
		// In list mode the send button is gone.
		assertEquals(View.GONE, chat.findViewById(id("send")).getVisibility());

		shadowOf(list).performItemClick(0);
		ChatActivity opened = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("bob", opened.getTitle().toString());
		assertEquals("bob: hi", ((ListView) opened.findViewById(id("list"))).getItemAtPosition(0));
	}

	/**
	 * View ids are looked up by name through ResourceHelper.
	 */
	static int id(String name) {
		return com.jalvedex.base.ResourceHelper.getViewId(name);
	}

	/**
	 * Waits until the SDK's POTP session has logged the device user in to the stand-in.
	 */
	static StandInServer.Account connect(StandInServer server) {
		TestWait.until(() -> PapayaApp.getRmsStore().hasAccount());
		return server.findAccount(SocialSession.getInstance().getUserId());
	}
}
