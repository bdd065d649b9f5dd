package com.jalvedex.web;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a native view a page creates by type (1 indicator, 6 activity view) and registers it
 * under the page's view id.
 */
public class OverlayView extends FrameLayout {
	private OverlayView(Context context) {
		super(context);
	}

	/**
	 * Returns null for a type it cannot make.
	 */
	public static OverlayView create(WebScriptBase script, int type, String viewId, WebViewController controller) {
		OverlayView overlay = new OverlayView(controller.getOwnerActivity());
		if (type == 1) {
			overlay.addView(new ActivityIndicator(controller.getOwnerActivity()));
		} else if (type == 6) {
			ActivityView view = new ActivityView(controller.getOwnerActivity());
			view.bind(viewId, controller);
			view.setStyle(0, 0);
			overlay.addView(view);
		} else {
			return null;
		}
		script.addView(type, viewId, overlay);
		return overlay;
	}
}
