package com.jalvedex.web;

import android.app.Dialog;

import com.jalvedex.utils.Codec;
import com.jalvedex.view.WebDatePicker;

/**
 * The page's date picker: the event is the picker's JSON config (see WebDatePicker).
 */
public class DatePickerView {
	private WebScriptBase script;
	private String event;

	public DatePickerView(WebActivity activity, WebScriptBase script) {
		this.script = script;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Dialog createDialog() {
		// Call setEvent first; the event is parsed again and a new dialog made on every call.
		return new WebDatePicker(script.getWebView(), Codec.parseJson(event)).getDialog();
	}
}
