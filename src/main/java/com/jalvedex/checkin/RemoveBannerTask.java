package com.jalvedex.checkin;

/**
 * Ends the banner's showing: removes it from the window while it is attached.
 */
class RemoveBannerTask implements Runnable {
	final CheckinBanner banner;

	RemoveBannerTask(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		if (banner.getParent() != null) {
			banner.windowManager.removeView(banner);
		}
	}
}
