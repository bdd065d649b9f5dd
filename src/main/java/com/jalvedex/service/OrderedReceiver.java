package com.jalvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The last receiver of PapayaService's own plugin broadcast: the plugin runs here only when this
 * app is still the winner in the result extras.
 */
class OrderedReceiver extends BroadcastReceiver {
	final PapayaService service;

	OrderedReceiver(PapayaService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseService plugin = service.findPlugin(service.keyResolver.keyOf(intent.getAction()));
		if (plugin != null) {
			// Any other package in the extras, or none at all, means this app lost the group, so
			// its plugin is paused.
			if (service.packageName.equals(getResultExtras(true).getString("PACKAGENAME"))) {
				service.resumePlugin(plugin);
			} else {
				service.pausePlugin(plugin);
			}
		}
	}
}
