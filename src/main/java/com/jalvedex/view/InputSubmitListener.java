/*
 * Submit handler that dismisses the input view, then sends a script call built as action('lcid')
 * from the view's options; for example, an action of save and an lcid of 7 give save('7').
 */
package com.jalvedex.view;

import android.view.View;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;

class InputSubmitListener implements View.OnClickListener {
	final WebMultipleInputView inputView;

	InputSubmitListener(WebMultipleInputView owner) {
		this.inputView = owner;
	}

	public void onClick(View v) {
		inputView.dismiss();
		inputView.scriptListener
				.sendScript(StringUtils.format("%s('%s')", Codec.getString(inputView.options, "action"), Codec.getString(inputView.options, "lcid")));
	}
}
