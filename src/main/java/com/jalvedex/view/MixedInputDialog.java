/*
 * Drives a configurable input dialog with an optional one-line field, a multi-line field and a
 * photo strip, and returns the result to a script callback in a web view. onResult applies a JSON
 * config to every control. show reapplies the stored config each time, so reopening restores the
 * configured texts and drops photos added earlier. Photos arrive through addPhoto after the upload
 * button or hint starts a pick. onClick sends both texts and the photo URL array to the named
 * callback.
 */
package com.jalvedex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PPYWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixedInputDialog extends CustomDialog implements DialogInterface.OnClickListener, JsonResultListener,
		PhotoReceiver {
	EditText singleEditText, multiEditText;
	View separator1, separator2;
	LinearLayout photosLayout;
	LinearLayout photosPreview;
	TextView photoHint;
	ImageButton photoUploadButton;

	private String handlerId;
	PPYWebView webView;
	/**
	 * The last config received; show reapplies it if it is set.
	 */
	private JSONObject config;

	/**
	 * Image limits and format for photo capture, set by onResult: defaults 70, 45 and quality 35,
	 * and JPEG unless format is "png".
	 */
	int quality, maxWidth, maxHeight;

	private String callback;
	boolean usePng;
	int maxPhotos;
	private int previewWidth;
	private int previewHeight;
	/**
	 * URLs of photos added since the config was last applied, sent on click as a JSON array
	 * string.
	 */
	private JSONArray photoUrls = new JSONArray();

	/**
	 * One listener serves both the upload button and the hint text, so either one starts the same
	 * photo pick.
	 */
	private CameraPickClickListener clickHandler = new CameraPickClickListener(this);

	public MixedInputDialog(Context context, String handlerId, PPYWebView webView) {
		super(context);
		this.handlerId = handlerId;
		this.webView = webView;

		setView(getLayoutInflater().inflate(ResourceHelper.getLayoutId("mixed_input_view"), contentContainer, false));

		singleEditText = (EditText) findView("singleedittext");
		separator1 = findView("separator1");
		multiEditText = (EditText) findView("edittext");
		separator2 = findView("separator2");

		photosLayout = (LinearLayout) findView("photos_layout");
		photosPreview = (LinearLayout) findView("photos_preview");
		photoUploadButton = (ImageButton) findView("photo_upload");
		photoHint = (TextView) findView("photo_hint");

		photoUploadButton.setOnClickListener(clickHandler);
		photoHint.setOnClickListener(clickHandler);
	}

	@Override
	public void onPhotoFailed() {
		DensityUtils.showToast(PapayaApp.getStringByName("photo_can"), Toast.LENGTH_LONG);
	}

	@Override
	public void addPhoto(String photoUrl) {
		// The URL is stored before the check below, so the count includes this photo; with
		// max_photos 2 the button hides after the second add.
		photoUrls.put(photoUrl);
		LazyImageView preview = new LazyImageView(getContext());
		preview.setImageUrl(photoUrl);
		preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(previewWidth),
				DensityUtils.dpToPx(previewHeight));
		lp.leftMargin = DensityUtils.dpToPx(5);
		photosPreview.addView(preview, lp);
		photoHint.setVisibility(View.GONE);
		if (photoUrls.length() >= maxPhotos) {
			photoUploadButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResult(JSONObject result) {
		config = result;
		setTitle(config.optString("title", AppConstants.appLabel.toString()));
		int maxLength = config.optInt("single_max_length", 0);
		// single_max_length defaults to 0, which hides the one-line field; a negative value
		// removes the length limit but keeps the field visible.
		if (maxLength > 0)
			singleEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		else {
			singleEditText.setFilters(new InputFilter[0]);
			singleEditText.setVisibility(maxLength == 0 ? View.GONE : View.VISIBLE);
		}
		singleEditText.setInputType(config.optInt("single_input_type", InputType.TYPE_CLASS_TEXT));
		singleEditText.setHint(config.optString("single_hint"));
		// Color.parseColor throws on a malformed string, which stops the rest of the config from
		// being applied.
		singleEditText.setTextColor(Color.parseColor(config.optString("single_text_color", "#000000")));
		singleEditText.setTextSize(config.optInt("single_text_size", 16));
		String singleText = config.optString("single_text", "");
		singleEditText.setText(singleText);
		// Clamps the cursor to the text length: text "abc" with single_cursor 10 gives position 3,
		// the end.
		int cursor = Math.min(config.optInt("single_cursor", singleText.length()), singleText.length());
		singleEditText.setSelection(cursor);

		// max_length defaults to -1, which leaves the multi-line field unlimited and visible.
		maxLength = config.optInt("max_length", -1);
		if (maxLength > 0)
			multiEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		else {
			multiEditText.setFilters(new InputFilter[0]);
			multiEditText.setVisibility(maxLength == 0 ? View.GONE : View.VISIBLE);
		}
		multiEditText.setInputType(config.optInt("input_type", InputType.TYPE_CLASS_TEXT));
		multiEditText.setHint(config.optString("hint"));
		multiEditText.setTextColor(Color.parseColor(config.optString("text_color", "#929292")));
		multiEditText.setTextSize(config.optInt("text_size", 14));
		int minLines = config.optInt("min_lines", 1);
		// This min_lines check (default 1) replaces whatever visibility the max_length branch
		// above set.
		multiEditText.setVisibility(minLines > 0 ? View.VISIBLE : View.GONE);
		multiEditText.setMinLines(minLines);
		// max_lines defaults to min_lines, and a value of 1 or less makes the field single-line.
		int maxLines = config.optInt("max_lines", minLines);
		multiEditText.setSingleLine(maxLines <= 1);
		multiEditText.setMaxLines(maxLines);
		String text = config.optString("text", "");
		multiEditText.setText(text);
		cursor = Math.min(config.optInt("cursor", text.length()), text.length());
		multiEditText.setSelection(cursor);

		// max_photos defaults to 0, which hides the whole photo area.
		maxPhotos = config.optInt("max_photos");
		photosLayout.setVisibility(maxPhotos > 0 ? View.VISIBLE : View.GONE);
		photoHint.setText(config.optString("photo_hint", PapayaApp.getStringByName("photo_input_hint")));
		// The hint and upload button are made visible again because the photo list is cleared at
		// the end of this method.
		photoHint.setVisibility(View.VISIBLE);
		photoUploadButton.setVisibility(View.VISIBLE);

		maxWidth = config.optInt("max_width", 70);
		maxHeight = config.optInt("max_height", 45);
		usePng = "png".equals(config.optString("format"));
		quality = config.optInt("quality", 35);
		previewWidth = config.optInt("preview_width", 70);
		previewHeight = config.optInt("preview_height", 45);
		setPositiveButton(config.optString("positive_button", PapayaApp.getStringByName("default_post_label")), this);
		setNegativeButton(config.optString("negative_button", PapayaApp.getStringByName("default_cancel_label")), this);
		setNeutralButton(config.optString("neutral_button"), this);

		// Separators follow the final visibilities. With only the one-line and multi-line fields
		// shown, just separator1 appears; with only multi-line and photos, just separator2.
		separator1.setVisibility(View.GONE);
		separator2.setVisibility(View.GONE);
		if (singleEditText.getVisibility() == View.VISIBLE
				&& (multiEditText.getVisibility() == View.VISIBLE || photosLayout.getVisibility() == View.VISIBLE)) {
			separator1.setVisibility(View.VISIBLE);
		}
		if (photosLayout.getVisibility() == View.VISIBLE
				&& (singleEditText.getVisibility() == View.VISIBLE || multiEditText.getVisibility() == View.VISIBLE)) {
			separator2.setVisibility(View.VISIBLE);
		}

		callback = config.optString("callback");
		photoUrls = new JSONArray();
		photosPreview.removeAllViews();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int buttonCode = Codec.buttonCode(which);
		// The call has the form callback('handlerId', code, 'single', 'multi', 'urls'), with each
		// text run through Codec.escape. Without a web view or callback name, only a debug line is
		// logged.
		if (webView != null && !StringUtils.isEmpty(callback))
			webView.evaluateFormat("%s('%s', %d, '%s', '%s', '%s')", callback, handlerId, buttonCode,
					Codec.escape(singleEditText.getText()), Codec.escape(multiEditText.getText()),
					Codec.escape(photoUrls.toString()));
		else
			Logger.debug("empty callback : webView %s, callback %s", webView, callback);
	}

	@Override
	public void show() {
		// Reapplying the config before the base show resets the fields on every open; with no
		// config yet, the layout stays as inflated.
		if (config != null)
			onResult(config);
		super.show();
	}

}
