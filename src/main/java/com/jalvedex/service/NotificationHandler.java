package com.jalvedex.service;

import android.os.Handler;

/**
 * Receives NotifyingService's UPDATE messages; stopped is set when the service is destroyed.
 */
class NotificationHandler extends Handler {
	boolean stopped;

	NotificationHandler(NotifyingService service) {
	}
}
