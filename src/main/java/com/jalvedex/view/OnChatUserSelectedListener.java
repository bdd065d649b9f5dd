package com.jalvedex.view;

import com.jalvedex.chat.ChatUser;

/**
 * Notified when a user is chosen in a chat room user list.
 */
public interface OnChatUserSelectedListener {
    void onUserSelected(ChatRoomUserListView chatRoomUserListView, ChatUser chatUser);
}
