package com.jalvedex.social;

/**
 * Run by SettingsHolder when the user has logged in; reloads the avatar and the banners.
 */
class ContentListener implements Runnable {
	final PPYFeedView feedView;

	ContentListener(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	@Override
	public void run() {
		feedView.loadContent(true);
	}
}
