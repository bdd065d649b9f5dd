/*
 * List adapter that draws the chat room's users as card rows, reading listView.users on every call
 * so the count and rows follow that list as it changes. Each row shows the user's avatar and name,
 * and a subtitle that marks the local user or a friend.
 */
package com.jalvedex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.base.ChatManager;
import com.jalvedex.chat.ChatUser;

class ChatRoomUserAdapter extends BaseAdapter {
    final ChatRoomUserListView listView;

    ChatRoomUserAdapter(ChatRoomUserListView chatRoomUserListView) {
        this.listView = chatRoomUserListView;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.listView.users.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the position itself, not the user; code that needs the ChatUser reads
        // listView.users.
        return Integer.valueOf(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and its CardViewHolder rides in the tag so
        // reused rows skip the view lookups.
        if (convertView == null) {
            convertView = View.inflate(this.listView.getContext(), ResourceHelper.getLayoutId("list_item_4"), null);
            convertView.setTag(new CardViewHolder(convertView));
        }
        CardViewHolder vh = (CardViewHolder) convertView.getTag();
        ChatUser user = (ChatUser) this.listView.users.get(position);
        vh.image.setAvatar(user);
        vh.title.setText(user.getName());
        // The local user's row gets the 'you' label even if it is also flagged as a friend; other
        // rows get the friend label or null, which clears text left on a recycled row.
        if (user.userId == ChatManager.selfCard.getUserId()) {
            vh.subtitle.setText(PapayaApp.getStringByName("label_chatroom_user_list_you"));
        } else {
            vh.subtitle.setText(user.friend ? PapayaApp.getStringByName("label_chatroom_user_list_friend") : null);
        }
        // These rows never show an accessory.
        vh.accessory.setVisibility(View.GONE);
        return convertView;
    }
}
