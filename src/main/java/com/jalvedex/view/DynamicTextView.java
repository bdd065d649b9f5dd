package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that can step through several texts on a timer. A plain setText stops the
 * stepping.
 */
public class DynamicTextView extends TextView {
	CharSequence[] texts;
	int index;
	/**
	 * True while the ticker sets the text, so that setText knows not to stop it.
	 */
	boolean ticking;
	private DynamicTextTicker ticker;

	public DynamicTextView(Context context) {
		super(context);
	}

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setTickerText(CharSequence text) {
		ticking = true;
		setText(text);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextView's setText(CharSequence) comes through this overload, so plain setText calls
		// stop the stepping too.
		if (!ticking && ticker != null) {
			ticker.cancel();
			texts = null;
		}
		super.setText(text, type);
	}

	/**
	 * Shows the first text now and each next one a period later.
	 */
	public void setTimedText(long periodMs, CharSequence... texts) {
		// setText runs before the new texts are stored, so the cancel clears the previous
		// sequence, not this one. An empty texts array throws.
		setText(texts[0]);
		this.texts = texts;
		index = 0;
		if (ticker == null)
			ticker = new DynamicTextTicker(this);
		ticker.start(periodMs);
	}
}
