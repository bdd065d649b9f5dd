/*
 * Callback given the tab bar and position of a clicked tab.
 */
package com.jalvedex.view;

public interface OnTabClickListener {
	public void onTabClicked(TabBarContentView tabBar, int pos);
}
