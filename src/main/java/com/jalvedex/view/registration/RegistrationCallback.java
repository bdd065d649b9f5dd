package com.jalvedex.view.registration;

public interface RegistrationCallback {

	void onLoginCancelled();
	void onLoginSuccess(String accessToken);
	void onLoginFailed();

}
