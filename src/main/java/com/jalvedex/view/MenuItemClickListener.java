/*
 * Turns a tap on a WebMenuView item into a script call and marks that item as selected.
 */
package com.jalvedex.view;

import android.view.View;
import android.widget.AdapterView;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final WebMenuView menuView;

	MenuItemClickListener(WebMenuView menuView) {
		this.menuView = menuView;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (menuView.scriptListener != null) {
			// An item without an action sends menutapped with the menu name and the position, as
			// menutapped('main', '2'); otherwise the item's own action string is sent unchanged.
			String action = Codec.getString(Codec.getJSONObjectAt(menuView.items, position), "action");
			if (action == null)
				menuView.scriptListener.sendScript(StringUtils.format("menutapped('%s', '%d')", menuView.menuName, position));
			else
				menuView.scriptListener.sendScript(action);
		}
		// The selection is updated even when no script listener is set.
		menuView.setSelection(position);
	}
}
