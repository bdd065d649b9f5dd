package com.jalvedex.social;

import android.app.Activity;
import android.os.Bundle;

import com.jalvedex.AppBridge;
import com.jalvedex.view.registration.RegistrationFlow;

/**
 * The welcome screen: shows the skippable registration dialog once, then closes. Runs in
 * singleton mode.
 */
public class SocialRegistrationActivity extends Activity {
	private boolean shown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBridge.registerActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppBridge.onActivityResumed(this);
		// onResume runs again after every pause. The flag limits the dialog to one showing per
		// instance.
		if (!shown) {
			shown = true;
			new RegistrationFlow(this).showRegistrationDialog(0, true);
			finish();
		}
	}

	@Override
	protected void onPause() {
		AppBridge.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppBridge.onActivityDestroyed(this);
		super.onDestroy();
	}
}
