package com.jalvedex.view;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Codec;
import com.jalvedex.web.PapayaWebContentProvider;
import com.jalvedex.web.WebActivity;
import com.jalvedex.web.WebScriptBase;
import com.jalvedex.web.WebViewController;

import org.json.JSONObject;

/**
 * Multi-line text input for a page. The options {action, lcid, text} come from the page; on submit
 * the text is stored in the local cache under lcid and the page's action is called with lcid.
 */
public class WebMultipleInputView extends LinearLayout {
	WebViewController scriptListener;
	JSONObject options;
	private EditText editText;
	private Dialog dialog;

	public WebMultipleInputView(WebActivity activity, WebScriptBase script) {
		super(activity);
		setOrientation(VERTICAL);
		// The controller is taken once, when the view is built.
		scriptListener = script.getController();
		editText = new EditText(activity);
		editText.setMinLines(3);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button submit = new Button(activity);
		submit.setText(PapayaApp.getString(ResourceHelper.getStringId("default_post_label")));
		submit.setOnClickListener(new InputSubmitListener(this));
		addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Takes the page's options as a JSON string.
	 */
	public void setViewId(String json) {
		// Despite the name, the argument is the JSON options string; "text" fills the box.
		options = Codec.parseJson(json);
		editText.setText(Codec.getString(options, "text"));
	}

	public Dialog createDialog() {
		// Each call makes a new Dialog; dismiss closes the latest, so call this before dismiss.
		dialog = new Dialog(getContext());
		dialog.setContentView(this);
		return dialog;
	}

	void dismiss() {
		// The text is saved under lcid before the dialog closes, so the page can read it from the
		// cache once its action runs.
		PapayaWebContentProvider.saveValue(Codec.getString(options, "lcid"), editText.getText().toString());
		dialog.dismiss();
	}
}
