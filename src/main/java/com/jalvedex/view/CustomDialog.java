package com.jalvedex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ResourceHelper;

/**
 * The SDK's own alert dialog: a title (the app's label unless set), a message, a custom view and up
 * to three buttons. Parts that are never set stay hidden. A button click calls its listener with this dialog and the
 * button's which value (-1 positive, -2 negative, -3 neutral), then dismisses.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	protected DynamicTextView titleText;
	protected ViewGroup contentContainer;
	private TextView messageText;
	/**
	 * Slot order is positive, negative, neutral, so that index = -1 - which. For example,
	 * BUTTON_NEGATIVE (-2) maps to slot 1.
	 */
	private Button[] buttons = new Button[3];
	private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

	public CustomDialog(Context context) {
		super(context, ResourceHelper.getStyleId("DialogTheme"));
		// Must come before any setContentView call, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls super because setContentView(View) is overridden here to fill only the content
		// area.
		super.setContentView(ResourceHelper.getLayoutId("custom_dialog"));
		titleText = (DynamicTextView) findView("dialog_title");
		messageText = (TextView) findView("dialog_message");
		contentContainer = (ViewGroup) findView("dialog_content");
		buttons[0] = (Button) findView("dialog_button_positive");
		buttons[1] = (Button) findView("dialog_button_negative");
		buttons[2] = (Button) findView("dialog_button_neutral");
		for (Button button : buttons)
			button.setOnClickListener(this);
		// The title is shown with the app's label from the start, so the Builder leaves it in
		// place when no title is given.
		setTitle(AppConstants.appLabel);
	}

	public View findView(String idName) {
		return findViewById(ResourceHelper.getViewId(idName));
	}

	@Override
	public void setTitle(CharSequence title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setIcon(int resId) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setMessage(CharSequence message) {
		messageText.setText(message);
		messageText.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the view in the content area, replacing an earlier one; title and buttons stay.
	 */
	public void setView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
		contentContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void setContentView(View view) {
		setView(view);
	}

	/**
	 * An empty text hides the button.
	 */
	public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
		// which must be -1, -2 or -3. Any other value, such as 0, indexes outside the arrays and
		// throws.
		Button button = buttons[-1 - which];
		button.setText(text);
		button.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		// The listener is stored even when the button is hidden.
		listeners[-1 - which] = listener;
	}

	public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < 3; i++) {
			// -1 - i turns the slot back into the DialogInterface constant; slot 2 gives -3.
			if (buttons[i] == v && listeners[i] != null)
				listeners[i].onClick(this, -1 - i);
		}
		// The dialog always dismisses after the listener runs, even without a listener, so a
		// listener cannot keep it open.
		dismiss();
	}

	/**
	 * Collects the parts of a CustomDialog; show() builds and shows it.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, itemsListener;
		private CharSequence[] items;
		/**
		 * Dialogs from the Builder can be cancelled unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int resId) {
			// getText keeps any styling in the resource text.
			return setTitle(context.getText(resId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(context.getText(resId));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(resId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(resId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog show() {
			CustomDialog dialog = new CustomDialog(context);
			// A null title keeps the app label set by the constructor.
			if (title != null)
				dialog.setTitle(title);
			if (message != null)
				dialog.setMessage(message);
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.select_dialog_item, items));
				list.setOnItemClickListener(new DialogItemClickListener(dialog, itemsListener));
				// The list replaces anything already in the content area.
				dialog.setView(list);
			}
			// Called even with null text, which hides the button through setButton's empty check.
			dialog.setPositiveButton(positiveText, positiveListener);
			dialog.setNegativeButton(negativeText, negativeListener);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}
	}
}
