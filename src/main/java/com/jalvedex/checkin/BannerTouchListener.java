package com.jalvedex.checkin;

import android.view.MotionEvent;
import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

/**
 * A press shows the pressed art; the release checks in the current package (once per showing).
 */
class BannerTouchListener implements View.OnTouchListener {
	final CheckinBanner banner;

	BannerTouchListener(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			banner.bannerImage.setImageDrawable(banner.clickDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_UP && !banner.clicked) {
			banner.clicked = true;
			String pkg = CheckInUtil.getCurrentPackage();
			AnalyticsTracker.trackEvent("client_checkin2_banner", "click", pkg, 1);
			banner.hideBanner();
			banner.reportBannerEvent(pkg, "banner_click", "");
		}
		return true;
	}
}
