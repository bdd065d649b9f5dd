package com.jalvedex.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.ad.AdInfo;
import com.jalvedex.checkin.ad.AdManager;

/**
 * House-ad banner inside a page: loadAd() fetches an ad from the ad server on a worker thread and
 * shows its image; a click opens the ad's link.
 */
public class PPYAdView extends LinearLayout implements Runnable, View.OnClickListener {
	private final ImageView image;
	private AdInfo ad;

	public PPYAdView(Activity activity) {
		super(activity);
		image = new ImageView(activity);
		image.setOnClickListener(this);
		addView(image);
	}

	public void loadAd(final String appId) {
		new Thread() {
			@Override
			public void run() {
				// A null ad leaves the banner empty and records no load event.
				AdInfo info = AdManager.getInstance().loadAd();
				if (info != null) {
					AnalyticsTracker.trackEvent("client_ad", "load", appId, info.getAdId());
					ad = info;
					// The image is set in run(). post runs it on the UI thread, the only thread
					// allowed to touch views.
					post(PPYAdView.this);
				}
			}
		}.start();
	}

	@Override
	public void run() {
		// ad is assigned before post, so it is set by the time this runs.
		image.setImageBitmap(BitmapFactory.decodeFile(ad.getImagePath()));
	}

	@Override
	public void onClick(View view) {
		// The link opens in a task of its own.
		getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl()))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
