/*
 * Hosts a WebViewController inside a custom dialog with a single close button. The controller is
 * built on the application context and linked to this dialog, and it gets the opening Activity
 * when there is one. Dismissing the dialog releases the controller and detaches its layout before
 * the base dismiss runs.
 */
package com.jalvedex.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.web.WebViewController;

public class WebViewDialog extends CustomDialog implements DialogInterface.OnClickListener {
	private WebViewController webView;
	/** The page controller that opened this dialog. */
	public WebViewController parent;

	public WebViewDialog(Context context) {
		super(context);
		webView = new WebViewController(PapayaApp.getApplication(), null);
		webView.setDialog(this);
		setContentView(webView.getRootLayout());
		if (context instanceof Activity)
			webView.setOwnerActivity((Activity) context);
		setButton(DialogInterface.BUTTON_POSITIVE, PapayaApp.getApplication().getString(ResourceHelper.getStringId("close")), this);
	}
	
	/** Runs script in the page that opened this dialog. */
	public void parentCall(String script) {
		// Does nothing when no parent controller has been set.
		if (parent != null)
			parent.sendScript(script);
	}

	public WebViewController getWebView() {
		return webView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {	
	}

	@Override
	public void dismiss() {
		webView.release();
		DensityUtils.removeFromParent(webView.getRootLayout());
		super.dismiss();
	}

}
