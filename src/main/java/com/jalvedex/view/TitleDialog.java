/*
 * CustomDialog subclass that exposes its titleText view through getTextView.
 */
package com.jalvedex.view;

import android.content.Context;

public class TitleDialog extends CustomDialog {
	public TitleDialog(Context context) {
		super(context);
	}

	public DynamicTextView getTextView() {
		return titleText;
	}
}
