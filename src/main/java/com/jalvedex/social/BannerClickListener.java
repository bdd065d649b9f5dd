package com.jalvedex.social;

import android.view.View;

import com.jalvedex.AppBridge;

/**
 * Opens the page of the banner being shown; does nothing while no banner is shown.
 */
class BannerClickListener implements View.OnClickListener {
	final PPYFeedView feedView;

	BannerClickListener(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	@Override
	public void onClick(View v) {
		int index = PPYFeedView.bannerIndex;
		// The index is static and shared by all feed views, so it is checked against this view's
		// banners.
		if (feedView.bannerItems != null && index >= 0 && index < feedView.bannerItems.length) {
			SocialHelper.open();
			AppBridge.openPage(feedView.getContext(), feedView.bannerItems[index].optString("url", null));
		}
	}
}
