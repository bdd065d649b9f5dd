package com.jalvedex.view;

import android.graphics.drawable.Drawable;

/**
 * Action item with an id, icon and text.
 */
public final class ActionItem {
	public Drawable icon;
	public String text;
	/**
	 * New items start enabled. The no-arg constructor leaves id at 0 and the other fields null.
	 */
	public boolean enabled = true;
	public int id;
	public Object tag;

	public ActionItem() {
	}

	public ActionItem(int id, Drawable icon, String text) {
		this.id = id;
		this.icon = icon;
		this.text = text;
	}
}
