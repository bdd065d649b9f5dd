package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.utils.DensityUtils;

/**
 * A mask over a page while it loads: a spinner and a line of text in the middle. With a timeout,
 * the text turns to web_loading_timeout when loading lasts that long.
 */
public class MaskLoadingView extends FrameLayout {
	private Content content;
	private int timeoutSeconds;
	private LoadingTimeoutTask timeoutTask;

	/**
	 * dim 1 darkens what lies below; timeoutSeconds 0 means no timeout.
	 */
	public MaskLoadingView(Context context, int dim, int timeoutSeconds) {
		super(context);
		this.timeoutSeconds = timeoutSeconds;
		if (dim == 1)
			setBackgroundColor(0x80000000);
		// Clickable so the mask takes every tap and the page below cannot be used while it shows.
		setClickable(true);
		content = new Content(context);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public Content getContent() {
		return content;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Every visibility change flags the pending timeout task cancelled, so only the latest
		// show can time out.
		if (timeoutTask != null)
			timeoutTask.cancelled = true;
		timeoutTask = null;
		if (visibility == VISIBLE && timeoutSeconds > 0) {
			timeoutTask = new LoadingTimeoutTask(this);
			// The long multiply keeps large values from overflowing int; 30 seconds gives 30000
			// ms.
			DensityUtils.postDelayed(timeoutTask, timeoutSeconds * 1000L);
		}
	}

	/**
	 * The spinner and the text below it.
	 */
	public static class Content extends LinearLayout {
		private TextView textView;

		Content(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			addView(new ProgressBar(context));
			textView = new TextView(context);
			textView.setTextColor(Color.WHITE);
			addView(textView);
		}

		public TextView getTextView() {
			return textView;
		}
	}
}
