/*
 * Shows the check-in pop-up as a view added straight to the WindowManager as a system-alert window
 * instead of as a framework dialog. The constructor picks a mode: 0 builds a login-required prompt
 * with inline seed icons and register/give-up buttons, 1 a progress state with a loader, and 2 a
 * banner whose buttons depend on the stored disable-temp setting. showResult later swaps in the
 * result page or a failure message. show attaches the view, dismiss removes it through the message
 * queue, and onAttachedToWindow logs analytics by mode and result. saveCheckinState keeps the
 * pop-up flags in both the content provider and shared preferences.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.DynamicTextView;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.PapayaWebContentProvider;
import com.jalvedex.web.WebViewController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class CheckinDialog extends CheckinDialog2 {
	/**
	 * Created only for modes 1 and 2, as a CheckinCallbackHandler bound to this dialog.
	 */
	BannerListener callback;
	/**
	 * The progress view exists only for modes 1 and 2 and is null otherwise, so
	 * CheckinCallbackHandler checks it before hiding it.
	 */
	CheckInProgressView loader;
	/**
	 * Set through setTargetUrl and handed to CheckinWebActivity by the register button; it stays
	 * null until then.
	 */
	String activeTabUrl;
	String loginName;
	/**
	 * Holds mode 2's disable-temp setting as a string; "0" selects the once-only buttons and the
	 * No1 analytics label.
	 */
	private String disableTempSetting;
	/**
	 * Set by showResult; when it is non-null, attach-time analytics report its score instead of
	 * mode events.
	 */
	CheckinResult checkinResult;
	/**
	 * Stays -1 when the constructor gets a mode other than 0, 1 or 2, in which case no content is
	 * set up.
	 */
	private int mode;
	Context context;

	public CheckinDialog(Context context, int dialogMode) {
		this(context, dialogMode, null);
	}

	public CheckinDialog(Context context, int dialogMode, String loginName) {
		super(context);
		this.activeTabUrl = null;
		this.loginName = null;
		this.checkinResult = null;
		this.mode = -1;
		this.disableTempSetting = null;
		DensityUtils.init();
		this.context = context;
		if ((dialogMode == 0) || (dialogMode == 1) || (dialogMode == 2)) {
			this.mode = dialogMode;
		}
		this.context = context;
		if ((dialogMode == 1) || (dialogMode == 2)) {
			this.loader = new CheckInProgressView(context);
			this.callback = new CheckinCallbackHandler(this, context);
			if (this.mode == 2) {
				try {
					// The provider value wins; the settings preferences are read only when it is
					// missing or empty, with "0" as the default.
					this.disableTempSetting = PapayaWebContentProvider
							.loadValue("GLOBAL_SETTING_DISABLE_TEMP");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtils.isEmpty(this.disableTempSetting)) {
					this.disableTempSetting = getContext()
							.getApplicationContext()
							.getSharedPreferences("settings", 0)
							.getString("GLOBAL_SETTING_DISABLE_TEMP", "0");
				}
				initButtons(this.disableTempSetting);
			} else if (this.mode == 1) {
				// Mode 1 only gets a 200dp minimum height here.
				setMinimumHeight(DensityUtils.dpToPx(200));
			}
		} else if (this.mode == 0) {
			setTitle(ResourceHelper.getStringId("checkin_needlogin"));
			String prompt;
			// With a login name the prompt is formatted with it; otherwise a prompt without a name
			// is used.
			if (loginName != null) {
				this.loginName = loginName;
				prompt = getResources().getString(
						ResourceHelper.getStringId("checkin_needlogin_prompt"));
				prompt = StringUtils.format(prompt,
						new Object[] { loginName });
			} else {
				prompt = getResources()
						.getString(
								ResourceHelper
										.getStringId("checkin_needlogin_propmt"));
			}
			String aboutInfo = getResources().getString(
					ResourceHelper.getStringId("checkin_about"));
			// [about] is replaced before any span is set, so every span index refers to the final
			// text.
			String text = prompt.replace("[about]", aboutInfo);
			SpannableString ss = new SpannableString(text);
			int j;
			int i = -1;
			// Each [seed] marker is covered by an image span, and each search starts past the
			// previous match; for "a[seed]b[seed]" the spans cover 1 to 7 and 8 to 14.
			while (text.substring(i + 1).contains("[seed]")) {
				i++;
				i = text.indexOf("[seed]", i);
				j = i + "[seed]".length();
				ss.setSpan(
						new ImageSpan(getContext(), ResourceHelper
								.getDrawableId("checkin_seed")), i, j, 1);
			}
			i = -1;
			// Each occurrence of the about text gets a link span, and each search starts just past
			// the previous match.
			while (text.substring(i + 1).contains(aboutInfo)) {
				i = text.indexOf(aboutInfo, i + 1);
				j = i + aboutInfo.length();
				ss.setSpan(new URLSpan("test") {
					@Override
					public void onClick(View widget) {
						Toast.makeText(CheckinDialog.this.getContext(),
								"not implemented yet", Toast.LENGTH_LONG)
								.show();
						super.onClick(widget);
					}
				}, i, j, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			setMessage(ss);
			// The positive button gives up (BackListener) and the negative one opens registration
			// (RegisterListener); the dialog is not cancelable, so the user must pick one.
			setPositiveButton(getContext().getString(
					ResourceHelper.getStringId("checkin_giveupseed")),
					new BackListener(this));
			setNegativeButton(context.getString(ResourceHelper
					.getStringId("checkin_reg")), new RegisterListener(this));
			setCancelable(false);
		}
	}

	/**
	 * Stores the pop-up-closed flag and the disable-temp level, plus the current GMT date when
	 * saveDate is set. Only popClosed 0 or 1 and disableTemp 0 to 2 are accepted; anything else
	 * returns without writing. The provider and the settings preferences are written in separate
	 * try blocks, so a failure in one still lets the other save; saveCheckinState(1, 2, true)
	 * writes "1", "2" and the date to both.
	 */
	void saveCheckinState(int popClosed, int disableTemp,
			boolean saveDate) {
		if (((popClosed != 1) && (popClosed != 0)) || (disableTemp > 2)
				|| (disableTemp < 0)) {
			return;
		}
		try {
			PapayaWebContentProvider.saveValue(
					"global_cache_checkin2_pop_closed", String.valueOf(popClosed));
			PapayaWebContentProvider.saveValue(
					"GLOBAL_SETTING_DISABLE_TEMP", String.valueOf(disableTemp));
			if (saveDate) {
				PapayaWebContentProvider.saveValue(
						"GLOBAL_SETTING_DISABLE_TEMP_DATE",
						new Date().toGMTString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("failed to save pref to provider!");
		}
		try {
			SharedPreferences.Editor editor = getContext()
					.getApplicationContext().getSharedPreferences("settings",
							Context.MODE_PRIVATE).edit();
			editor.putString("global_cache_checkin2_pop_closed", String.valueOf(popClosed));
			editor.putString("GLOBAL_SETTING_DISABLE_TEMP", String.valueOf(disableTemp));
			if (saveDate) {
				editor.putString("GLOBAL_SETTING_DISABLE_TEMP_DATE",
						new Date().toGMTString());
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("failed to save pref to setting!");
		}
	}

	/**
	 * Installs mode 2's banner layout, then styles the message and gives both buttons weight 1 so
	 * they split the row equally.
	 */
	private void initButtons(String tempSetting) {
		this.setCustomView(this.createLayout(tempSetting));
		DynamicTextView message = (DynamicTextView) this
				.findViewById(ResourceHelper.getViewId("dialog_message"));
		message.setTypeface(Typeface.DEFAULT_BOLD);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DensityUtils.dpToPx(14));
		Button btnPositive = (Button) this.findViewById(ResourceHelper
				.getViewId("dialog_button_positive"));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPositive
				.getLayoutParams();
		params.weight = 1.0F;
		btnPositive.setTextColor(Color.BLACK);
		btnPositive.setLayoutParams(params);
		Button btnNegative = (Button) this.findViewById(ResourceHelper
				.getViewId("dialog_button_negative"));
		params = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
		params.weight = 1.0F;
		btnNegative.setTextColor(Color.BLACK);
		btnNegative.setLayoutParams(params);
		String user = CheckInUtil.getUser();
		// Any value other than "0", null included, offers never-check-in (CloseForeverCallback)
		// and quit (DismissWithResultCallback); "0" offers skip-once (CloseOnceCallback) and quit
		// (DismissCallback).
		if (!String.valueOf(0).equals(tempSetting)) {
			this.setPositiveButton(
					this.getContext().getString(
							ResourceHelper.getStringId("checkin_nevercheckin")),
					this.getResources().getDrawable(
							ResourceHelper.getDrawableId("checkin_btn_grey")),
					new CloseForeverCallback(this, user));
			this.setNegativeButton(this.getContext().getString(ResourceHelper.getStringId("checkin_quit")),
							this.getResources().getDrawable(
									ResourceHelper.getDrawableId("checkin_btn_grey")), 
									new DismissWithResultCallback(this));
		} else {
			this.setPositiveButton(this
					.getContext()
					.getString(ResourceHelper.getStringId("checkin_dontcheckin")),
					this.getResources().getDrawable(
							ResourceHelper.getDrawableId("checkin_btn_grey")),
					new CloseOnceCallback(this, user));
			this.setNegativeButton(this
					.getContext()
					.getString(ResourceHelper.getStringId("checkin_quit")),
					this.getResources().getDrawable(
							ResourceHelper.getDrawableId("checkin_btn_grey")),
					new DismissCallback(this));
		}
	}

	/**
	 * With later set, removal is posted to this view's message queue as a RemoveViewTask;
	 * otherwise the view is removed at once if it is attached, fetching the window manager first
	 * when needed.
	 */
	synchronized void removeFromWindow(boolean later) {
		if (later) {
			this.post(new RemoveViewTask(this));
		} else {
			if (this.windowManager == null) {
				this.windowManager = ((WindowManager) this.context.getSystemService("window"));
			}
			if (this.getParent() != null) {
				this.windowManager.removeView(this);
			}
		}
	}
	
	/**
	 * Builds a relative layout in which a horizontal row pinned to the top splits a weight of 100
	 * into 65 for the description text and 35 for the check-in image. The banner image is centred
	 * below that row, and pageType goes to the image's click listener.
	 */
	private View createLayout(String pageType) {
		RelativeLayout localRelativeLayout = new RelativeLayout(getContext());
		LinearLayout ll = new LinearLayout(this.context);
		ll.setWeightSum(100.0F);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// A fixed id lets the banner image be placed below this row.
		ll.setId("checkin".hashCode());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView view = new ImageView(getContext());
		view.setBackgroundResource(ResourceHelper
				.getDrawableId("checkin_banner_click"));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.BELOW, ll.getId());
		localRelativeLayout.addView(view, layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		localRelativeLayout.addView(ll, layoutParams);
		TextView description = new TextView(getContext());
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setText(getContext().getString(
				ResourceHelper.getStringId("checkin_description")));
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(9));
		description.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 65.0F;
		ll.addView(description, params);
		ImageView checkinImgView = new ImageView(getContext());
		checkinImgView.setImageResource(ResourceHelper
				.getDrawableId("checkin_btn"));
		params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 35.0F;
		ll.addView(checkinImgView, params);
		checkinImgView.setOnTouchListener(new PressHighlightListener(this));
		checkinImgView.setOnClickListener(new CloseClickListener(this,
				pageType));
		return localRelativeLayout;
	}

	/**
	 * Builds a wrap-content window using the inherited gravity and alpha, with the content behind
	 * dimmed to 0.4. It is used for the first add and again after attach on older platforms.
	 */
	private WindowManager.LayoutParams createWindowParams() {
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

	@Override
	protected int getTargetVisibility() {
		return View.VISIBLE;
	}

	/**
	 * Stores the result for the attach-time analytics and the result buttons. Status 1 shows the
	 * HTML result page with return-to-game and find-more buttons; any other status shows the
	 * failure title and message with only a return button. In both cases the dialog becomes
	 * cancelable.
	 */
	public void showResult(CheckinResult result) {
		this.checkinResult = result;
		switch (result.getStatus()) {
		case 1:
			this.setCustomView(createResultView(result));
			CharSequence title = result.getTitle();
			this.setTitle(title);
			this.setNegativeButton(
							this.getContext().getString(ResourceHelper
									.getStringId("checkin_returntogame")),
									new ReturnToGameListener(this));
			this.setPositiveButton(this.getContext().getString(
					ResourceHelper.getStringId("checkin_findmore")), new FindMoreCallback(this));
			this.setCancelable(true);
			break;
		default:
			this.setTitle(ResourceHelper.getStringId("checkin_checkinfailed"));
			this.setMessage(ResourceHelper
					.getStringId("checkin_checkinfail_msg"));
			this.setNegativeButton(this
					.getContext()
					.getString(ResourceHelper.getStringId("checkin_returntogame")),
					new DismissOnlyCallback(this));
			this.setCancelable(true);
			break;
		}

	}

	public void setTargetUrl(String url) {
		this.activeTabUrl = url;
	}

	protected View createResultView(CheckinResult result) {
		ScrollView localScrollView = new ScrollView(this.getContext());
		PPYWebView webView = new PPYWebView(context);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setMinimumHeight(DensityUtils.dpToPx(60));
		webView.setController(new WebViewController(getContext(), ""));
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.setMargins(0, DensityUtils.dpToPx(10), 0,
				DensityUtils.dpToPx(10));
		localScrollView.addView(webView, localLayoutParams);
		try {
			// URLEncoder turns spaces into "+", which loadData's percent-decoding leaves as a
			// literal plus, so they are rewritten as %20; "a b" becomes "a%20b".
			String encoded = URLEncoder.encode(
					result.getHtml(), "utf-8");
			encoded = encoded.replace("+", "%20");
			webView.loadData(encoded, "text/html;charset=UTF-8", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return localScrollView;
	}

	public CheckinResult getResult() {
		return this.checkinResult;
	}

	@Override
	public void show() {
		this.prepareShow();
		this.setVisibility(View.VISIBLE);
		// An already attached view is removed at once before it is added again; addView on an
		// attached view would throw.
		if (this.getParent() != null) {
			this.removeFromWindow(false);
		}
		if (this.getContext() != null) {
			if (this.windowManager == null) {
				this.windowManager = ((WindowManager) this.getContext().getSystemService(
						Context.WINDOW_SERVICE));
			}
			WindowManager.LayoutParams localLayoutParams = this
					.createWindowParams();
			// TYPE_SYSTEM_ALERT lets the pop-up float above other windows; the platform requires
			// the system alert window permission for this type.
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			this.windowManager.addView(this, localLayoutParams);
		}
	}

	@Override
	public synchronized void dismiss() {
			// Removal is posted rather than done inline, so it happens after the current callback
			// returns.
			this.removeFromWindow(true);
	}

	@Override
	protected void onAttachedToWindow() {
		this.setVisibility(getTargetVisibility());
		// Build.VERSION.SDK is a string; below API level 14 the window parameters are applied
		// again after attach.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() < 14) {
			this.windowManager.updateViewLayout(this, this.createWindowParams());
		}
		// A stored result logs a display event labelled score or noscore. Without one, mode 2 logs
		// No2 when disable-temp isn't "0" and No1 when it is, mode 0 logs a not-logged-in banner
		// show plus a register-window display, and mode 1 logs nothing.
		if (this.checkinResult != null) {
			Logger.info("checkin score:%s",
					Integer.valueOf(this.checkinResult.getScore()));
			CheckinEventStore.getInstance().logLoginUserBannerShow(
					this.checkinResult.getGamePackage());
			AnalyticsTracker.trackEvent(
					"client_checkin2_popupwindow",
					"display",
					this.checkinResult.getScore() > 0 ? "score" : "noscore",
					this.checkinResult.getScore());
		} else {
			if (this.mode == 2) {
				AnalyticsTracker.trackEvent("client_checkin2_closewindow",
						"display", !String.valueOf(0).equals(this.disableTempSetting) ? "No2" : "No1", 1);
			} else if (this.mode == 0) {
				CheckinEventStore.getInstance().logUnloginUserBannerShow(
						CheckInUtil.getUser());
				AnalyticsTracker.trackEvent("client_checkin2_regwindow", "display", "", 1);
			}
		}
	}

}
