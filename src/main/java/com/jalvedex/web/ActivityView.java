package com.jalvedex.web;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page-wide busy view: a spinner whose size follows the style (0 large, else small) and whose
 * place follows the position (0 centre, 1 top, 2 bottom).
 */
public class ActivityView extends FrameLayout {
	private Activity activity;

	public ActivityView(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void bind(String viewId, WebViewController controller) {
		// The id is kept as the view's tag; the controller is not kept.
		setTag(viewId);
	}

	public void setStyle(int style, int position) {
		// Clearing first makes repeated calls replace the spinner instead of stacking them.
		removeAllViews();
		ProgressBar spinner = new ProgressBar(activity, null,
				style == 0 ? android.R.attr.progressBarStyleLarge : android.R.attr.progressBarStyleSmall);
		// Any other position, such as 5, centres it like 0.
		int gravity = position == 1 ? Gravity.TOP : position == 2 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				gravity | Gravity.CENTER_HORIZONTAL));
	}
}
