package com.jalvedex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalvedex.TestWait;
import com.jalvedex.base.ChatManagerTest;
import com.jalvedex.server.ServerRule;
import com.jalvedex.server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The friend list the server pushes is listed; a tap opens the chat with that friend. */
	@Test
	public void friendsListedAndChatOpened() {
		StandInServer.Account me = ChatActivityTest.connect(server.get());
		// The screen is up before bob is added, so the list must follow the server's push, not
		// just what it had at creation.
		FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
		ListView list = friends.findViewById(ChatActivityTest.id("list"));
		StandInServer.Account bob = server.get().addAccount("bob", "pw");
		server.get().addFriend(me.uid, bob.uid);
		// The push comes from the server thread.
		TestWait.until(() -> list.getCount() == 1);
		assertEquals("bob", list.getItemAtPosition(0).toString());

		shadowOf(list).performItemClick(0);
		// A tap opens the chat through an activity start from the list screen.
		Intent started = shadowOf(friends).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
		assertEquals("bob", chat.getTitle().toString());
	}
}
