package com.jalvedex.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvedex.AppBridge;
import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.analytics.AnalyticsLifecycle;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ChatManager;
import com.jalvedex.base.ConnectionListener;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.chat.BaseContactManager;
import com.jalvedex.location.LocationCallback;
import com.jalvedex.location.LocationTracker;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.storage.Database;
import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.ChangeEvent;
import com.jalvedex.utils.ChangeListener;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.CountryCodeActivity;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Resettable;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.AdWrapperView;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.view.MaskLoadingView;
import com.jalvedex.view.WebViewDialog;
import com.melronia.ggnes.IoUtils;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

public class WebViewController extends WebViewBase implements ConnectionListener, LocationCallback,
		ChangeListener, Resettable, MediaResultListener, WebViewListener, WebHost {
	protected Context appContext;
	protected RelativeLayout rootLayout;
	protected MaskLoadingView loadingView;
	protected FrameLayout contentLayout;
	protected PhotoSaver photoSaver;
	protected PicasaUploader picasaUploader;
	protected String pageTitle;
	protected String homeUrlText;
	protected URL homeUrl;
	/**
	 * Page stack of HistoryEntry objects; the last element is the current page that getCurrentView
	 * returns.
	 */
	protected LinkedList history = new LinkedList();
	/**
	 * Transition code set from the slide actions: 0 none, 1 right, 2 left, 3 bottom, 4 top, 5 new
	 * page, 6 back, 7 refresh. pushPage keeps the previous page only for 5 and 6.
	 */
	protected int slideMode = 0;
	/**
	 * Picks the failure dialog in showLoadFailedDialog: true gives an uncancelable dialog with
	 * retry and close, false a dialog with close only.
	 */
	protected boolean loadFailed = false;
	/**
	 * Copied into each attached web view's cache setting; when false, loadHomeOrStart may open
	 * home without a login.
	 */
	protected boolean homeEnabled = true;
	protected int counter = 0;
	protected boolean initialized = false;
	ViewRegistry sessionManager;
	/**
	 * In-memory databases by name, created on demand by getOrCreateSession and closed in release.
	 */
	private HashMap sessionCache = new HashMap();
	AdWrapperView adView = null;
	int refreshMode = 0;
	WebViewDialog webDialog;
	private PPYMapActivity mapActivity;
	/**
	 * Set by authenticate and cleared once the connection is established.
	 */
	private boolean authenticating;
	/**
	 * Pending takePhoto state; onPhotoTaken reads and clears the URL so each camera result is
	 * handled once.
	 */
	private String photoPostUrl;
	private File photoPostFile;
	private int photoPostQuality;

	/**
	 * Releases up to count releasable web views, oldest first, and returns how many were freed; a
	 * negative count means all. The entries stay in history, so a later load can rebuild their
	 * views. With isBack the top entry is skipped and keeps its view. Example: 4 entries, count 2,
	 * isBack true scans indexes 0 to 2 and stops as soon as 2 are freed.
	 */
	public int forceFreeWebViews(int count, boolean isBack) {
		int size = history.size();
		if (count < 0)
			count = size;
		int freed = 0;
		for (int i = 0; i < (isBack ? size - 1 : size); ++i) {
			HistoryEntry entry = (HistoryEntry) history.get(i);
			PPYWebView webView = entry.getWebView();
			if (webView != null && webView.isReleasable()) {
				entry.release();
				++freed;
			}
			if (freed >= count)
				break;
		}
		if (freed > 0) {
			if (Logger.debugEnabled) {
				Logger.debug("%s, forceFreeWebViews %d", homeUrlText, freed);
			}
		}
		return freed;
	}

	public WebViewController(Context context, String homeUrl) {
		this.init(context, homeUrl);
	}

	/**
	 * Leaves all views and the history unused until init is called.
	 */
	public WebViewController() {
	}

	public void setCurrentViewMode(int viewMode) {
		final PPYWebView pv = getCurrentView();
		if (pv != null) {
			pv.changeOrientation(viewMode);
		}
	}

	/**
	 * Overridden by WebViewMapController; a plain controller has no map.
	 */
	public void centerMap(int latitudeE6, int longitudeE6) {
		// do nothing
	}

	public void showMap(int latitudeE6, int longitudeE6, int width, int height) {
		// do nothing
	}

	/**
	 * Mode 1 drops entries from the front until one remains or wv is reached, so wv becomes the
	 * oldest page. Mode 2 keeps the first entry and removes all between it and wv. Any other mode
	 * is logged and only the title is refreshed.
	 */
	public void clearHistory(int mode, PPYWebView wv) {
		if (mode == 1) {
			while (history.size() > 1) {
				final HistoryEntry entry = (HistoryEntry) history.getFirst();
				if (wv != null && wv == entry.getWebView())
					break;
				entry.release();
				history.removeFirst();
			}
		} else if (mode == 2) {
			int index = indexOfView(wv);
			if (index > 1) {
				for (int i = 1; i < index; ++i) {
					// Index 1 is taken each time because every removal shifts the rest down: with
					// wv at index 4, three removals at index 1 leave wv at index 1.
					final HistoryEntry entry = (HistoryEntry) history.get(1);
					entry.release();
					history.remove(1);
				}
			}
		} else {
			Logger.error("Unknown mode for clear history %d", mode);
		}
		this.updateTitle(wv);
	}

	/**
	 * rootLayout must exist before initViews, which adds the content and loading views to it.
	 */
	public void init(Context context, String homeUrl) {
		this.appContext = context;

		if (appContext instanceof Activity) {
			setOwnerActivity((Activity) appContext);
		}

		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);

		homeUrlText = homeUrl;

		// Parsed once; pushPage compares it with each URL pushed onto an empty history.
		this.homeUrl = Codec.toUrl(homeUrlText);

		initViews();

		this.sessionManager = new ViewRegistry();

		// Each registration here is undone in release.
		WebManager.getInstance().addController(this);
		PapayaApp.socialService.addConnectionListener(this);
		ChatManager.selfCard.addListener(this);
	}

	@Override
	public void onLocationUpdate(Location location) {
		final PPYWebView web = this.getCurrentView();
		if (web != null) {
			final String script = StringUtils.format("client_updatePosition('%s','%s')",
					location.getLatitude(), location.getLongitude());
			web.callIfDefined("client_updatePosition", script);
		}
	}

	@Override
	public void onViewReady(PPYWebView webView) {
		this.updateTitle(webView);
	}

	@Override
	public void onReceivedError(PPYWebView webView, int errorCode, String description,
			String failingUrl) {
		hideLoading();
		// The failing URL is kept as the page title; the dialog is posted to the UI thread because
		// this callback may arrive elsewhere.
		this.pageTitle = failingUrl;
		this.postLoadFailedDialog();
	}

	@Override
	public void onPageStarted(PPYWebView webView, String url, Bitmap favicon) {
		this.showDefaultLoading();
		// Clears the script's session state so the new page does not see the previous page's
		// state.
		webView.getWebScript().clearSessionState();
	}

	/**
	 * Dispatches one papaya action from a link. Null action and href become empty strings so the
	 * comparisons below cannot throw. Actions not matched here go to the WebManager and are only
	 * logged if it declines them.
	 */
	protected void handlePapayaUri(PPYWebView webView, String action, String title, String href,
			URL currentUrl) {
		action = (action == null) ? "" : action;
		href = (href == null) ? "" : href;
		if (action.startsWith("slide")) {
			// slideMode changes only for slideback or when an href is given; otherwise the
			// previous slideMode is reused. sliderefresh and slideno match by prefix, the others
			// exactly.
			if ("slideback".equals(action) || !StringUtils.isEmpty(href)) {
				this.slideMode = 0;
				if (action.equals("slidetoright"))
					this.slideMode = 1;
				else if (action.equals("slidetoleft"))
					this.slideMode = 2;
				else if (action.equals("slidetotop"))
					this.slideMode = 4;
				else if (action.equals("slidetobottom"))
					this.slideMode = 3;
				else if (action.equals("slidenewpage"))
					this.slideMode = 5;
				else if (action.equals("slideback"))
					this.slideMode = 6;
				else if (action.startsWith("sliderefresh"))
					this.slideMode = 7;
				else if (action.startsWith("slideno"))
					this.slideMode = 0;
			}

			// A request from a page that is not on screen opens a new page for modes 0 and 7, and
			// a back request from it is dropped.
			if (webView != null && this.getCurrentView() != null && webView != this.getCurrentView()) {
				if (this.slideMode == 7 || this.slideMode == 0) {
					this.slideMode = 5;
				} else if (this.slideMode == 6) {
					Logger.warn("Skip slide back request: %s, %s", webView, this.getCurrentView());
					return;
				}
			}

			if (this.slideMode != 6) // back
				this.pushPage(Codec.resolveUrl(href, currentUrl), this.slideMode != 7);
			else {
				// Remove last entry, and then add last one
				if (history.size() > 1) {
					((HistoryEntry) history.getLast()).release();
					// The top entry was released before removal; the entry below is loaded again,
					// attached and titled, and a true load result leads to onPageLoaded with
					// success false.
					history.removeLast();
					HistoryEntry entry = (HistoryEntry) history.getLast();
					boolean reloaded = entry.load(this, null, true);
					DensityUtils.attachChild(this.contentLayout, entry.getWebView(),
							true);
					this.updateTitle(entry.getWebView());
					if (reloaded) {
						this.onPageLoaded(this.getCurrentView(), false);
					}
				} else {
					// With only one page there is nothing to go back to, so the request is
					// ignored.
					Logger.warn("incorrect history size %d", history.size());
				}
			}
		} else if ("ajax".equals(action)) {
			Logger.error("ajax is deprecated");
			AppBridge.showToast("ajax is deprecated");
		} else if ("changehp".equals(action)) {
			// Lets the user choose camera or pictures; ChangePhotoListener handles the choice.
			// Nothing is shown without an owner activity.
			final Activity activity = getOwnerActivity();
			if (activity != null) {
				new CustomDialog.Builder(activity)
						.setTitle(
								ResourceHelper.getStringId("web_hp_title"))
						.setItems(
								new CharSequence[] {
										PapayaApp.getString(ResourceHelper
												.getStringId("web_hp_camera")),
										PapayaApp.getString(ResourceHelper
												.getStringId("web_hp_pictures")) },
								new ChangePhotoListener(this))
						.show();
			}
		} else if ("uploadphoto".equals(action)) {
			final Activity activity = getOwnerActivity();
			if (activity != null) {
				new CustomDialog.Builder(activity)
						.setTitle(
								ResourceHelper.getStringId("web_up_photo_title"))
						.setItems(
								new CharSequence[] {
										PapayaApp.getString(ResourceHelper
												.getStringId("web_up_photo_camera")),
										PapayaApp.getString(ResourceHelper
												.getStringId("web_up_photo_pictures")) },
								new UploadPhotoListener(this))
						.show();
			}
		} else if ("savetoalbum".equals(action)) {
			// 1 reports success and -1 failure to the page now; other results send nothing from
			// here. photoSaver has this controller as its callback for onPhotoSaved.
			int result = photoSaver.save(href, webView.getPapayaUrl(), title);
			if (result == 1) {
				// The title is escaped because it is placed inside single quotes in the script.
				webView.runJavascript(StringUtils.format("photosaved(%d, '%s')", 1, escapeJsString(title)));
			} else if (result == -1) {
				webView.runJavascript(StringUtils.format("photosaved(%d, '%s')", 0, escapeJsString(title)));
			}
		} else if ("uploadtopicasa".equals(action)) {
			int result = picasaUploader.upload(href, webView.getPapayaUrl(), title);
			if (result == 1) {
				webView.callIfDefined("picasaupload",
						StringUtils.format("picasaupload(%d, '%s')", 1, escapeJsString(title)));
			} else if (result == -1) {
				webView.callIfDefined("picasaupload",
						StringUtils.format("picasaupload(%d, '%s')", 0, escapeJsString(title)));
			}
		} else if ("createselector".equals(action)) {
			Logger.warn("createselector is deprecated");
			if (webView != null) {
				// title is inserted as a raw script expression, not as a quoted string.
				webView.runJavascript(StringUtils.format("window.Papaya.selectorShow_(%s)", title));
			}
		} else if ("createdatepicker".equals(action)) {
			Logger.warn("createdatepicker is deprecated");
			if (webView != null) {
				webView.runJavascript(StringUtils.format("window.Papaya.datePickerShow_(%s)", title));
			}
		} else if ("showpictures".equals(action)) {
			if (webView != null) {
				webView.runJavascript(StringUtils.format("window.Papaya.picturesShow_(%s)", title));
			}
		} else if ("showalert".equals(action)) {
			if (webView != null) {
				webView.runJavascript(StringUtils
						.format("window.Papaya.alertShow_(%s)", title));
			}
		} else if ("synccontactsimport".equals(action)) {
			BaseContactManager.getInstance().importContacts();
		} else if ("synccontactsexport".equals(action)) {
			BaseContactManager.getInstance().exportContacts();
		} else if ("synccontactsmerge".equals(action)) {
			BaseContactManager.getInstance().mergeContacts();
		} else if ("startchat".equals(action)) {
			// href carries the user id to chat with.
			int userId = StringUtils.toInt(href);
			PapayaApp.getRmsStore().openChat(userId);
		} else if ("showmultiplelineinput".equals(action)) {
			if (webView != null) {
				webView.runJavascript(StringUtils.format(
						"window.Papaya.multipleLineInputShow_(%s)", title));
			}
		} else if ("showaddressbook".equals(action)) {
			Logger.error("social sdk doesn't support addressbook");
		} else if ("switchtab".equals(action)) {
			AppBridge.openPage(getOwnerActivity(), href, title);
		} else if ("showcountry".equals(action)) {
			final Activity activity = getOwnerActivity();
			if (activity != null) {
				// Request code 6; the title travels in the "action" extra.
				activity.startActivityForResult(
						new Intent(activity, CountryCodeActivity.class)
								.putExtra("action", title), 6);
			}
		} else if ("clearcache".equals(action)) {
			CacheManager.refreshCache();
		} else if ("papayalogout".equals(action)) {
			PapayaApp.getRmsStore().logout();
			// LogoutTask runs on the UI thread after the store has logged out.
			DensityUtils.runOnUiThread(new LogoutTask(this));
		} else if ("showchatgroupinvite".equals(action)) {
			Logger.error("showchatgroupinvite is deprecated");
		} else if ("openMarket".equals(action)) {
			DensityUtils.openMarket(getOwnerActivity(), href);
		} else if ("go".equals(action)) {
			AppBridge.openPage(getOwnerActivity(), href, title);
		} else if (!PapayaApp.getWebManager().handleUri(this, webView, action, title,
				href, currentUrl)) {
			Logger.warn("unknown papaya uri %s %s, %s, %s", action, title, href,
					currentUrl);
		}
	}

	/**
	 * Marks the controller active, hides the mask, removes the ad view of the page's controller
	 * and tells the page webloaded and webappeared(true) on success or only webappeared(false)
	 * otherwise. Page analytics are tracked when the page is known, then flushed in every case.
	 */
	protected void onPageLoaded(PPYWebView webView, boolean loadSuccess) {
		this.setActive(true);

		this.hideLoading();

		if (webView != null) {
			final WebViewController controller = webView.getController();
			if (controller != null)
				DensityUtils.removeFromParent(controller.adView);
			if (loadSuccess) {
				webView.callIfDefined("webloaded", "webloaded()");
				webView.callIfDefined("webappeared", "webappeared(true)");
			} else {
				webView.callIfDefined("webappeared", "webappeared(false)");
			}

			if (webView.getCurrentPage() != null) {
				AnalyticsTracker.trackPage(webView.getCurrentPage());
			}
		}

		AnalyticsLifecycle.flush();
	}

	public void openUrl(String href) {
		this.openUrl(href, null);
	}

	/**
	 * An empty href is logged and skipped. Otherwise it is handled as a link with no source view,
	 * so it always reaches handlePapayaUri, as a papaya action or as slideno.
	 */
	public void openUrl(String href, URL currentUrl) {
		if (StringUtils.isEmpty(href)) {
			Logger.info("skip null url in openUrl");
		} else {
			this.shouldOverrideUrl(null, href, currentUrl);
		}
	}

	@Override
	public void onPhotoSaved(URL papayaUrl, URL srcPageUrl, String srcUrl, boolean success) {
		final PPYWebView webView = this.getCurrentView();
		// The page URL is compared by reference, so only the exact URL object of the page that
		// asked matches.
		if (webView != null && srcPageUrl == webView.getPapayaUrl()) {
			webView.runJavascript(StringUtils.format("photosaved(%d, '%s')",
					success ? 1 : 0, escapeJsString(srcUrl)));
		}
	}

	private static String escapeJsString(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A null url does nothing. With an empty history a home entry is put first unless url is home
	 * itself, so a later slideback can return home. Otherwise modes 5 and 6 suspend and keep the
	 * current top, and any other mode releases and replaces it. A true load result leads to
	 * onPageLoaded with success false.
	 */
	protected void pushPage(URL url, boolean doLoad) {
		// Push page
		if (url != null) {
			if (history.isEmpty()) {
				if (homeUrl != null && !Codec.isSameUrl(homeUrl, url)) {
					final HistoryEntry homeEntry = new HistoryEntry(homeUrl, null);
					history.addLast(homeEntry);
				}
			} else {
				if (this.slideMode == 5 || this.slideMode == 6)
					((HistoryEntry) history.getLast()).suspend();
				else {
					((HistoryEntry) history.getLast()).release();
					history.removeLast();
				}
			}
			HistoryEntry entry = new HistoryEntry(url, null);
			boolean reloaded = entry.load(this, url, doLoad);
			history.addLast(entry);
			DensityUtils.attachChild(this.contentLayout,
					entry.getWebView(), true);
			this.updateTitle(entry.getWebView());
			if (reloaded) {
				this.onPageLoaded(this.getCurrentView(), false);
			}
		}
	}

	public void setActive(boolean active) {
		// do nothing
	}

	@Override
	public boolean onChange(ChangeEvent event) {
		this.loadHomeOrStart();
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(PPYWebView view, String url) {
		return this.shouldOverrideUrl(view, url, null);
	}

	/**
	 * Returns true when the web view must not load the URL itself. The base URL comes from the
	 * view, else currentUrl, else AppConstants.webUrl.
	 */
	public boolean shouldOverrideUrl(PPYWebView view, String url, URL currentUrl) {
		String title = null;
		if (Logger.debugEnabled)
			Logger.debug("shouldOverrideUrlLoading %s, %s", view, url);

		URL papayaUrl = view == null ? null : view.getPapayaUrl();
		papayaUrl = papayaUrl == null ? currentUrl : papayaUrl;
		papayaUrl = papayaUrl == null ? AppConstants.webUrl : papayaUrl;

		try {
			final int schemeSep = url.indexOf("://");
			String scheme = null;
			String rest = url;
			// The scheme is split off only when text follows ://; otherwise scheme stays null and
			// the URL is not treated as papaya.
			if (schemeSep != -1 && schemeSep + 3 < url.length()) {
				rest = url.substring(schemeSep + 3);
				scheme = url.substring(0, schemeSep);
			}

			if ("papaya".equals(scheme)) {
				// Split title and href
				String href = null;
				final int questSep = rest.indexOf('?');
				if (questSep != -1 && questSep != rest.length() - 1) {
					href = rest.substring(questSep + 1);
				}

				if (questSep != -1) {
					rest = rest.substring(0, questSep);
				}

				final int titleSep = rest.indexOf('~');
				if (titleSep != -1 && titleSep != rest.length() - 1) {
					title = rest.substring(titleSep + 1);
				}

				String action = titleSep != -1 ? rest.substring(0, titleSep) : rest;

				try // process all exceptions internally
				{
					// Handle papaya URI
					handlePapayaUri(view, action, title, href, papayaUrl);
				} catch (Exception e) {
					// Failures are logged and the URI still counts as handled.
					Logger.error(e, "failed to handle papaya url %s", href);
				}
				return true;
			}
			// Other URLs from code or from pages not loaded from a string replace the current page
			// through slideno.
			if (view == null || !view.isLoadFromString()) {
				handlePapayaUri(view, "slideno", null, url, papayaUrl);
				return true;
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in shouldOverrideUrlLoading");
			// Returning true after an error keeps the web view from navigating.
			return true;
		}
		// content loaded from a string is left to the web view
		return view == null || !view.isLoadFromString();
	}

	@Override
	public void reset() {
		// do nothing
	}

	public Object addOverlay(int latE6, int lonE6, String url, int level) {
		return null;
	}

	/**
	 * Uses the top entry's title, not the passed view's; an empty title shows the app label.
	 */
	public void updateTitle(PPYWebView webView) {
		Activity activity = this.getOwnerActivity();
		if (activity != null && !history.isEmpty()) {
			CharSequence title = ((HistoryEntry) history.getLast()).getTitle();
			activity.setTitle(StringUtils.isEmpty(title) ? AppConstants.appLabel
					: title);
		}
	}

	@Override
	public void onPageLoading(PPYWebView webView, String url) {
		// Closed views are skipped. Only the current view is made visible, and the page counts as
		// loaded here.
		if (!webView.isClosed()) {
			if (webView == this.getCurrentView()) {
				webView.setVisibility(View.VISIBLE);
			}

			webView.updateTitle();

			// run page loading
			webView.callIfDefined("webloading", "webloading()");

			this.onPageLoaded(webView, true);

			// After the first load, later links from this page go through the controller's own
			// navigation.
			webView.setLoadFromString(false);
			this.updateTitle(webView);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// //
	// Loading Stuff //
	// ////////////////////////////////////////////////////////////////////////////////
	protected void showLoading(String text) {
		try {
			if (text != null)
				loadingView.getContent().getTextView().setText(text);
			loadingView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.warn("show loading e:%s", e.toString());
		}
	}

	// ////////////////////////////////////////////////
	// general communication with MediaResultListener
	@Override
	public void onPicasaUploaded(URL papayaUrl, URL srcPageUrl, String picasaUrl, boolean success) {
		final PPYWebView webView = this.getCurrentView();
		// Same reference check as onPhotoSaved.
		if (webView != null && srcPageUrl == webView.getPapayaUrl()) {
			webView.runJavascript(StringUtils.format("picasaupload(%d, '%s')",
					success ? 1 : 0, escapeJsString(picasaUrl)));
		}
	}

	// ////////////////////////////////////////////////
	public void setHomeEnabled(boolean enabled) {
		this.homeEnabled = enabled;
	}

	/**
	 * Binds the view to this controller as both controller and listener; caching follows
	 * homeEnabled.
	 */
	public void attachView(PPYWebView webView) {
		DensityUtils.attachChild(this.contentLayout, webView, true);
		webView.setController(this);
		webView.setListener(this);
		webView.setCacheEnabled(this.homeEnabled);
	}

	/**
	 * Calls directly on the main thread and posts a ShowLoadingTask from any other thread.
	 */
	public void showLoadingText(final String text) {
		if (DensityUtils.isMainThread()) {
			showLoading(text);
		} else {
			DensityUtils.runOnUiThread(new ShowLoadingTask(this, text));
		}
	}

	public boolean isLocationAvailable() {
		return false;
	}

	/**
	 * Matches by reference; returns -1 for null or a view not in history.
	 */
	public int indexOfView(PPYWebView wv) {
		if (wv != null) {
			for (int i = 0; i < this.history.size(); ++i) {
				if (wv == ((HistoryEntry) history.get(i)).getWebView())
					return i;
			}
		}
		return -1;
	}

	public void removeMapView() {
		// do nothing
	}

	public void sendScript(String script) {
		final PPYWebView wv = this.getCurrentView();
		if (wv != null)
			wv.runJavascript(script);
	}

	/**
	 * The same name returns the same database until release; new ones are in memory with scope 2.
	 */
	public Database getOrCreateSession(String name) {
		Database ret = (Database) sessionCache.get(name);
		if (ret == null) {
			ret = Database.openInMemory();
			ret.setName(name);
			ret.setScope(2);
			sessionCache.put(name, ret);
		}
		return ret;
	}

	/**
	 * The loading mask is added after the content layout, so it is drawn above the pages.
	 */
	protected void initViews() {
		photoSaver = new PhotoSaver(appContext);
		photoSaver.setCallback(this);

		picasaUploader = new PicasaUploader(appContext);
		picasaUploader.setCallback(this);

		contentLayout = new FrameLayout(appContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootLayout.addView(contentLayout, lp);

		loadingView = new MaskLoadingView(appContext, 1, 0);
		loadingView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootLayout.addView(loadingView, lp1);
	}

	public PPYWebView getCurrentView() {
		// Null with no history or when the top entry's view has been released.
		return !history.isEmpty() ? ((HistoryEntry) history.getLast()).getWebView() : null;
	}

	public ViewRegistry getSessionManager() {
		return this.sessionManager;
	}

	public Context getContext() {
		return appContext;
	}

	public BrowserHistory getHistory() {
		return new BrowserHistory(history);
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public ViewGroup getContentLayout() {
		return contentLayout;
	}

	/**
	 * A top page with a view gets webappeared(false); a released one is loaded again from its URL;
	 * with no history home is opened. Errors are logged, not thrown.
	 */
	public void onResume() {
		// Reload or showLoading
		try {
			if (!history.isEmpty()) {
				final HistoryEntry entry = (HistoryEntry) history.getLast();
				final PPYWebView view = entry.getWebView();
				if (view != null) {
					view.callIfDefined("webappeared", "webappeared(false);");
				} else {
					entry.load(this, entry.getUrl(), true);
				}
			} else {
				this.loadHomeOrStart();
			}

			LocationTracker.getInstance().resumeListener(this);
		} catch (Exception e) {
			Logger.error(e, "Failed in onResume");
		}
	}

	/**
	 * Tells the page it disappeared, deactivates the controller and pauses location updates.
	 */
	public void onPause() {
		// Pause current web view
		try {
			if (!history.isEmpty()) {
				final PPYWebView view = ((HistoryEntry) history.getLast()).getWebView();
				if (view != null) {
					view.callIfDefined("webdisappeared", "webdisappeared();");
				}
			}

			setActive(false);
			LocationTracker.getInstance().pauseListener(this);
		} catch (Exception e) {
			Logger.error(e, "Failed in onPause");
		}
	}

	/**
	 * A leftbtn action in the page config takes precedence and is run as script; otherwise back
	 * slides when more than one page exists. Returns false when the press was not consumed.
	 */
	public boolean onBackPressed() {
		boolean consumed = false;
		final PPYWebView webView = this.getCurrentView();
		if (webView != null) {
			final HistoryEntry entry = (HistoryEntry) history.getLast();
			final String js = Codec.getString(Codec.getObject(entry.getPageConfig(), "leftbtn"),
					"action");
			if (StringUtils.isEmpty(js)) {
				if (history.size() > 1) {
					this.shouldOverrideUrlLoading(webView, "papaya://slideback");
					consumed = true;
				}
			} else {
				webView.runJavascript(js);
				consumed = true;
			}
		}
		return consumed;
	}

	// ////////////////////////////////////////////////////////////
	// //
	// ConnectionListener Protocol //
	// ////////////////////////////////////////////////////////////
	@Override
	public void onConnectionEstablished() {
		// Clears the flag set by authenticate and opens home if no page is on screen.
		authenticating = false;
		this.loadHomeOrStart();
	}

	@Override
	public void onConnectionLost() {
		// do nothing
	}

	// ////////////////////////////////////////////////////////////
	// //
	// Helper Stuff //
	// ////////////////////////////////////////////////////////////
	protected void showDefaultLoading() {
		this.showLoadingText(null);
	}

	/**
	 * Hides directly on the main thread, otherwise posts a HideLoadingTask.
	 */
	public void hideLoading() {
		if (DensityUtils.isMainThread()) {
			hideLoadingNow();
		} else {
			DensityUtils.runOnUiThread(new HideLoadingTask(this));
		}
	}

	protected void hideLoadingNow() {
		try {
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.error(e, "Failed to hide loadingView");
		}
	}

	/**
	 * Nothing is shown without an owner activity.
	 */
	protected void showLoadFailedDialog() {
		final Activity activity = this.getOwnerActivity();
		if (activity != null) {
			if (loadFailed) {
				new CustomDialog.Builder(activity)
						.setTitle(ResourceHelper.getStringId("error"))
						.setMessage(
								ResourceHelper.getStringId("fail_load_page"))
						.setCancelable(false)
						.setNegativeButton(
								ResourceHelper.getStringId("close"),
								new CloseFailedPageListener(this))
						.setPositiveButton(
								ResourceHelper.getStringId("retry"),
								new RetryLoadListener(this))
						.show();
			} else {
				new CustomDialog.Builder(activity)
						.setMessage(
								ResourceHelper.getStringId("fail_load_page"))
						.setNegativeButton(
								ResourceHelper.getStringId("close"),
								new DismissFailedPageListener(this))
						.show();
			}
		}
	}

	protected void postLoadFailedDialog() {
		// Posts the task to the UI thread, so callers on any thread can use it.
		DensityUtils.runOnUiThread(new LoadErrorTask(this));
	}

	/**
	 * Closes the session databases, unregisters the listeners, detaches and releases each page's
	 * web view and empties the history.
	 */
	public void release() {
		this.sessionManager.clear();
		for (Object db : sessionCache.values()) {
			((Database) db).close();
		}
		sessionCache.clear();

		if (PapayaApp.socialService != null)
			PapayaApp.socialService.removeConnectionListener(this);

		for (int i = 0; i < history.size(); i++) {
			HistoryEntry e = (HistoryEntry) history.get(i);
			DensityUtils.removeFromParent(e.getWebView());
			e.release();
		}
		history.clear();
		WebManager.getInstance().removeController(this);
		ChatManager.selfCard.removeListener(this);
		LocationTracker.getInstance().removeListener(this);
	}

	public void loadHomeOrStart()
	{
		// Opens home only if no page is on screen, the page database is ready, and home is
		// disabled, the user is logged in or the home page is known to the cache. If these fail
		// and no page is shown, the mask waits for a later call; with a page on screen nothing
		// happens.
		if((!homeEnabled || SocialSession.getInstance().isLoggedIn() || WebPageCache.isKnownPage(homeUrlText)) && getCurrentView() == null)
		{
			if(WebPageCache.getInstance().isPageDbReady())
			{
				openUrl(homeUrlText);
				return;
			}
		}
		if(getCurrentView() == null)
			showDefaultLoading();
	}

	@Override
	public void onStart() {
		// location updates arrive through onLocationUpdate
	}

	/** The dialog this controller's pages are shown in (null in a screen). */
	public void setDialog(WebViewDialog dialog) {
		this.webDialog = dialog;
	}

	/** Shows the page url in a dialog above this one. */
	public void showWebDialog(String url) {
		WebViewDialog dialog = new WebViewDialog(getOwnerActivity());
		dialog.parent = this;
		dialog.getWebView().openUrl(url, getCurrentView() == null ? null : getCurrentView().getPapayaUrl());
		dialog.show();
	}

	/** Back by one page, dropping extra more pages before it. */
	public void goBack(int extra) {
		// Removes up to extra entries just below the top, never the first or top entry, then
		// slides back. Example: 5 entries and extra 2 remove indexes 3 then 2, leaving 3;
		// slideback then shows the entry at index 1.
		for (int i = 0; i < extra && history.size() > 2; ++i) {
			((HistoryEntry) history.remove(history.size() - 2)).release();
		}
		this.shouldOverrideUrlLoading(getCurrentView(), "papaya://slideback");
	}

	/** Opens url in the tab title (as papaya://go), or in a new page screen without a tab. */
	public void go(String url, String title, String options) {
		AppBridge.openPage(getOwnerActivity(), url, title);
	}

	/** Loads the current page again, from the page cache only in mode 0. */
	public void refresh(int mode) {
		if (history.isEmpty()) {
			this.loadHomeOrStart();
			return;
		}
		// The entry keeps its place in history; its view is released, loaded again and reattached.
		HistoryEntry entry = (HistoryEntry) history.getLast();
		entry.release();
		entry.load(this, null, mode == 0);
		DensityUtils.attachChild(this.contentLayout, entry.getWebView(), true);
		this.updateTitle(entry.getWebView());
	}

	/** The server says the login changed (OAuth): pages start again from home. */
	public void onOAuth() {
		getHistory().clearFrom(0);
		this.loadHomeOrStart();
	}

	/** The server is going down: the pages wait for the next connection. */
	public void onServerShutdown() {
		this.showDefaultLoading();
	}

	/** A purchase was made elsewhere: the current page shows the new state. */
	public void onPurchase() {
		this.refresh(1);
	}

	public void onWebviewLoaded(PPYWebView webView) {
		this.onPageLoaded(webView, true);
	}

	public boolean isAuthenticating() {
		return authenticating;
	}

	/** Connects the socket again, with the loading mask shown until it is up. */
	public static void authenticate(Activity activity, WebViewController controller, boolean showLoading,
			boolean reconnect) {
		// The flag stays set until onConnectionEstablished.
		controller.authenticating = true;
		if (showLoading)
			controller.showDefaultLoading();
		if (reconnect)
			PapayaApp.socialService.connect();
	}

	/** Removes the native views the pages put above the web views. */
	public void removeSuperViews() {
		// Iterates from the end so removals do not shift indexes not yet visited.
		for (int i = rootLayout.getChildCount() - 1; i >= 0; --i) {
			View child = rootLayout.getChildAt(i);
			if (child != contentLayout && child != loadingView)
				rootLayout.removeViewAt(i);
		}
	}

	public PPYMapActivity getMapActivity() {
		return mapActivity;
	}

	public void setMapActivity(PPYMapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	public void openMarket(String id) {
		DensityUtils.openMarket(getOwnerActivity(), id);
	}

	public void openExternal(String url) {
		// Needs an owner activity.
		getOwnerActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void trackEvent(String category, String action, String label, int value) {
		AnalyticsTracker.trackEvent(category, action, label, value);
	}

	public void trackPage(String path) {
		AnalyticsTracker.trackPage(path);
	}

	public int isFriend(int uid) {
		// 1 or 0, for script callers.
		return PapayaApp.getRmsStore().getFriends().isFriend(uid) ? 1 : 0;
	}

	/** The friends as a JSON list of [user id, name]. */
	public String listFriends() {
		org.json.JSONArray list = new org.json.JSONArray();
		com.jalvedex.chat.FriendList friends = PapayaApp.getRmsStore().getFriends();
		for (int i = 0; i < friends.count(); i++) {
			com.jalvedex.chat.ContactCard friend = (com.jalvedex.chat.ContactCard) friends.get(i);
			list.put(new org.json.JSONArray().put(friend.getUserId()).put(friend.getName()));
		}
		return list.toString();
	}

	/** Sets the badge of item in section (a tab) to val. */
	public void setBadgeValue(int val, String section, String item) {
		// Example: setBadgeValue(3, "home", "news") stores "3" under "home/news"; an empty item
		// stores under "home".
		PapayaApp.getTabBadges().putValue(StringUtils.isEmpty(item) ? section : section + "/" + item,
				String.valueOf(val));
	}

	/** Takes a photo into the file with the camera (request 13); onPhotoTaken posts it to url. */
	public void takePhoto(String url, File photo, int quality) {
		// Only one capture can be pending: a second call replaces the first's URL, file and
		// quality.
		photoPostUrl = url;
		photoPostFile = photo;
		photoPostQuality = quality;
		getOwnerActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), 13);
	}

	/**
	 * The camera's result for takePhoto: a taken photo is posted to its url, resolved against the
	 * web base, as the Base64 form field "photo" (first saved again as JPEG at its quality, unless
	 * that is -1). False when no takePhoto waits for a result.
	 */
	public boolean onPhotoTaken(int resultCode) {
		// Clearing the URL first means a repeated or cancelled result still consumes the request.
		String url = photoPostUrl;
		photoPostUrl = null;
		if (url == null)
			return false;
		if (resultCode == Activity.RESULT_OK) {
			// Any negative quality skips recompression, so the camera's file is sent as it is.
			if (photoPostQuality >= 0)
				FileUtils.saveBitmap(BitmapFactory.decodeFile(photoPostFile.getPath()), photoPostFile,
						photoPostQuality, Bitmap.CompressFormat.JPEG);
			WebImageRequest request = new WebImageRequest(Codec.toUrl(url), true);
			request.setCacheable(false);
			// The whole file is read and Base64-encoded without line breaks.
			request.addParam("photo", Base64.encodeToString(IoUtils.readFile(photoPostFile), Base64.NO_WRAP));
			request.start(true);
		}
		return true;
	}

	/**
	 * Picks a photo to upload, 1 from the camera, else from the gallery, as papaya://uploadphoto
	 * does: the page's uploadphoto function gets its URL.
	 */
	public void showUploadMenu(int camera) {
		// Maps camera 1 to list item 0 and any other value to item 1, with no dialog.
		new UploadPhotoListener(this).onClick(null, camera == 1 ? 0 : 1);
	}
}
