/*
 * Shows the members of a chat session as a list. requestChatMembers sends a 305 request for the
 * session and subscribes to 305 replies. accept rebuilds the member list from the reply and then
 * unsubscribes. Tapping a row opens that user's profile unless it is the current user.
 */
package com.jalvedex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.VectorConsumer;
import com.jalvedex.base.ChatManager;
import com.jalvedex.chat.ChatSession;
import com.jalvedex.chat.FriendUser;
import com.jalvedex.utils.Listener;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChatListView extends ListView implements AdapterView.OnItemClickListener, VectorConsumer, Listener {

	private FriendListAdapter adapter;
	/**
	 * Member list, rebuilt on each reply; onItemClick reads it by the clicked position.
	 */
	ArrayList items = new ArrayList();

	public ChatListView(Context context) {
		super(context);
		setCacheColorHint(Color.WHITE);
		setOnItemClickListener(this);
		adapter = new FriendListAdapter(this);
		setAdapter(adapter);
	}

	public void requestChatMembers(ChatSession session) {
		// A null session sends nothing and registers nothing.
		if (session != null) {
			PapayaApp.notifySocialService(305, session.sessionId, 0);
			PapayaApp.socialService.registerCommands(this, new Integer[] { 305 });
		}
	}

	@Override
	public void accept(Vector changes) {
		int command = StringUtils.intAt(changes, 0);
		switch (command) {
		case 305: {
			items.clear();
			// Entries start at index 2, each a list of id, name, state and active flag. For
			// example, state 3 with flag 2 gives state 1 and inactive, since only exactly 1 counts
			// as active.
			for (int i = 2; i < changes.size(); i++) {
				List data = (List) StringUtils.itemAt(changes, i);
				FriendUser user = new FriendUser();
				user.userId = StringUtils.intAt(data, 0);
				user.name = (String) StringUtils.itemAt(data, 1);
				user.setState(StringUtils.intAt(data, 2) > 0 ? 1 : 0);
				user.active = StringUtils.intAt(data, 3) == 1;
				items.add(user);
			}
			adapter.notifyDataSetChanged();
			// Unsubscribing after one reply means each requestChatMembers call yields a single
			// refresh.
			PapayaApp.socialService.unregisterCommands(this, Integer.valueOf(305));
			break;
		}
		default:
			Logger.debug("unknown cmd " + command);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FriendUser user = (FriendUser) items.get(position);
		if (user.userId != ChatManager.selfCard.getUserId())
			AppBridge.openUserProfile((Activity) null, user.userId);
	}

}
