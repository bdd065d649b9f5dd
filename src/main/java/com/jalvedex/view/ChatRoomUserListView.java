package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvedex.chat.ChatUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users of a chat room; a tap reports the user to the listener.
 */
public class ChatRoomUserListView extends ListView implements AdapterView.OnItemClickListener {
	/**
	 * Package-private rather than private. setUsers replaces the list rather than copying it.
	 */
	List users = new ArrayList();
	private ChatRoomUserAdapter adapter = new ChatRoomUserAdapter(this);
	private OnChatUserSelectedListener listener;

	public ChatRoomUserListView(Context context) {
		super(context);
		setCacheColorHint(Color.WHITE);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setUsers(List users) {
		// The list is kept, not copied. Every element must be a ChatUser, or onItemClick throws
		// ClassCastException.
		this.users = users;
		adapter.notifyDataSetChanged();
	}

	public void setOnChatUserSelectedListener(OnChatUserSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (listener != null)
			listener.onUserSelected(this, (ChatUser) users.get(position));
	}
}
