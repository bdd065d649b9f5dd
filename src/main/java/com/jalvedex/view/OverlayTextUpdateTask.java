/*
 * Swaps pending text into an overlay. Non-empty pending text is consumed and set as the banner
 * subtitle between hide and show; otherwise the overlay just hides.
 */
package com.jalvedex.view;

import com.jalvedex.utils.BaseTask;
import com.jalvedex.utils.StringUtils;

class OverlayTextUpdateTask extends BaseTask {
	final OverlayMessage owner;
	OverlayTextUpdateTask(OverlayMessage owner) {
		this.owner = owner;
	}
	@Override
	protected void runTask() {
		if (owner.hasPendingText && !StringUtils.isEmpty(owner.pendingText)) {
			owner.hasPendingText = false;
			owner.hide();
			owner.state = 123;
			((BannerToastView) owner.contentView).getSubtitle().setText(owner.pendingText);
			owner.show();
		} else
			owner.hide();
	}

}
