package com.jalvedex.view;

import com.jalvedex.base.ResourceHelper;

class LoadingTimeoutTask implements Runnable {
	final MaskLoadingView view;
	boolean cancelled;

	LoadingTimeoutTask(MaskLoadingView view) {
		this.view = view;
		this.cancelled = false;
	}

	@Override
	public void run() {
		// The message changes only while the task is not cancelled.
		if (!cancelled)
			view.getContent().getTextView().setText(ResourceHelper.getStringId("web_loading_timeout"));
	}
}
