package com.jalvedex.web;

import com.jalvedex.PapayaApp;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The live page controllers of the app (PapayaApp.webManager).
 */
public class WebManager {
	private final List controllers = new ArrayList();

	public static WebManager getInstance() {
		return PapayaApp.getWebManager();
	}

	public synchronized void addController(WebViewController controller) {
		// Adding a controller twice keeps one entry.
		if (!controllers.contains(controller))
			controllers.add(controller);
	}

	public synchronized void removeController(WebViewController controller) {
		controllers.remove(controller);
	}

	synchronized WebViewController[] getControllers() {
		// Callers get a copy and loop without holding the lock.
		return (WebViewController[]) controllers.toArray(new WebViewController[controllers.size()]);
	}

	/** Reloads the current page of every controller. */
	public void reload() {
		// The loop runs over a copy, so the list may change while it runs.
		WebViewController[] list = getControllers();
		for (int i = 0; i < list.length; i++)
			list[i].refresh(0);
	}

	/** Releases every controller. */
	public void clear() {
		// The loop runs over a copy, so releasing a controller can't disturb it.
		WebViewController[] list = getControllers();
		for (int i = 0; i < list.length; i++)
			list[i].release();
	}

	/**
	 * papaya:// actions a controller does not know itself. None are handled app-wide, so this
	 * reports false and the controller logs the uri.
	 */
	public boolean handleUri(WebViewController controller, PPYWebView webView, String action, String title,
			String href, URL currentUrl) {
		return false;
	}
}
