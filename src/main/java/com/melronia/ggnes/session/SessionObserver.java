package com.melronia.ggnes.session;

import android.os.Bundle;

/**
 * Callbacks for a session request.
 */
public interface SessionObserver {

	void onCancel();

	/**
	 * Receives the result as a Bundle, not the raw string SessionListener gets.
	 */
	void onSuccess(Bundle values);

	void onFailure(SessionError errorCode);

	void onError(SessionException exception);

}
