package com.jalvedex.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A title dialog with a spinner in its content area.
 */
public class OverlayProgressDialog extends TitleDialog {
	public OverlayProgressDialog(Context context) {
		super(context);
		// The spinner is the only view set here.
		setView(new ProgressBar(context));
	}
}
