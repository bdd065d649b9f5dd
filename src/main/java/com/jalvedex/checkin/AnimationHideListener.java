package com.jalvedex.checkin;

import android.view.animation.Animation;

/**
 * When the hide animation ends, the banner leaves the screen.
 */
class AnimationHideListener implements Animation.AnimationListener {
	final CheckinBanner banner;

	AnimationHideListener(CheckinBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		banner.visible = false;
		banner.dismissBanner();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
