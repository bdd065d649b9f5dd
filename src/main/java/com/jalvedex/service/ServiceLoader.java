package com.jalvedex.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the SDK's background service when the SDK starts.
 */
public class ServiceLoader {
	public static void init(Context context) {
		// If the service is already running, this only delivers another start command to it.
		context.startService(new Intent(context, PapayaService.class));
	}
}
