/*
 * Periodic task that moves a DynamicTextView to its next text on each tick. It leaves the text
 * unchanged once the index passes the last entry.
 */
package com.jalvedex.view;

import com.jalvedex.utils.PeriodicTask;

class DynamicTextTicker extends PeriodicTask {
	final DynamicTextView textView;

	DynamicTextTicker(DynamicTextView tv) {
		this.textView = tv;
	}

	@Override
	protected void onTick() {
		if (textView.texts != null) {
			textView.index++;
			if (textView.index < textView.texts.length) {
				textView.setTickerText(textView.texts[textView.index]);
				textView.ticking = false;
			}
		}
	}
}
