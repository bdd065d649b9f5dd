package com.jalvedex.web;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.jalvedex.utils.DensityUtils;

/**
 * Places and shows or hides the native views of a page.
 */
final class AnimUtil {
	private AnimUtil() {
	}

	/** Puts the view at x, y with size w x h in its (absolute) parent. */
	static void setFrame(View view, int x, int y, int w, int h) {
		view.setLayoutParams(DensityUtils.createLayoutParams(view.getContext(), w, h, x, y));
	}

	static void show(View view) {
		// A fade-in with no delay.
		fadeIn(view, 0);
	}

	static void hide(View view) {
		hide(view, true);
	}

	static void hide(View view, boolean animated) {
		// A running fade-in is stopped so it cannot draw over the hide.
		view.clearAnimation();
		if (animated) {
			Animation fade = new AlphaAnimation(1f, 0f);
			fade.setDuration(300);
			view.startAnimation(fade);
		}
		// GONE is set at once, so the view leaves layout straight away.
		view.setVisibility(View.GONE);
	}

	static void cancel(View view) {
		view.clearAnimation();
	}

	static void fadeIn(View view, int delay) {
		view.clearAnimation();
		Animation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		fade.setStartOffset(delay);
		// Visible before the animation starts, so the fade is drawn; delay is in ms.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(fade);
	}
}
