package com.melronia.ggnes.session;

/**
 * Stand-in for the old Facebook sign-in SDK's dialog error: the sign-in dialog failed.
 */
public class SessionError extends Throwable {
	public SessionError(String message) {
		super(message);
	}
}
