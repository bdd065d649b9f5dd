package com.jalvedex.web;

import android.app.Dialog;

import com.jalvedex.view.IconPickerDialog;

/**
 * The page's picture chooser: the event is the chooser's JSON config (see IconPickerDialog).
 */
public class PictureListView {
	private WebActivity activity;
	private WebScriptBase script;
	private String event;

	public PictureListView(WebActivity activity, WebScriptBase script) {
		this.activity = activity;
		this.script = script;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Dialog createDialog() {
		// The dialog gets whatever event holds when it is made, so setEvent comes first.
		return new IconPickerDialog(activity, script.getWebView(), event);
	}
}
