/*
 * Focuses the clicked tab by the view's index in tabs, then passes the index stored at
 * construction to the tab bar's listener, if one is set.
 */
package com.jalvedex.view;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final TabBarContentView tabBar;
	int tabIndex;

	TabClickListener(TabBarContentView tabBar, int tabIndex) {
		this.tabBar = tabBar;
		this.tabIndex = tabIndex;
	}

	@Override
	public void onClick(View v) {
		tabBar.setFocusedTab(tabBar.tabs.indexOf(v));
		if (tabBar.listener != null)
			tabBar.listener.onTabClicked(tabBar, tabIndex);
	}

}
