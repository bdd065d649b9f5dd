package com.jalvedex.social;

/**
 * Posted with a delay to show the next banner, unless cancelled first.
 */
class NextBannerTask implements Runnable {
	final PPYFeedView feedView;
	/**
	 * Volatile because cancel() and run() may be called on different threads.
	 */
	private volatile boolean cancelled = false;

	NextBannerTask(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (!cancelled) {
			feedView.showBanner();
		}
	}
}
