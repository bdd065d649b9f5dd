package com.jalvedex.web;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a native view a page creates by type (1 indicator, 6 activity view) and registers it
 * under the page's view id.
 */
public class OverlayView extends FrameLayout {
	OverlayView(Context context) {
		super(context);
	}

	/**
	 * Returns null for a type it cannot make.
	 */
	public static OverlayView create(WebScriptBase script, int type, String viewId, WebViewController controller) {
		// An indicator is registered as itself, as indicatorCreate_x_y_w_h_ registers one.
		OverlayView overlay = type == 1 ? new ActivityIndicator(controller.getOwnerActivity())
				: new OverlayView(controller.getOwnerActivity());
		// Type 6 wraps an ActivityView bound to the page's view id.
		if (type == 6) {
			ActivityView view = new ActivityView(controller.getOwnerActivity());
			view.bind(viewId, controller);
			view.setStyle(0, 0);
			overlay.addView(view);
		} else if (type != 1) {
			// Any type other than 1 or 6 returns before registration, so nothing is registered for
			// it.
			return null;
		}
		script.addView(type, viewId, overlay);
		return overlay;
	}
}
