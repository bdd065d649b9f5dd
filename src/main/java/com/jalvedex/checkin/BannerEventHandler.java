package com.jalvedex.checkin;

import android.content.Context;

/**
 * Outcome of a banner check-in: the spinner stops; a login request opens the login popup.
 */
class BannerEventHandler extends BannerListener {
	final CheckinBanner banner;

	BannerEventHandler(CheckinBanner banner, Context context) {
		super(context);
		this.banner = banner;
	}

	@Override
	protected void onSuccess() {
		banner.hideProgress();
	}

	@Override
	protected void onRedirect(String loginName, String url) {
		banner.hideProgress();
		banner.showPopup(loginName, url);
	}

	@Override
	protected void onNoConnection() {
		banner.hideProgress();
	}
}
