package com.jalvedex.web;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.jalvedex.AppBridge;
import com.jalvedex.view.PhotoPicker;

/**
 * The SDK's page screen: a WebViewController whose home is the extra "init_url". With
 * "extra_require_sid" the home waits for a login before it loads. Outside a tab screen it is an SDK
 * screen of its own in AppBridge's registry; in a tab the tab screen stands for it.
 */
public class WebActivity extends Activity {
	protected WebViewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside a tab screen the parent stands in AppBridge's registry, so this screen is not
		// registered.
		if (getParent() == null)
			AppBridge.registerActivity(this);
		controller = new WebViewController(this, getIntent().getStringExtra("init_url"));
		// A missing extra counts as true.
		controller.setHomeEnabled(getIntent().getBooleanExtra("extra_require_sid", true));
		setContentView(controller.getRootLayout());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getParent() == null)
			AppBridge.onActivityResumed(this);
		controller.onResume();
	}

	@Override
	protected void onPause() {
		// The bridge and the controller pause before super.onPause, the reverse of onResume's
		// order.
		if (getParent() == null)
			AppBridge.onActivityPaused(this);
		controller.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		controller.release();
		if (getParent() == null)
			AppBridge.onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the page first. The screen closes only when the controller does not take
		// it.
		if (!controller.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Request 6 is the country picker of "papaya://showcountry~ACTION": the page function ACTION
	 * gets the picked code. Requests 13 (camera) and 14 (gallery) are photos: the one the bridge's
	 * takePhoto(url) waits for goes to the controller, the others to PhotoPicker's receiver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
			String action = data.getStringExtra("action");
			PPYWebView view = controller.getCurrentView();
			if (view != null && action != null)
				view.callIfDefined(action, action + "('" + data.getStringExtra("code") + "')");
		} else if ((requestCode == 13 && !controller.onPhotoTaken(resultCode)) || requestCode == 14) {
			PhotoPicker.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public void openUrl(String url) {
		controller.openUrl(url);
	}

	/** The id of this page's tab in the tab screen, or "" outside one. */
	public String getTabName() {
		Activity parent = getParent();
		// The ActivityGroup's current id is the id of the active tab.
		return parent instanceof ActivityGroup ? ((ActivityGroup) parent).getLocalActivityManager().getCurrentId() : "";
	}
}
