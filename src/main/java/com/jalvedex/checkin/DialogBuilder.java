/*
 * Collects dialog settings through chained setters, each of which returns the builder, and create
 * applies them all to a new CheckinDialog2. The title defaults to the app label and cancelable
 * defaults to true. Resource-id setters resolve their text at once through the builder's context.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.jalvedex.base.PapayaConfig;

public class DialogBuilder {
	CharSequence title = PapayaConfig.appLabel;
	int iconId;
	Drawable icon;
	CharSequence message;
	CharSequence positiveText;
	boolean cancelable = true;
	CheckinCallback positiveListener;
	CharSequence negativeText;
	CheckinCallback negativeListener;
	CharSequence neutralText;
	CheckinCallback neutralListener;
	View customView;
	android.view.View.OnKeyListener keyListener;
	CharSequence[] items;
	android.widget.AdapterView.OnItemSelectedListener itemSelectedListener;
	ListAdapter adapter;
	CheckinCallback itemListener;

	Context context;

	public DialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * getText keeps any styling of the string resource.
	 */
	public DialogBuilder setTitle(int resourceId) {
		title = context.getText(resourceId);
		return this;
	}

	public DialogBuilder setPositiveButton(int resourceId, CheckinCallback listener) {
		positiveText = context.getText(resourceId);
		positiveListener = listener;
		return this;
	}

	public DialogBuilder setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	public DialogBuilder setTitle(CharSequence text) {
		title = text;
		return this;
	}

	public DialogBuilder setPositiveButton(CharSequence text,
			CheckinCallback listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public DialogBuilder setIconId(int id) {
		iconId = id;
		return this;
	}

	/**
	 * Applies settings in a fixed order: title, icon id then icon drawable (so the drawable is set
	 * last when both are given), custom view, message, the three buttons, the cancelable flag, the
	 * key listener and the list.
	 */
	public CheckinDialog2 create() {
		final CheckinDialog2 dialog = new CheckinDialog2(context);
		dialog.titleView.setText(title);
		if (iconId != 0) {
			dialog.setIconResource(iconId);
		}
		if (icon != null) {
			dialog.setIcon(icon);
		}
		dialog.setCustomView(customView);
		dialog.setMessage(message);
		if (positiveText != "") {
			// The which values -1, -2 and -3 match DialogInterface's positive, negative and
			// neutral button constants.
			dialog.setButton(-1, positiveText,
					positiveListener);
		}else {
			dialog.positiveButton.setVisibility(View.GONE);
		}
		if (negativeText != "") {
			dialog.setButton(-2, negativeText,
					negativeListener);
		}else {
			dialog.negativeButton.setVisibility(View.GONE);
		}
		if (neutralText != "") {
			dialog.setButton(-3, neutralText,
					neutralListener);
		}else {			
			dialog.neutralButton.setVisibility(View.GONE);
		}
		dialog.setCancelable(cancelable);
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		// Plain items become an ArrayAdapter with the platform's select_dialog_item layout only
		// when no adapter was given; an explicit adapter wins.
		if ((adapter == null) && (items != null)) {
			adapter = new ArrayAdapter(context,
					android.R.layout.select_dialog_item,
					android.R.id.text1, items);
		}
		if (adapter != null) {
			// The adapter is installed together with the item click and item selection listeners.
			dialog.setListAdapter(adapter, itemListener, itemSelectedListener);
		}
		return dialog;
	}

	public DialogBuilder setMessage(int id) {
		message = context.getText(id);
		return this;
	}

	public DialogBuilder setNegativeButton(int id, CheckinCallback listener) {
		negativeText = context.getText(id);
		negativeListener = listener;
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	public DialogBuilder setNegativeButton(CharSequence text,
			CheckinCallback listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}
}
