package com.jalvedex.checkin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;

/**
 * A dialog added straight to the WindowManager as a system alert, so it needs no Activity. Buttons
 * -1, -2 and -3 (positive, negative, neutral) report to their CheckinCallback; a button without a
 * callback just dismisses, and a button without text is hidden.
 */
public class CheckinDialog2 extends FrameLayout implements View.OnClickListener {
	TextView titleView;
	Button positiveButton;
	Button negativeButton;
	Button neutralButton;
	WindowManager windowManager;
	int windowGravity = Gravity.CENTER;
	float windowAlpha = 1.0F;
	private ImageView iconView;
	private TextView messageView;
	private FrameLayout customPanel;
	private ListView listView;
	private CheckinCallback[] callbacks = new CheckinCallback[3];
	private boolean cancelable = true;

	public CheckinDialog2(Context context) {
		super(context);
		ResourceHelper.init(context);
		LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("checkin_dialog"), this);
		titleView = (TextView) findViewById(ResourceHelper.getViewId("dialog_title"));
		iconView = (ImageView) findViewById(ResourceHelper.getViewId("dialog_icon"));
		messageView = (TextView) findViewById(ResourceHelper.getViewId("dialog_message"));
		customPanel = (FrameLayout) findViewById(ResourceHelper.getViewId("dialog_custom"));
		listView = (ListView) findViewById(ResourceHelper.getViewId("dialog_list"));
		positiveButton = (Button) findViewById(ResourceHelper.getViewId("dialog_button_positive"));
		negativeButton = (Button) findViewById(ResourceHelper.getViewId("dialog_button_negative"));
		neutralButton = (Button) findViewById(ResourceHelper.getViewId("dialog_button_neutral"));
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
	}

	public void setTitle(int id) {
		setTitle(getContext().getText(id));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(int id) {
		setMessage(getContext().getText(id));
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		messageView.setVisibility(StringUtils.isEmpty(message) ? GONE : VISIBLE);
	}

	public void setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		iconView.setVisibility(icon == null ? GONE : VISIBLE);
	}

	public void setIconResource(int id) {
		setIcon(getResources().getDrawable(id));
	}

	public void setCustomView(View view) {
		customPanel.removeAllViews();
		if (view != null) {
			customPanel.addView(view);
		}
	}

	public void setButton(int which, CharSequence text, CheckinCallback callback) {
		Button button = which == -1 ? positiveButton : which == -2 ? negativeButton : neutralButton;
		callbacks[-which - 1] = callback;
		button.setText(text);
		button.setVisibility(StringUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setPositiveButton(CharSequence text, CheckinCallback callback) {
		setButton(-1, text, callback);
	}

	public void setPositiveButton(CharSequence text, Drawable background, CheckinCallback callback) {
		positiveButton.setBackgroundDrawable(background);
		setButton(-1, text, callback);
	}

	public void setNegativeButton(CharSequence text, CheckinCallback callback) {
		setButton(-2, text, callback);
	}

	public void setNegativeButton(CharSequence text, Drawable background, CheckinCallback callback) {
		negativeButton.setBackgroundDrawable(background);
		setButton(-2, text, callback);
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setListAdapter(ListAdapter adapter, CheckinCallback callback,
			AdapterView.OnItemSelectedListener selectedListener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DialogItemClickListener(this, callback));
		listView.setOnItemSelectedListener(selectedListener);
		listView.setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int which = view == positiveButton ? -1 : view == negativeButton ? -2 : -3;
		if (callbacks[-which - 1] != null) {
			callbacks[-which - 1].onAction(this, which);
		} else {
			dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (cancelable && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Hook run at the start of show().
	 */
	protected void prepareShow() {
		setVisibility(INVISIBLE);
	}

	/**
	 * The visibility the dialog takes once attached.
	 */
	protected int getTargetVisibility() {
		return VISIBLE;
	}

	WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = windowGravity;
		params.windowAnimations = android.R.style.Animation_Dialog;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.4F;
		params.alpha = windowAlpha;
		return params;
	}

	public void show() {
		if (!DensityUtils.isMainThread()) {
			DensityUtils.runOnUiThread(new Runnable() {
				public void run() {
					show();
				}
			});
			return;
		}
		prepareShow();
		if (windowManager == null) {
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		if (getParent() != null) {
			windowManager.removeView(this);
		}
		WindowManager.LayoutParams params = createLayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		windowManager.addView(this, params);
	}

	public void dismiss() {
		if (getParent() != null) {
			windowManager.removeView(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new DialogLayoutUpdater(this));
	}
}
