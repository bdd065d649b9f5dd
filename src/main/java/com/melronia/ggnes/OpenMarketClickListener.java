package com.melronia.ggnes;

import android.app.Activity;
import android.view.View;

import com.jalvedex.utils.DensityUtils;

/**
 * Cross-promotion click on the download screen: opens the market page of the promoted app.
 */
class OpenMarketClickListener implements View.OnClickListener {
	final Activity activity;
	final String packageName;

	OpenMarketClickListener(Activity a, String packageName) {
		activity = a;
		this.packageName = packageName;
	}

	@Override
	public void onClick(View view) {
		DensityUtils.openMarket(activity, packageName);
	}
}
