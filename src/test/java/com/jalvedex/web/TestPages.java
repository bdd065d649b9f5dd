package com.jalvedex.web;

import android.content.Intent;
import com.jalvedex.TestWait;
import org.robolectric.Robolectric;

/** Test support: a page as the app shows it (WebActivity), for calling its bridge as the page's script would. */
public final class TestPages {
	/**
	 * Holds only static helpers.
	 */
	private TestPages() {
	}

	/** Starts WebActivity, outside a tab screen, on the page name or url, once the page is there (after login). */
	public static WebActivity start(String url) {
		WebActivity activity = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("init_url", url).putExtra("extra_require_sid", false)).setup().get();
		// The current view is there only once the page is, so callers get a page they can use.
		TestWait.until(() -> activity.controller.getCurrentView() != null);
		return activity;
	}

	/** Starts WebActivity on the page name and returns the bridge ("Papaya") of its current page. */
	public static WebScriptBase open(String page) {
		return start(page).controller.getCurrentView().getWebScript();
	}
}
