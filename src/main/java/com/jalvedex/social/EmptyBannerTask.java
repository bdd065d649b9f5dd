package com.jalvedex.social;

import android.view.View;

/**
 * Shows the welcome text and hides the news badge when there are no banners.
 */
class EmptyBannerTask implements Runnable {
	final PPYFeedView feedView;

	EmptyBannerTask(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	@Override
	public void run() {
		// Mode 0 is also the layout a banner gets when it has no "mode".
		feedView.setLayoutMode(0, PPYFeedView.welcomeText);
		feedView.countLabel.setVisibility(View.GONE);
	}
}
