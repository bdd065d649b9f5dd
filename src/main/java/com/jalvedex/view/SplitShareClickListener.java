/*
 * Shares text split at its first bar into title and body: "Hi|see this" shares "see this" titled
 * Hi. With no bar, the whole text is the body and there is no title.
 */
package com.jalvedex.view;

import android.view.View;

final class SplitShareClickListener implements View.OnClickListener {
	final String text;

	SplitShareClickListener(String text) {
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		String title = null;
		String body = text;
		int splitIdx = text.indexOf('|');
		if (splitIdx >= 0) {
			title = text.substring(0, splitIdx);
			body = text.substring(splitIdx + 1);
		}
		com.jalvedex.social.internal.SettingsHolder.getInstance().shareWithTitle(null, body, title, true);
	}
}
