package com.jalvedex.checkin;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the show animation ends, the banner is fully visible and its close button appears.
 */
class AnimationEndListener implements Animation.AnimationListener {
	final CheckinBanner banner;

	AnimationEndListener(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		banner.visible = true;
		banner.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
