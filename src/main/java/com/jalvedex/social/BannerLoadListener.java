package com.jalvedex.social;

import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

/**
 * Hands the banner reply to the feed view.
 */
class BannerLoadListener implements WebCallback {
	final PPYFeedView feedView;

	BannerLoadListener(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	@Override
	public void onRequestFinished(WebImageRequest request) {
		feedView.parseBanners(StringUtils.decodeString(request.getData(), null));
	}

	@Override
	public void onRequestFailed(WebImageRequest request, int errorCode) {
		// Only logged. The banners already shown stay, and nothing here retries the load.
		Logger.warn("Failed to load banners: " + errorCode);
	}
}
