package com.jalvedex.service;

/**
 * A plugin that PapayaService runs: while active, its worker calls checkForegroundChange() once
 * per interval. resume() and pause() switch it on and off and call the onStart/onStop hooks.
 */
public abstract class BaseService {
	private boolean active;

	/** The plugin key, "<group>/<package>". */
	public abstract String getServiceName();

	public abstract long getIntervalMillis();

	/** The periodic work. */
	public abstract void checkForegroundChange();

	public void onStart() {
	}

	public void onStop() {
	}

	public synchronized boolean isActive() {
		return active;
	}

	/**
	 * onStart runs only on the switch from inactive to active, under the plugin's lock, so
	 * repeated calls do nothing.
	 */
	public synchronized void resume() {
		if (!active) {
			active = true;
			onStart();
		}
	}

	/**
	 * Likewise, onStop runs only on the switch from active to inactive.
	 */
	public synchronized void pause() {
		if (active) {
			active = false;
			onStop();
		}
	}
}
