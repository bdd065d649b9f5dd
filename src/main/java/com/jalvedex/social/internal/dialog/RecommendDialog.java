/*
 * Dialog that asks the user to recommend the app, with recommend and cancel buttons, and acts as
 * its own click listener. When no message is given, it uses a default HTML message formatted with
 * the app label and remembers that it did. A positive click sends the message text through
 * SettingsHolder.
 */
package com.jalvedex.social.internal.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.TitleDialog;

public class RecommendDialog extends TitleDialog implements DialogInterface.OnClickListener {

	private boolean useHtmlMessage = false;
	private CharSequence message;

	public RecommendDialog(Context context, CharSequence message) {
		super(context);

		// A null or empty message falls back to the default, which is parsed from HTML.
		if (StringUtils.isEmpty(message)) {
			message = Html.fromHtml(StringUtils.format(PapayaApp.getStringByName("dlg_recommend_message"), AppConstants.appLabel));
			useHtmlMessage = true;
		}
		this.message = message;
		setMessage(message);
		setTitle(StringUtils.format(PapayaApp.getStringByName("dlg_recommend_title"), AppConstants.appLabel));
		setPositiveButton(PapayaApp.getStringByName("button_recommend"), this);
		setNegativeButton(PapayaApp.getStringByName("button_cancel"), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// send recommend message
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The third argument is 1 for the default HTML message and 2 for a caller's message;
			// any other button sends nothing.
			SettingsHolder.getInstance().sendMessage(StringUtils.asString(message), null, useHtmlMessage ? 1 : 2, null);
		}
	}
}
