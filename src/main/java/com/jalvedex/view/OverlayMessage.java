package com.jalvedex.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalvedex.utils.DensityUtils;

/**
 * Floats a view (normally a BannerToastView) at the top of the screen for a few seconds. Text
 * queued while it shows replaces the subtitle when the time is up, and shows again.
 */
public class OverlayMessage {
	boolean hasPendingText;
	String pendingText;
	int state;
	View contentView;
	private WindowManager windowManager;

	public OverlayMessage(Context context, View contentView) {
		this.contentView = contentView;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public void show() {
		// The view is added only once; showing it again while attached only posts one more update
		// task.
		if (contentView.getParent() == null) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			windowManager.addView(contentView, lp);
		}
		// Each call posts its own 3000 ms task, so two quick shows post two.
		DensityUtils.postDelayed(new OverlayTextUpdateTask(this), 3000);
	}

	public void hide() {
		if (contentView.getParent() != null)
			windowManager.removeView(contentView);
		state = 0;
	}

	public void queueText(String text) {
		// Only the last queued text is kept.
		pendingText = text;
		hasPendingText = true;
	}
}
