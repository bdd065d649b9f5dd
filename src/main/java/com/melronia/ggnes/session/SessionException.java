package com.melronia.ggnes.session;

/**
 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it.
 */
public class SessionException extends Throwable {
	
	private int errorCode = 0;

	public SessionException(String msg) {
		super(msg);
	}
}
