package com.jalvedex.web;

import android.app.Dialog;

import com.jalvedex.utils.Codec;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.view.WebOptionsDialog;

/**
 * The page's option selector: the event is the selector's JSON config (see WebOptionsDialog).
 */
public class SelectorView {
	private WebActivity activity;
	private WebScriptBase script;
	private String event;

	public SelectorView(WebActivity activity, WebScriptBase script) {
		this.activity = activity;
		this.script = script;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Dialog createDialog() {
		// The event is parsed as JSON when the dialog is made, so setEvent has to come first.
		return new WebOptionsDialog(new CustomDialog(activity), script.getWebView(), Codec.parseJson(event)).getDialog();
	}
}
