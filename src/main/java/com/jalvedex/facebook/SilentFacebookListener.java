package com.jalvedex.facebook;

/**
 * Listener for the Facebook logout request; the result is ignored.
 */

final class SilentFacebookListener extends com.a.a.b {
	@Override
	public void a(String response, Object state) {
	}
}
