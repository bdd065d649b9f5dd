/*
 * Shows the terms page in a dialog that fills the screen. onCreate inflates terms_layout, sets up
 * its WebView for JavaScript, wide viewport and zoom, loads the URL stored in the terms_url string
 * resource, and then sizes the window to the display.
 */
package com.jalvedex.view.registration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;

public class TermsDialog extends Dialog {

	public TermsDialog(Context context) {
		super(context, ResourceHelper.getStyleId("DialogTheme"));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("terms_layout"));
        WebView termsView = (WebView) findViewById(ResourceHelper.getViewId("terms_view"));
        
        WebSettings webSettings = termsView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode fits the page's width to the view when it
        // loads, and the two zoom settings let the user enlarge it afterwards.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        
        termsView.loadUrl(PapayaApp.getStringByName("terms_url"));
        // Stretch the dialog over the whole screen
        Display display = ((WindowManager)PapayaApp.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps every other window setting from the dialog
        // theme, so only width and height change.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        getWindow().setAttributes(lp);
    }
	
}
