/*
 * Opens the page named by text, split at its first bar: "News|home" opens home with the title
 * News. With no bar, the title is null.
 */
package com.jalvedex.view;

import android.view.View;

import com.jalvedex.AppBridge;

final class SplitActionClickListener implements View.OnClickListener {
	String text;

	@Override
	public void onClick(View v) {
		String title = null;
		String page = text;
		int splitIdx = text.indexOf('|');
		if (splitIdx >= 0) {
			title = text.substring(0, splitIdx);
			page = text.substring(splitIdx + 1);
		}
		AppBridge.openPage(null, page, title, true, null);
	}
}
