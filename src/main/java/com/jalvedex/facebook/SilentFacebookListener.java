package com.jalvedex.facebook;

/**
 * Listener for the Facebook logout request; the result is ignored.
 */

final class SilentFacebookListener extends com.melronia.ggnes.session.ErrorLoggingListener {
	@Override
	public void onSuccess(String response, Object state) {
	}
}
