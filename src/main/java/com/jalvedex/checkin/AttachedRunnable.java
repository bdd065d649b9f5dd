package com.jalvedex.checkin;

/**
 * Starts the banner's slide-in once it is attached.
 */
class AttachedRunnable implements Runnable {
	final CheckinBanner banner;

	AttachedRunnable(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.bannerImage.startAnimation(banner.showAnimation);
	}
}
