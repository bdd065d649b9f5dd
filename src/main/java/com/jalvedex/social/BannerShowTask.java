package com.jalvedex.social;

import com.jalvedex.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Moves to the next banner: its "icons" go into the icon views, and its "mode" and "text" set the
 * layout. The next banner follows after five seconds.
 */
class BannerShowTask implements Runnable {
	final PPYFeedView feedView;

	BannerShowTask(PPYFeedView feedView) {
		this.feedView = feedView;
	}

	@Override
	public void run() {
		JSONObject[] items = feedView.bannerItems;
		// Wraps around: with 3 banners, index 2 goes back to 0. There must be at least one banner,
		// or the modulo throws ArithmeticException.
		PPYFeedView.bannerIndex = (PPYFeedView.bannerIndex + 1) % items.length;
		final JSONObject item = items[PPYFeedView.bannerIndex];
		DensityUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONArray icons = item.optJSONArray("icons");
				// Icons beyond the number of views are dropped. With fewer icons, the remaining
				// views keep their images.
				for (int i = 0; icons != null && i < icons.length() && i < feedView.getIconViews().length; i++) {
					feedView.getIconViews()[i].setImageUrl(icons.optString(i));
				}
				feedView.setLayoutMode(item.optInt("mode", 0), item.optString("text", PPYFeedView.welcomeText));
			}
		});
		// Stored in loader so it can be cancelled before the five seconds pass.
		feedView.loader = new NextBannerTask(feedView);
		DensityUtils.postDelayed(feedView.loader, 5000);
	}
}
