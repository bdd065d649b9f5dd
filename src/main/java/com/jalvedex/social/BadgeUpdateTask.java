package com.jalvedex.social;

import android.view.View;

/**
 * Shows the news count on the badge.
 */
class BadgeUpdateTask implements Runnable {
	final PPYFeedView feedView;
	final String count;

	BadgeUpdateTask(PPYFeedView feedView, String count) {
		this.feedView = feedView;
		this.count = count;
	}

	@Override
	public void run() {
		// Changes views, so it has to run on the UI thread.
		feedView.countLabel.setText(count);
		feedView.countLabel.setVisibility(View.VISIBLE);
	}
}
