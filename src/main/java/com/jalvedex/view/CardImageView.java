package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvedex.chat.ChatUser;
import com.jalvedex.chat.FriendUser;
import com.jalvedex.social.AvatarUrls;

/**
 * A user's avatar in a list row, loaded by user id.
 */
public class CardImageView extends LazyImageView {
	public CardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both overloads read only userId; a null user throws NullPointerException.
	 */
	public void setAvatar(ChatUser user) {
		setImageUrl(AvatarUrls.forUserId(user.userId));
	}

	public void setAvatar(FriendUser user) {
		setImageUrl(AvatarUrls.forUserId(user.userId));
	}
}
