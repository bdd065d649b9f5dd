package com.jalvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses PapayaService while the screen is off; the next start of the service resumes it.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	final PapayaService service;

	ScreenOffReceiver(PapayaService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The worker keeps looping while paused; it only skips plugin work and the idle check.
		service.pause();
	}
}
