package com.jalvedex.checkin;

/**
 * Slides the banner out once it has been up for delay ms without a click. A runnable left from an
 * earlier showing does nothing.
 */
class DelayedHideRunnable implements Runnable {
	final CheckinBanner banner;
	final long delay;

	DelayedHideRunnable(CheckinBanner banner, long delay) {
		this.banner = banner;
		this.delay = delay;
	}

	@Override
	public void run() {
		if (!banner.clicked && banner.getParent() != null
				&& System.currentTimeMillis() - banner.shownAt >= delay) {
			banner.bannerImage.startAnimation(banner.hideAnimation);
		}
	}
}
