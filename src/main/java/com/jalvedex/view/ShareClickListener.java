/*
 * On click, shares the stored URL with no title through the settings holder, passing along the
 * context given at construction.
 */
package com.jalvedex.view;

import android.content.Context;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final Context context;
	final String url;

	ShareClickListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		com.jalvedex.social.internal.SettingsHolder.getInstance().shareWithTitle(context, url, null, true);
	}
}
