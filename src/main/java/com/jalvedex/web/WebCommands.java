package com.jalvedex.web;

/**
 * Web calls the server pushes over the socket (command 71): a call id or an id pair
 * "first-second", each optionally with an extra number. They go to the current page of every live
 * controller as webcall(...).
 */
public final class WebCommands {
	private WebCommands() {
	}

	public static void handleId(int id) {
		dispatch(String.valueOf(id));
	}

	public static void handleIdWithExtra(int id, int extra) {
		// 5 and 2 give "webcall(5, 2)".
		dispatch(id + ", " + extra);
	}

	public static void handleIdPair(int first, int second) {
		// A pair goes as one quoted string: 3 and 7 give "webcall('3-7')".
		dispatch("'" + first + "-" + second + "'");
	}

	public static void handleIdPairWithExtra(int first, int second, int extra) {
		dispatch("'" + first + "-" + second + "', " + extra);
	}

	/** Nothing is kept between calls, so there is nothing to drop at shutdown. */
	public static void clear() {
	}

	private static void dispatch(String args) {
		// A snapshot array, so controllers added or removed meanwhile don't disturb the loop.
		WebViewController[] controllers = WebManager.getInstance().getControllers();
		for (int i = 0; i < controllers.length; i++) {
			PPYWebView view = controllers[i].getCurrentView();
			if (view != null)
				view.callIfDefined("webcall", "webcall(" + args + ")");
		}
	}
}
