package com.jalvedex.view;

import com.jalvedex.base.ResourceHelper;

class LoadingTimeoutTask implements Runnable {
	final MaskLoadingView view;
	boolean timedOut;

	LoadingTimeoutTask(MaskLoadingView view) {
		this.view = view;
		this.timedOut = false;
	}

	@Override
	public void run() {
		// The message changes only while timedOut is still false.
		if (!timedOut)
			view.getContent().getTextView().setText(ResourceHelper.getStringId("web_loading_timeout"));
	}
}
