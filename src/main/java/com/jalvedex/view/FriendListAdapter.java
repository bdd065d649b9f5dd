/*
 * List adapter that draws the chat list view's items as FriendUser card rows with avatar, name and
 * a subtitle. It reads friendList.items on every call, so the count and rows follow that list.
 */
package com.jalvedex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.base.ChatManager;
import com.jalvedex.chat.FriendUser;

class FriendListAdapter extends BaseAdapter {
    final ChatListView friendList;

    FriendListAdapter(ChatListView chatListView) {
        this.friendList = chatListView;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.friendList.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Gives back the position, not the FriendUser; the entry itself lives in friendList.items.
        return Integer.valueOf(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.friendList.getContext(), ResourceHelper.getLayoutId("list_item_4"), null);
            convertView.setTag(new CardViewHolder(convertView));
        }
        CardViewHolder vh = (CardViewHolder) convertView.getTag();
        FriendUser user = (FriendUser) this.friendList.items.get(position);
        vh.image.setAvatar(user);
        vh.title.setText(user.getName());
        // The local user's row shows 'you'. Other rows are checked against the stored friends list
        // from getRmsStore. A null subtitle clears any text kept by a recycled row.
        if (user.userId == ChatManager.selfCard.getUserId()) {
            vh.subtitle.setText(PapayaApp.getStringByName("label_chatroom_user_list_you"));
        } else {
            vh.subtitle.setText(PapayaApp.getRmsStore().getFriends().isFriend(user.userId) ? PapayaApp.getStringByName("label_chatroom_user_list_friend") : null);
        }
        // The accessory is hidden on every bind, recycled rows included.
        vh.accessory.setVisibility(View.GONE);
        return convertView;
    }
}
