package com.jalvedex.checkin;

import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

/**
 * The close button takes the banner away without checking in.
 */
class BannerCloseListener implements View.OnClickListener {
	final CheckinBanner banner;

	BannerCloseListener(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View view) {
		banner.closeButton.setClickable(false);
		AnalyticsTracker.trackEvent("client_checkin2_banner", "click_close",
				CheckInUtil.getCurrentPackage(), 1);
		banner.dismissBanner();
	}
}
