/*
 * Reports a login's outcome: cancelled, success with an access token, or failure.
 */
package com.jalvedex.view.registration;

public interface LoginResultCallback {

	void onLoginCancelled();
	void onLoginSuccess(String accessToken);
	void onLoginFailed();

}
