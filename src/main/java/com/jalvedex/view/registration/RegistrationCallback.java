package com.jalvedex.view.registration;

public interface RegistrationCallback {

	void onSuccess();
	void onError(String reason);
	void onClose();

}
