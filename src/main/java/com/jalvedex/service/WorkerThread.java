package com.jalvedex.service;

/**
 * Runs PapayaService's plugins: active ones do their work, inactive ones are offered to the other
 * host apps by broadcast. It sleeps for the poll interval and ends when the service is destroyed
 * or stops for being idle.
 */
class WorkerThread extends Thread {
	final PapayaService service;

	WorkerThread(PapayaService service) {
		this.service = service;
	}

	@Override
	public void run() {
		while (!service.destroyed) {
			if (!service.paused) {
				for (Object item : service.plugins) {
					BaseService plugin = (BaseService) item;
					if (plugin.isActive()) {
						plugin.checkForegroundChange();
					} else {
						// Inactive plugins are offered again every round, so this app can take one
						// over once it wins.
						service.broadcastPlugin(plugin);
					}
				}
				if (service.checkIdleAndStop()) {
					return;
				}
			}
			service.updatePollInterval();
			// Waits on this thread's monitor, so a notify on it wakes the worker early. An
			// interrupt ends the thread.
			synchronized (this) {
				try {
					wait(service.pollInterval);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
