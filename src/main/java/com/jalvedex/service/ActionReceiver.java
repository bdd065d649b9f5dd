package com.jalvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvedex.utils.Logger;

/**
 * Receives a host app's ordered broadcast for a plugin group. When the sender is newer (priority,
 * then active time) this app pauses its own plugin; otherwise it puts itself in the result extras
 * as the winner.
 */
class ActionReceiver extends BroadcastReceiver {
	final PapayaService service;

	ActionReceiver(PapayaService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseService plugin = service.findPlugin(service.keyResolver.keyOf(intent.getAction()));
		Bundle extras = getResultExtras(true);
		// Nothing to compare when no plugin matches the action or this app is already the winner
		// in the extras.
		if (plugin == null || service.packageName.equals(extras.getString("PACKAGENAME"))) {
			return;
		}
		int priority = service.keyResolver.priorityOf(plugin.getServiceName());
		String timestamp = service.currentTimestamp();
		try {
			// Missing extras read as priority 0 and a null timestamp. A failed comparison is only
			// logged and leaves the result extras as they were.
			if (PapayaService.isNewer(extras.getInt("PRIORITY"), extras.getString("TIMESTAMP"), priority, timestamp)) {
				service.pausePlugin(plugin);
			} else {
				extras.putInt("PRIORITY", priority);
				extras.putString("PACKAGENAME", service.packageName);
				extras.putString("TIMESTAMP", timestamp);
				// Hands this app on as the winner to the later receivers of the ordered broadcast.
				setResultExtras(extras);
			}
		} catch (Exception e) {
			Logger.warn(e, "Failed to compare plugin owners");
		}
	}
}
