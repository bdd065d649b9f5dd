/*
 * Native side of a script bridge: each public method is a call that a page running in PPYWebView
 * can make, and most of them pass their work to the UI thread with DensityUtils.runOnUiThread, or
 * block on it with DensityUtils.callOnUiThread and a fallback value when the page needs an answer.
 * newWebScript builds the instance, using a WebScript subclass when that class exists, and
 * initializeWebScript wires up the web view, an AjaxClient, a ViewRegistry, a root LinearLayout
 * and a connection listener. Native widgets are kept in per-kind maps keyed by view id and are
 * also registered through addView, which sends "___c" ids to the controller's session manager,
 * "___a" ids to AppBridge's page views and all other ids to the local ViewRegistry.
 * clearSessionState tears down this per-page state, and close also unregisters the listener and
 * drops the web view, after which getController and getOwnerActivity return null.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvedex.AppBridge;
import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.payment.AmazonConfig;
import com.jalvedex.analytics.PPYReferralReceiver;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ConnectionListener;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.base.PotpListener;
import com.jalvedex.billing.BillingFactory;
import com.jalvedex.chat.BaseContactManager;
import com.jalvedex.facebook.FacebookManager;
import com.jalvedex.location.LocationConfig;
import com.jalvedex.location.LocationTracker;
import com.jalvedex.payment3.AmazonActivity;
import com.jalvedex.payment3.PaymentHooks;
import com.jalvedex.payment3.PaymentProvider;
import com.jalvedex.service.AccountConverter;
import com.jalvedex.service.AccountService;
import com.jalvedex.service.AppManager;
import com.jalvedex.social.ScoreRecord;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.social.internal.dialog.ChallengeAcceptDialog;
import com.jalvedex.storage.Database;
import com.jalvedex.storage.DatabaseManager;
import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.AudioRecorder;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.DownloadRecords;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.AvatarBar;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.view.HorizontalBar;
import com.jalvedex.view.WebMenuView;
import com.jalvedex.view.WebMultipleInputView;
import com.jalvedex.view.WebScriptListener;
import com.jalvedex.view.registration.RegistrationFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import com.melronia.ggnes.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectionListener so that a lost connection starts re-authentication, and
 * WebScriptListener so that HorizontalBar item taps reach the page through barButtonClicked.
 */
public class WebScriptBase implements ConnectionListener, WebScriptListener {
	/**
	 * Holds views whose ids lack the "___" prefix; it is created in initializeWebScript, so
	 * addView, findView and removeView on plain ids depend on that call having run.
	 */
	ViewRegistry viewRegistry;

	protected PPYWebView webView;

	/**
	 * Every well-formed "___" id passed to addView, whatever its fourth character;
	 * clearSessionState hands the whole set to AppBridge's page views for removal and then empties
	 * it.
	 */
	private HashSet viewIds = new HashSet();

	/**
	 * Scope-1 in-memory databases by name, owned by this script; openDatabase fills it lazily and
	 * clearSessionState closes each one before clearing the map.
	 */
	private HashMap databases = new HashMap();

	private AjaxClient ajaxClient;

	/**
	 * Horizontal bars by view id; the create methods look here first, so creating again with the
	 * same id reuses the existing bar rather than building a second one.
	 */
	HashMap horibars = new HashMap();

	/**
	 * Menus by id, filled by menuCreate_json_x_y_w_h_; hide, show, pack and reload look here,
	 * while menuFrame_ goes through findView instead.
	 */
	HashMap webMenus = new HashMap();

	/**
	 * Avatar bars by view id; these are disposed as well as detached when removed, both in
	 * avatarBarDispose_ and in clearSessionState.
	 */
	HashMap avatarBars = new HashMap();

	/**
	 * Progress bars by id; clearSessionState detaches every entry from its parent and then empties
	 * the map.
	 */
	HashMap progressBars = new HashMap();

	/**
	 * Added as a child of the web view in initializeWebScript; horizontal bars, menus and avatar
	 * bars attach here in creation order, and enableMenu_ selects among these children by index.
	 */
	LinearLayout rootLayout;

	/**
	 * The dialog opened by progressDlgShow_msg_; progressDlgHide dismisses it if it is still
	 * showing and resets the field to null.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Created lazily by viewCreate_type_ on the first overlay that can be built, and removed from
	 * its parent and set to null by clearSessionState.
	 */
	private AbsoluteLayout overlayLayout;

	/**
	 * Default values that setSubmitScoreCountryInfo replaces on the UI thread.
	 */
	String country = "United States of America";

	String sessionType = "1";

	/**
	 * Stored as given by setRequestJson; getRequestJson returns it unchanged, while requestQuery
	 * turns null or empty into "{}".
	 */
	private String requestJson = null;

	/**
	 * Protected; instances come from newWebScript, which calls initializeWebScript before handing
	 * the script out.
	 */
	protected WebScriptBase() {
	}

	/**
	 * Routes a view by the prefix of its id: "___c..." goes to the controller's session manager
	 * (and is dropped when there is no controller), "___a..." goes to AppBridge's page views, and
	 * any id without "___" goes to viewRegistry. A "___" id with any other fourth character is
	 * recorded in viewIds but stored nowhere else. Example: "___cbar" with viewType 4 reaches the
	 * session manager, while "bar" goes to viewRegistry.
	 */
	final void addView(int viewType, String key, Object view) {
		if (key.startsWith("___")) {
			if (key.length() > 3) {
				// Recorded before the fourth character is checked, so clearSessionState can pass
				// it to AppBridge's page views whatever its type.
				viewIds.add(key);
				char type = key.charAt(3);
				if (type == 'c') {// ___c...
					WebViewController controller = this.getController();
					if (controller != null) {
						controller.getSessionManager().addView(viewType, key, view);
					}
				} else if (type == 'a') {// ___a...
					AppBridge.getPageViews().addView(viewType, key, view);
				}
			} else {
				// Only the bare "___" reaches this branch, since any longer "___" id takes the
				// branch above.
				Logger.error("invalid ___ viewId %s", key);
			}
		} else {
			viewRegistry.addView(viewType, key, view);
		}
	}

	/**
	 * Maps a parent type to the ViewGroup a new native view is attached to: 0 gives the web view
	 * itself and 1 to 6 give the web view's parent cast to ViewGroup. Any other value, or no web
	 * view, gives null; an exception from the cast is logged and also gives null.
	 */
	final ViewGroup findParent(int parentType) {
		ViewGroup parent = null;
		ViewGroup child = webView;
		if (child != null) {
			try {
				switch (parentType) {
				case 0:
					// the web view itself
					parent = child;
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					parent = (ViewGroup) webView.getParent();
					break;
				}

			} catch (Exception e) {
				Logger.warn(e, "Failed in findParent");
			}
		}
		return parent;
	}

	/**
	 * Follows the same prefix routing as addView for lookups. For a plain id, viewType 10 returns
	 * the web view whatever the key is. A bare "___" key returns null without logging, while a
	 * "___" id with an unknown fourth character is logged and returns null.
	 */
	final Object findView(int viewType, String key) {
		Object result = null;
		if (key.startsWith("___")) {
			if (key.length() > 3) {
				char type = key.charAt(3);
				if (type == 'c') {// ___c...
					WebViewController controller = this.getController();
					if (controller != null) {
						result = controller.getSessionManager().findView(viewType, key);
					}
				} else if (type == 'a') {// ___a...
					result = AppBridge.getPageViews().findView(viewType, key);
				} else {
					Logger.error("invalid ___ viewId %s", key);
				}
			}
		} else {
			// type 10 stands for the web view itself
			if (viewType == 10) {
				result = webView;
			} else {
				result = viewRegistry.findView(viewType, key);
			}
		}
		return result;
	}

	/**
	 * webView is assigned first because the LinearLayout needs its context; registering as a
	 * connection listener here is matched by the removal in close.
	 */
	private void initializeWebScript(PPYWebView webView) {
		this.webView = webView;
		ajaxClient = new AjaxClient(this);
		viewRegistry = new ViewRegistry();
		rootLayout = new LinearLayout(webView.getContext());
		webView.addView(rootLayout);
		PapayaApp.socialService.addConnectionListener(this);
	}

	/**
	 * Loads the subclass by name through reflection, so a build that contains WebScript gets its
	 * extra bridge methods and other builds get this base class; either way initializeWebScript
	 * runs before the script is returned.
	 */
	public static WebScriptBase newWebScript(PPYWebView webView) {
		WebScriptBase script = null;
		String className = "com.jalvedex.web.WebScript";
		if (StringUtils.classExists(className)) {
			script = (WebScriptBase) StringUtils.newInstance(className);
		} else {
			script = new WebScriptBase();
		}
		script.initializeWebScript(webView);
		return script;
	}

	/**
	 * The scope decides who owns the database: 1 is an in-memory database cached per script under
	 * its name, 2 is a session database from the controller (null when there is no controller), 0
	 * is logged and gives null, and any other value is opened through DatabaseManager. Every
	 * db_scope_* bridge method goes through here, so a null result becomes 0, null or a no-op for
	 * the page.
	 */
	private Database openDatabase(String name, int scope) {
		Database db = null;
		WebViewController controller = getController();
		switch (scope) {
		case 1: // in memory, kept by this script
			if ((db = (Database) databases.get(name)) == null) {
				db = Database.openInMemory();
				db.setName(name);
				db.setScope(scope);
				databases.put(name, db);
			}
			break;
		case 2: // page scope, kept by the controller
			if ((controller != null)) {
				db = controller.getOrCreateSession(name);
			}
			break;
		case 0: // undefined scope
			Logger.warn("Never use Scope_Undefined");
			break;
		default:
			db = DatabaseManager.getInstance().getOrOpen(name, scope);
		}
		return db;
	}

	/**
	 * Same prefix routing as addView. It does not take the id out of viewIds, so an "___a" id
	 * removed here is still passed to AppBridge's page views when clearSessionState runs.
	 */
	final void removeView(int viewType, String key) {
		if (key.startsWith("___")) {
			if (key.length() > 3) {
				char type = key.charAt(3);
				if (type == 'c') {// ___c...
					WebViewController controller = this.getController();
					if (controller != null) {
						controller.getSessionManager().removeView(viewType, key);
					}
				} else if (type == 'a') {// ___a...
					AppBridge.getPageViews().removeView(viewType, key);
				} else {
					Logger.error("invalid ___ viewId %s", key);
				}
			}
		} else {
			viewRegistry.removeView(viewType, key);
		}
	}

	public String DUID() {
		return DeviceInfo.deviceUid;
	}

	public void acceptChallenge_(final int challengeId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				new ChallengeAcceptDialog(getOwnerActivity()).acceptChallenge(challengeId);
			}
		});
	}

	/**
	 * The view is attached to the web view's parent with wrap-content width (-2), the web view's
	 * current height and an origin of 0,0. It stays GONE until the page shows it, and is
	 * registered as type 6 under viewId.
	 */
	public void activityViewCreate_style_position_(final String viewId, final int style, final int position) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				ActivityView view = new ActivityView(getOwnerActivity());
				view.bind(viewId, getController());
				findParent(6).addView(view,
						new AbsoluteLayout.LayoutParams(-2, webView.getHeight(), 0, 0));
				view.setStyle(style, position);
				view.setVisibility(View.GONE);
				addView(6, viewId, view);
			}
		});
	}

	public void addIMAccount(final int type, final String id, final String token) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				PapayaApp.getRmsStore().addSession(type, id, token);
			}
		});
	}

	/**
	 * Ignored silently unless the controller currently has a map activity; animateTo follows the
	 * same rule.
	 */
	public void addOverlay(final double lat, final double lng, final String url, final int level) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					PPYMapActivity activity = controller.getMapActivity();
					if (activity != null) {
						activity.addOverlay(lat, lng, url, level);
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, unlike the UI-bound calls; ajaxClear and both ajaxStart
	 * variants do the same.
	 */
	public void ajaxCancel_(final String url) {
		ajaxClient.cancel(url);
	}

	public void ajaxClear() {
		ajaxClient.clear();
	}

	public void ajaxFinished_(final String obj) {
	}

	/**
	 * Reads the result that AjaxClient holds for url. When convert is positive and there is
	 * content, the content goes through HtmlConverter with the page's base URL and cache flag. A
	 * conversion error is logged and the unconverted content is returned.
	 */
	public String ajaxGet_convert_(String url, int convert) {
		String content = ajaxClient.getResult(url);
		try {
			PPYWebView view = webView;
			if ((content != null) && (convert > 0) && (view != null)) {
				content = HtmlConverter.convert(content, view.getPapayaUrl(), true, view.isCacheEnabled());
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in ajaxGet_convert_");
		}
		return content;
	}

	public void ajaxStart_url_callback_(final String url, final String callback, final int convert) {
		// A positive convert becomes true; the trailing null, 0, null, 0 leave the db, scope, key
		// and life arguments unset.
		ajaxClient.start(url, callback, (convert > 0), null, 0, null, 0);
	}

	public void ajaxStart_url_callback_db_scope_key_life_(String url, String callback, int convert, String db,
			int scope, String key, int life) {
		// Same as ajaxStart_url_callback_, except that db, scope, key and life are passed on to
		// AjaxClient.start.
		ajaxClient.start(url, callback, (convert > 0), db, scope, key, life);
	}

	public void alertShow_(final String message) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				CustomDialog.Builder alertBuilder = new CustomDialog.Builder(getOwnerActivity());
				alertBuilder.setMessage(message);
				alertBuilder.show();
			}
		});
	}

	public void alipay(final String info, final String sign, final String signType) {
		// Checked on every call, so the page may call this without asking supportAlipay first;
		// when support is missing nothing happens.
		if (supportAlipay() == 1) {
			alipay.a.a().a(info, sign, signType);
		}
	}

	public String androidID() {
		return DeviceInfo.androidId;
	}

	public void animateTo(final double lat, final double lng) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					PPYMapActivity activity = controller.getMapActivity();
					if (activity != null) {
						activity.animateTo(lat, lng);
					}
				}
			}
		});
	}

	/**
	 * Any exception while reading the label, such as a null label, leaves the result as an empty
	 * string.
	 */
	public String appName() {
		String result = "";
		try {
			result = AppConstants.appLabel.toString();
		} catch (Exception e) {
		}
		return result;
	}

	public void autoLogin() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// Reuses the lost-connection path, which moves to the UI thread itself and starts
				// authentication unless the controller is already authenticating.
				onConnectionLost(); // simulate reconnection
			}
		});
	}

	/**
	 * Reuses the bar mapped to viewId or creates and maps a new one. The bar is reloaded from json
	 * when json is non-empty; a parse error is logged and the bar is kept. It is then added to
	 * rootLayout with w by h params, positioned through AnimUtil.setFrame with the same x, y, w,
	 * h, and registered as type 5. Without a controller nothing is created.
	 */
	public void avatarBarCreate_json_x_y_w_h_(final String viewId, final String json, final int x, final int y,
			final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
					if (bar == null) {
						bar = new AvatarBar(controller.getOwnerActivity());
						avatarBars.put(viewId, bar);
					}
					if (!StringUtils.isEmpty(json)) {
						try {
							bar.reload(new JSONArray(json));
						} catch (JSONException e) {
							Logger.error(e, "AvatarBar.reload failed for %s", json);
						}
					}
					rootLayout.addView(bar, new LinearLayout.LayoutParams(w, h));
					bar.setViewId(viewId);
					AnimUtil.setFrame(bar, x, y, w, h);
					addView(5, viewId, bar);
				}
			}
		});
	}

	public void avatarBarCreate_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		Logger.notImplemented();
	}

	/**
	 * The order matters: the animation is cancelled, the bar is detached and unmapped, then
	 * disposed, and last it is unregistered as type 5 so that findView stops returning it.
	 */
	public void avatarBarDispose_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					AnimUtil.cancel(bar);
					DensityUtils.removeFromParent(bar);
					avatarBars.remove(viewId);
					bar.dispose();
					removeView(5, viewId);
				}
			}
		});
	}

	public void avatarBarHide_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					AnimUtil.hide(bar);
				}
			}
		});
	}

	public void avatarBarReload_json_(final String viewId, final String json) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if ((bar != null) && (!StringUtils.isEmpty(json))) {
					try {
						bar.reload(new JSONArray(json));
					} catch (JSONException e) {
						Logger.error(e, "AvatarBar.reload failed for %s", json);
					}
				}
			}
		});
	}

	/**
	 * Blocks until the UI thread answers; gives -1 when no bar has this id, and -1 is also the
	 * fallback passed to callOnUiThread.
	 */
	public int avatarBarSelectedIndex_(final String viewId) {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int selected = -1;
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					selected = bar.getSelectedPosition();
				}
				return Integer.valueOf(selected);
			}
		}, -1);
	}

	public void avatarBarSet_index_selected_(final String viewId, final int index, final int selected) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					// Any selected value of 1 or more counts as selected, and 0 or a negative
					// value as not selected; animated in the next method follows the same rule.
					bar.selectAt(index, selected >= 1);
				}
			}
		});
	}

	public void avatarBarSet_scroll_animated_(final String viewId, final int scroll, final int animated) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					bar.scrollTo(scroll, animated >= 1);
				}
			}
		});
	}

	public void avatarBarSet_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					// Any running animation is cleared before the new frame is applied.
					bar.clearAnimation();
					AnimUtil.setFrame(bar, x, y, w, h);
				}
			}
		});
	}

	public void avatarBarShow_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					AnimUtil.show(bar);
				}
			}
		});
	}

	/**
	 * Gives 1 only for View.VISIBLE; INVISIBLE, GONE and an unknown id all give 0.
	 */
	public int avatarBarVisible_(final String viewId) {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = 0;
				AvatarBar bar = (AvatarBar) avatarBars.get(viewId);
				if (bar != null) {
					result = bar.getVisibility() == View.VISIBLE ? 1 : 0;
				}
				return Integer.valueOf(result);
			}
		}, 0);
	}

	public void back() {
		back(0);
	}

	public void back(final int extra) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.goBack(extra);
				}
			}
		});
	}

	/**
	 * Runs the item's "action" script when it is present and non-empty; otherwise it calls the
	 * page's onHoribarTapped with the bar id and index, for example onHoribarTapped('title', 2)
	 * for the third item of the bar "title". Nothing happens once close has cleared the web view.
	 */
	@Override
	public void barButtonClicked(HorizontalBar bar, int index, JSONObject object) {
		PPYWebView view = webView;
		if (view != null) {
			String action = Codec.getString(object, "action");
			if (action != null && action.length() > 0) {
				view.runJavascript(action);
			} else {
				view.evaluateFormat("onHoribarTapped('%s', %d)", bar.getViewId(), index);
			}
		}
	}

	/**
	 * When the settings cannot be read, the result is Integer.MAX_VALUE rather than 0, and the
	 * failure is logged.
	 */
	public int billingChannels() {

		int result = 0;
		try {
			result = SettingsHolder.getInstance().getSettings().getBillingChannels();
		} catch (Exception e) {
			Logger.error(e, "Failed to get billingChannels");
			result = Integer.MAX_VALUE;
		}
		return result;
	}

	/**
	 * Get local file path for an image
	 * 
	 * @param uri
	 *            local or remote URI
	 * @return local file path, or same uri if failed to resolve
	 */
	public String cachePath_(String uri) {
		// Asset URIs and URIs that start with ScriptPrefix.prefix are returned unchanged. Any
		// other URI is resolved against the page URL and replaced by its disk cache path when the
		// cache has one. A null uri throws inside the try, is logged, and comes back as null.
		try {
			PPYWebView view = webView;
			if (!(uri.startsWith("file:///android_asset/") || uri.startsWith(ScriptPrefix.prefix)) && view != null) {
				URL resolved = Codec.resolveUrl(uri, view.getPapayaUrl());
				if (resolved != null) {
					String resolvedUri = resolved.toString();
					String cache = CacheManager.getDiskCache().getCachePath(resolvedUri, uri);
					if (cache != null) {
						uri = cache;
					}
				}
			}
		} catch (Exception e) {
			Logger.warn("Failed to find cache path for %s", uri);
		}

		return uri;
	}

	public String cacheUri_(String uri) {
		return cachePath_(uri);
	}

	public void callPPY_(String name, String args) {
	}

	public int canStartGPS() {
		WebViewController controller = getController();
		// Gives 1 only when there is a controller and it reports that location is available.
		return ((controller != null) && controller.isLocationAvailable()) ? 1 : 0;
	}

	public void clearBrowserHistory() {
	}

	public void clearLocalUnlockAchievement() {
		SettingsHolder.getInstance().getAchievements().clearLocalUnlocked();
	}

	/**
	 * Undoes what the page built: it removes the PoTP listener, clears the ajax client, the
	 * controller's session views and its super views, releases the payment hooks, and removes the
	 * AppBridge page views recorded in viewIds and the local registry. It then closes the scope-1
	 * databases, detaches each mapped widget (avatar bars are also disposed), drops the overlay
	 * layout and hides the web dialog. The web view and the connection listener stay, so the
	 * script can serve the next page.
	 */
	public void clearSessionState() {
		if (PapayaApp.socialService != null) {
			PapayaApp.socialService.removePotpListener(potpListener);
		}
		WebViewController controller = this.getController();
		ajaxClient.clear();
		if (controller != null) {
			try {
				// Both calls share one try, so if clearing the session manager throws,
				// removeSuperViews is skipped and only a warning is logged.
				controller.getSessionManager().clear();
				controller.removeSuperViews();
			} catch (Exception e) {
				Logger.warn(e, "failed to remove view from super");
			}
		}
		PaymentHooks.release(webView);
		// Must come before viewIds.clear, because removal works from the ids that addView
		// recorded.
		AppBridge.getPageViews().removeViews(viewIds);
		viewIds.clear();
		viewRegistry.clear();
		// Each in-memory database is closed before the map is cleared, so none is left open once
		// its reference is gone.
		Iterator value = databases.values().iterator();
		while (value.hasNext()) {
			((Database) value.next()).close();
		}
		databases.clear();
		value = horibars.values().iterator();
		while (value.hasNext()) {
			HorizontalBar tb = (HorizontalBar) value.next();
			DensityUtils.removeFromParent(tb);
		}
		horibars.clear();

		value = webMenus.values().iterator();
		while (value.hasNext()) {
			WebMenuView view = (WebMenuView) value.next();
			DensityUtils.removeFromParent(view);
		}
		webMenus.clear();

		value = avatarBars.values().iterator();
		while (value.hasNext()) {
			AvatarBar view = (AvatarBar) value.next();
			DensityUtils.removeFromParent(view);
			view.dispose();
		}
		avatarBars.clear();

		value = progressBars.values().iterator();
		while (value.hasNext()) {
			ProgressBar pb = (ProgressBar) value.next();
			DensityUtils.removeFromParent(pb);
		}
		progressBars.clear();

		if (overlayLayout != null) {
			DensityUtils.removeFromParent(overlayLayout);
			overlayLayout = null;
		}
		if ((controller != null) && (controller.webDialog != null)) {
			controller.webDialog.hide();
		}
	}

	public int clientType() {
		return AppConstants.clientType;
	}

	/**
	 * clearSessionState still needs the web view, for getController and PaymentHooks.release, so
	 * the field is set to null only at the end; after that, calls that go through getController do
	 * nothing.
	 */
	public void close() {
		clearSessionState();
		PapayaApp.socialService.removeConnectionListener(this);
		webView = null;
	}

	/**
	 * Convert HTML with PPY tags into HTML
	 * 
	 * @param html
	 * @return HTML
	 */
	public String convertHtml_(String html) {
		// A null html or a missing web view returns the input as it is, and a conversion error is
		// logged and returns the original html.
		try {
			PPYWebView view = webView;
			if ((html != null) && (view != null)) {
				html = HtmlConverter.convert(html, view.getPapayaUrl(), true, view.isCacheEnabled());
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in convertHtml_");
		}
		return html;
	}

	public void executeScript(String script) {
		if (webView != null)
			webView.runJavascript(script);
	}

	public void d_(String log) {
		Logger.info("js log %s", log);
	}

	public void datePickerShow_(final String key) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// Casts the owner activity to WebActivity. The gravity is set on the window's
				// attributes object before show, so the dialog sits at the bottom of the screen;
				// picturesShow_ and multipleLineInputShow_ do the same.
				DatePickerView vw = new DatePickerView((WebActivity) getOwnerActivity(), WebScriptBase.this);
				vw.setEvent(key);
				Dialog dialog = vw.createDialog();

				Window win = dialog.getWindow();
				WindowManager.LayoutParams params = win.getAttributes();
				params.gravity = Gravity.BOTTOM;
				dialog.show();
			}
		});
	}

	public int db_scope_(String name, int scope) {
		// Gives 1 when openDatabase returns a database; scope 0, or scope 2 without a controller,
		// gives 0.
		return (openDatabase(name, scope) != null) ? 1 : 0;
	}

	public String db_scope_key_(String name, int scope, String key) {
		Database db = openDatabase(name, scope);
		// Gives null when no database can be opened for this name and scope.
		return (db != null) ? db.getString(key) : null;
	}

	public void db_scope_key_value_(String name, int scope, String key, String value) {
		Database db = openDatabase(name, scope);
		if (db != null) {
			// A new key gets its row first; the update then sets the value of a new or stored key.
			db.execute("insert or ignore into kv (key, value, utime, life) values (?, ?, ?, -1)",
					new Object[] { key, value, System.currentTimeMillis() / 1000L });
			db.execute("update kv set value=? where key=?", new Object[] { value, key });
		}
	}

	public void db_scope_key_value_life_(String name, int scope, String key, String value, int life) {
		Database db = openDatabase(name, scope);
		if (db != null) {
			// The expiry rule for life is applied inside Database.putString.
			db.putString(key, value, life);
		}
	}

	/**
	 * Returns the rows as a JSON array of arrays, each inner array holding the column values in
	 * order; two rows ("a","1") and ("b","2") give [["a","1"],["b","2"]]. args is parsed by
	 * Codec.parseArguments. Without a database the result is null rather than "[]".
	 */
	public String db_scope_query_arguments_(String name, int scope, String query, String args) {
		String result = null;
		Database db = openDatabase(name, scope);
		if (db != null) {
			Object[][] objs = db.query(query, Codec.parseArguments(args));
			JSONArray rootArray = new JSONArray();
			for (int i = 0; i < objs.length; i++) {
				Object[] rows = (Object[]) objs[i];
				JSONArray rowArray = new JSONArray();
				rootArray.put(rowArray);
				for (int j = 0; j < rows.length; j++) {
					rowArray.put(rows[j]);
				}
			}
			result = rootArray.toString();
		}
		return result;
	}

	public int db_scope_update_arguments_(String name, int scope, String query, String args) {
		Database db = openDatabase(name, scope);
		// Gives 1 only when a database was opened and execute reported success.
		return ((db != null) && (db.execute(query, Codec.parseArguments(args)))) ? 1 : 0;
	}

	/**
	 * Null or empty input returns "" without calling Codec. A decryption failure also returns "",
	 * and is logged only when debug logging is on.
	 */
	public String decrypt(String base64) {
		String result = "";
		try {
			if (!StringUtils.isEmpty(base64)) {
				result = Codec.decrypt(base64);
			}
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				Logger.debug(e, "failed in decrypt");
			}
		}
		return result;
	}

	public void downloadRecord(String url) {
		DownloadRecords dr = DownloadRecords.getInstance();
		dr.download(url, getController());
	}

	/**
	 * Indexes all of rootLayout's children, which include horizontal bars and avatar bars in the
	 * order they were attached. An index past the end or a child that is not a menu does nothing,
	 * and a negative index yields a null child, which the instanceof check skips.
	 */
	public void enableMenu_(final int index) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (index < rootLayout.getChildCount()) {
					View child = rootLayout.getChildAt(index);
					if (child instanceof WebMenuView) {
						WebMenuView menu = (WebMenuView) child;
						menu.enable();
					}
				}
			}
		});
	}

	public String encrypt(String text) {
		String result = "";
		try {
			// Null or empty text is encrypted as ""; a failure returns "" and is logged only when
			// debug logging is on.
			result = Codec.encrypt(StringUtils.isEmpty(text) ? "" : text);
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				Logger.debug(e, "failed in encrypt");
			}
		}
		return result;
	}

	public void exchangeChipsViewCreate_papayas_(String id, int papayas) {
		Logger.notImplemented();
	}

	public void exchangeChipsViewSet_papayas_(String id, int papayas) {
		Logger.notImplemented();
	}

	public void exit() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					// Finishes the controller's owner activity; without a controller the call does
					// nothing.
					controller.getOwnerActivity().finish();
				}
			}
		});
	}

	public String facebookAppID() {
		return FacebookManager.getAppId();
	}

	public void facebookLogin() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					FacebookManager.login(controller.getOwnerActivity());
				}
			}
		});
	}

	public int facebookSessionValid() {
		return FacebookManager.isSessionValid() ? 1 : 0;
	}

	public String facebookToken() {
		return FacebookManager.getAccessToken();
	}

	public void ga_track_event(final String category, final String action, final String label, final int value) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.trackEvent(category, action, label, value);
				}
			}
		});
	}

	public void ga_track_page(final String path) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.trackPage(path);
				}
			}
		});
	}

	public int gameDownloadExists() {
		return 0;
	}

	public void gameDownloadShow() {

	}

	public int gameDownload_lang_name_(int version, String lang, String name) {
		return -1;
	}

	public int gameVersion_lang_(int version, String lang) {
		return -1;
	}

	public String getAppName(String packageName) {
		String appName = null;
		try {
			appName = AppManager.getAppName(packageName);
		} catch (Exception e) {
		}
		return appName;
	}

	public void getContacts(int type) {
		BaseContactManager.getInstance().startContactSync(type);
	}

	/**
	 * Reads the field once into a local variable, so a close that runs between the null check and
	 * the call cannot cause a NullPointerException; other methods copy webView the same way.
	 */
	public WebViewController getController() {
		PPYWebView view = webView;
		return (view != null) ? view.getController() : null;
	}

	/**
	 * The array always has three elements, [latitude, longitude, address]. All three stay empty
	 * strings until LocationTracker has a last location; for example ["1.5","2.25",address] once
	 * one exists.
	 */
	public String getCurrentPos() {
		JSONArray pos = new JSONArray();
		pos.put("");
		pos.put("");
		pos.put("");

		Location curLoc = LocationTracker.getInstance().getLastLocation();
		if (curLoc != null) {
			try {
				pos.put(0, "" + curLoc.getLatitude());
				pos.put(1, "" + curLoc.getLongitude());
				pos.put(2, LocationTracker.getInstance().getAddress(curLoc));
			} catch (JSONException e) {
				Logger.warn("failed to get current pos:%s", e.toString());
			}
		}

		return pos.toString();
	}

	public String getLocalUnlockedAchievement() {

		return SettingsHolder.getInstance().getAchievements().getLocalUnlocked();
	}

	public Activity getOwnerActivity() {
		return (webView != null) ? webView.getActivity() : null;
	}

	public String getPhoneNum() {
		return DeviceInfo.phoneNumber;
	}

	/**
	 * On failure this returns "" rather than defValue, because the exception skips the call that
	 * would have produced the value.
	 */
	public String getReferralValue(String key, String defValue) {
		String val = "";
		try {
			val = PPYReferralReceiver.getReferralValue(PapayaApp.getApplication(), key, defValue);
		} catch (Exception e) {
			Logger.warn(e, "Failed to getReferralValue");
		}
		return val;
	}

	/**
	 * Falls back to "{}" when the referrals cannot be read.
	 */
	public String getReferrals() {
		String val = "";
		try {
			JSONObject referrals = PPYReferralReceiver.getReferrals(PapayaApp.getApplication());
			val = referrals.toString();
		} catch (Exception e) {
			Logger.warn(e, "Failed in getReferrals");
			val = new JSONObject().toString();
		}
		return val;
	}

	/**
	 * @see PPYReferralReceiver
	 */
	public String getReferrer() {
		String val = "";
		try {
			val = PPYReferralReceiver.getReferrer(PapayaApp.getApplication());
		} catch (Exception e) {
			Logger.warn(e, "Failed to getReferrer");
		}
		return val;
	}

	public String getRequestJson() {
		return requestJson;
	}

	public String getSystemInfo() {
		JSONObject object = new JSONObject();
		DeviceInfo.getSystemInfo(object, PapayaApp.getApplication());
		return object.toString();
	}

	/**
	 * Returns the owner activity's parent only when that parent is an EntryActivity; hasTabbar and
	 * isInTabbar report the same condition as 1 or 0.
	 */
	public EntryActivity getTabBarActivity() {
		PPYWebView view = webView;
		if (view != null) {
			Activity owner = view.getActivity();
			if (owner != null) {
				Activity parent = owner.getParent();
				if (parent instanceof EntryActivity) {
					return (EntryActivity) parent;
				}
			}
		}
		return null;
	}

	public String getTeleInfo() {
		JSONObject object = new JSONObject();
		DeviceInfo.getTeleInfo(object, PapayaApp.getApplication());
		return object.toString();
	}

	public PPYWebView getWebView() {
		return webView;
	}

	public String getWifiMac() {
		return DeviceInfo.wifiMac;
	}

	public void go(String url) {
		go(url, null, null);
	}

	public void go(String url, String title) {
		go(url, title, null);
	}

	/**
	 * The other two overloads pass null for title and options; the navigation runs on the UI
	 * thread through the controller and is dropped when there is no controller.
	 */
	public void go(final String url, final String title, final String options) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.go(url, title, options);
				}
			}
		});
	}

	public int hasTabbar() {
		Activity owner = getOwnerActivity();
		return ((owner != null) && (owner.getParent() instanceof EntryActivity)) ? 1 : 0;
	}

	/**
	 * Blocks on the UI thread and returns the history as JSON; "[]" covers a missing controller, a
	 * missing history and a serialisation error.
	 */
	public String histories() {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public String call() {
				String result = "[]";
				WebViewController controller = getController();
				if (controller != null) {
					BrowserHistory history = controller.getHistory();
					if (history != null) {
						try {
							result = history.toJson().toString();
						} catch (Exception e) {
							Logger.warn(e, "Failed to get history");
						}
					}
				}
				return result;
			}
		}, "[]");
	}

	/**
	 * Passes startIndex straight to BrowserHistory.clearFrom; nothing happens without a controller
	 * or a history.
	 */
	public void historyClear_(final int startIndex) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					BrowserHistory history = controller.getHistory();
					if (history != null) {
						history.clearFrom(startIndex);
					}
				}
			}
		});
	}

	public int historyCount() {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = 0;
				WebViewController controller = getController();
				if (controller != null) {
					BrowserHistory history = controller.getHistory();
					if (history != null) {
						result = history.getCount();
					}
				}
				return Integer.valueOf(result);
			}
		}, 0);
	}

	/**
	 * -1 means no controller or no history, and is also the fallback used when the UI call cannot
	 * answer.
	 */
	public int historyIndex() {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = -1;
				WebViewController controller = getController();
				if (controller != null) {
					BrowserHistory history = controller.getHistory();
					if (history != null) {
						result = history.getIndex();
					}
				}
				return Integer.valueOf(result);
			}
		}, -1);
	}

	/**
	 * Like the avatar bar, but the bar is handed this script through setWebScript and is attached
	 * to rootLayout before it is reloaded. A reload needs the controller. It is registered as type
	 * 4, which findView-based calls such as viewFrame_type_ can then resolve.
	 */
	public void horibarCreate_json_x_y_w_h_(final String viewId, final String json, final int x, final int y,
			final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
					if (bar == null) {
						bar = new HorizontalBar(controller.getOwnerActivity());
						bar.setWebScript(WebScriptBase.this);
						horibars.put(viewId, bar);
					}
					rootLayout.addView(bar, new LinearLayout.LayoutParams(w, h));
					if (!StringUtils.isEmpty(json)) {
						try {
							bar.reload(new JSONObject(json), controller);
						} catch (JSONException e) {
							Logger.error(e, "Horibar.reload failed for %s", json);
						}
					}
					AnimUtil.setFrame(bar, x, y, w, h);
					bar.setViewId(viewId);
					addView(4, viewId, bar);
				}
			}
		});
	}

	/**
	 * Same as the json variant without a reload, so the bar stays empty until horibarReload_json_
	 * is called.
	 */
	public void horibarCreate_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
					if (bar == null) {
						bar = new HorizontalBar(controller.getOwnerActivity());
						bar.setWebScript(WebScriptBase.this);
						horibars.put(viewId, bar);
					}
					rootLayout.addView(bar, new LinearLayout.LayoutParams(w, h));
					AnimUtil.setFrame(bar, x, y, w, h);
					bar.setViewId(viewId);
					addView(4, viewId, bar);
				}
			}
		});
	}

	/**
	 * Unlike avatarBarDispose_, the bar is only detached, unmapped and unregistered; no dispose
	 * call is made on it.
	 */
	public void horibarDispose_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
				if (bar != null) {
					AnimUtil.cancel(bar);
					DensityUtils.removeFromParent(bar);
					horibars.remove(viewId);
					removeView(4, viewId);
				}
			}
		});
	}

	public void horibarHide_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
				if (bar != null) {
					AnimUtil.hide(bar);
				}
			}
		});
	}

	/**
	 * Needs a controller as well as an existing bar and non-empty json, because
	 * HorizontalBar.reload takes the controller.
	 */
	public void horibarReload_json_(final String viewId, final String json) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
					if (bar != null && !StringUtils.isEmpty(json)) {
						try {
							bar.reload(new JSONObject(json), controller);
						} catch (JSONException e) {
							Logger.error(e, "Horibar.reload failed for %s", json);
						}
					}
				}
			}
		});
	}

	public void horibarSet_active_(final String viewId, final int activeIdx) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
				if (bar != null) {
					bar.setActiveAt(activeIdx);
				}
			}
		});
	}

	public void horibarSet_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
				if (bar != null) {
					bar.clearAnimation();
					AnimUtil.setFrame(bar, x, y, w, h);
				}
			}
		});
	}

	public void horibarShow_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get(viewId);
				if (bar != null) {
					AnimUtil.show(bar);
				}
			}
		});
	}

	public String identifier() {
		return AppConstants.packageName;
	}

	/**
	 * Not kept in a per-kind map: the indicator is found only through findView with type 1. It is
	 * attached to the web view's parent at x, y with size w by h and starts GONE.
	 */
	public void indicatorCreate_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				ActivityIndicator indicator = new ActivityIndicator(getOwnerActivity());
				findParent(1).addView(indicator,
						new AbsoluteLayout.LayoutParams(w, h, x, y));
				indicator.setVisibility(View.GONE);
				addView(1, viewId, indicator);
			}
		});
	}

	/**
	 * Blocks on the UI thread; "[0, 0, 0, 0]" stands in for an unknown id and is also the
	 * fallback.
	 */
	public String indicatorFrame_(final String viewId) {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				String result = "[0, 0, 0, 0]";
				ActivityIndicator actView = (ActivityIndicator) findView(1, viewId);
				if (actView != null) {
					result = JSONUtils.frameOf(actView);
				}
				return result;
			}
		}, "[0, 0, 0, 0]");
	}

	public void indicatorHide_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				ActivityIndicator actView = (ActivityIndicator) findView(1, viewId);
				if (actView != null) {
					AnimUtil.hide(actView);
				}
			}
		});
	}

	public void indicatorSet_animating_(String viewId, int animating) {
	}

	public void indicatorSet_style_(String viewId, int style) {
	}

	public void indicatorSet_x_y_w_h_(final String viewId, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				ActivityIndicator actView = (ActivityIndicator) findView(1, viewId);
				if (actView != null) {
					actView.clearAnimation();
					AnimUtil.setFrame(actView, x, y, w, h);
				}
			}
		});
	}

	public void indicatorShow_(final String viewId) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				ActivityIndicator actView = (ActivityIndicator) findView(1, viewId);
				if (actView != null) {
					AnimUtil.show(actView);
				}
			}
		});
	}

	public int indicatorVisible_(final String viewId) {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = 0;
				ActivityIndicator actView = (ActivityIndicator) findView(1, viewId);
				if (actView != null) {
					result = actView.getVisibility() == View.VISIBLE ? 1 : 0;
				}
				return Integer.valueOf(result);
			}
		}, 0);
	}

	public void info_type_(final String content, final int duration) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// Toast.LENGTH_LONG is 1, so values up to 1 pass through and larger ones become 0,
				// which is LENGTH_SHORT: 5 becomes 0, while 1 stays 1.
				DensityUtils.showToast(content, duration <= Toast.LENGTH_LONG ? duration : 0);
			}
		});
	}

	/**
	 * Any exception from the check counts as not installed.
	 */
	public int isAppInstalled(String packageName) {
		try {
			return (com.jalvedex.checkin.CheckInAppManager.isInstalled(packageName)) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int isAppInstalledByName(String appName) {
		try {
			return (AppManager.isInstalledByName(appName)) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int isDebug() {
		return (AppConstants.debug ? 1 : 0);
	}

	/**
	 * Blocks on the UI thread and returns the controller's answer for uid, or 0 when there is no
	 * controller.
	 */
	public int isFriend_(final int uid) {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = 0;
				WebViewController controller = getController();
				if (controller != null) {
					result = controller.isFriend(uid);
				}
				return Integer.valueOf(result);
			}
		}, 0);
	}

	public int isInTabbar() {
		try {
			return getTabBarActivity() != null ? 1 : 0;
		} catch (Exception e) {
			Logger.error(e, "Failed in isInTabbar");
		}
		return 0;
	}

	public int isLeaderboardVisible() {
		return SettingsHolder.getInstance().getSettings().isLeaderboardVisible() ? 1 : 0;
	}

	public int isNewUI() {
		return 1;
	}

	public int isPlaying() {
		return SocialSettings.playing ? 1 : 0;
	}

	/**
	 * Gives 1 only when SEND_SMS is granted and the SIM operator code equals "46003". Any other
	 * code, an empty code or a missing TelephonyManager gives 0.
	 */
	public int isSendSMSEnabled() {
		int result = 0;
		Application application = PapayaApp.getApplication();
		if (application.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED) {
			Logger.warn("permission.SEND_SMS is not granted ");
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

			if (telephonyManager != null) {
				if (Logger.debugEnabled) {
					Logger.debug("the id of sim card = %s name = %s", telephonyManager.getSimOperator(),
							telephonyManager.getSimOperatorName());
				}
				if (!"".equals(telephonyManager.getSimOperator())) {
					if ("46003".equals(telephonyManager.getSimOperator())) {
						result = 1;
					}
				}
			}
		}

		return result;
	}

	/**
	 * If the settings cannot be read, skipping is reported as enabled (1) rather than disabled.
	 */
	public int isSkipEnabled() {
		try {
			return SettingsHolder.getInstance().getSettings().isSkipEnabled() ? 1 : 0;
		} catch (Exception e) {
			Logger.warn(e, "Failed in isSkipEnabled");
		}
		return 1;
	}

	/**
	 * Gives 1 only when this script's web view is the controller's current view.
	 */
	public int isVisible() {
		WebViewController controller = getController();
		return ((webView != null) && (controller != null) && (webView == controller.getCurrentView())) ? 1 : 0;
	}

	public String language() {
		return AppConstants.language;
	}

	/**
	 * All activities are finished in both branches. Only when not playing does it then start the
	 * launch activity class from the settings, using the owner activity as the context.
	 */
	public void launchActivity() {
		Logger.error("is playing is = %s", SocialSettings.playing);
		if (SocialSettings.playing) {
			AppBridge.finishAllActivities();
		} else {
			AppBridge.finishAllActivities();
			Intent launchIntent = new Intent(getOwnerActivity(),
					SettingsHolder.getInstance().getSettings().getLaunchActivityClass());
			getOwnerActivity().startActivity(launchIntent);
		}
	}

	public void launchApp(final String appName) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// When AppManager finds no launch intent for appName, nothing is started.
				Intent launchIntent = AppManager.getLaunchIntent(appName);
				if (launchIntent != null) {
					getOwnerActivity().startActivity(launchIntent);
				}
			}
		});
	}

	/**
	 * Any failure, including one from AccountService or the JSON conversion, gives "[]" without
	 * logging; listApps behaves the same way.
	 */
	public String listAccounts() {
		String result = "[]";
		try {
			AccountService accManager = AccountService.getInstance();
			JSONArray accounts = AccountConverter.toJson(accManager.getAccounts());
			result = accounts.toString();
		} catch (Exception e) {

		}
		return result;
	}

	public String listAccountsByType(String type) {
		String result = "[]";
		try {
			AccountService accManager = AccountService.getInstance();
			JSONArray accounts = AccountConverter.toJson(accManager.getAccountsByType(type));
			result = accounts.toString();
		} catch (Exception e) {
			Logger.info(e, "Failed to list acc");
		}
		return result;
	}

	public String listApps() {
		String result = "[]";
		try {
			JSONArray apps = AppManager.listApps();
			result = apps.toString();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Blocks on the UI thread; gives "[]" when there is no controller.
	 */
	public String listFriends_(final int beginIdx) {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public String call() {
				String result = "[]";
				WebViewController controller = getController();
				if (controller != null) {
					result = controller.listFriends();
				}
				return result;
			}
		}, "[]");
	}

	public String listLocalScores_(int limit) {
		return listLocalScores_name_(limit, null);
	}

	/**
	 * Ranks start at 1 because idx is incremented before it is stored, so the first record gets
	 * rank 1. time is in seconds and is formatted as yyyy-MM-dd in the device's default time zone.
	 * Every row carries the current session nickname, or "Unregistered" when there is none. A
	 * JSONException still appends the partly filled item.
	 */
	public String listLocalScores_name_(int limit, String name) {
		List scoreList = SettingsHolder.getInstance().getLeaderboard(name).getLocalScores(limit);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray result = new JSONArray();
		int idx = 0;
		String username = SocialSession.getInstance().getNickname();
		if (username == null) {
			username = "Unregistered";
		}
		while (idx < scoreList.size()) {
			ScoreRecord element = (ScoreRecord) scoreList.get(idx++);
			JSONObject item = new JSONObject();
			try {
				item.put("rank", idx);
				item.put("score", element.score);
				item.put("time", format.format(new Date(element.time * 1000L)));
				item.put("name", username);
			} catch (JSONException e) {
			}
			result.put(item);
		}
		return result.toString();
	}

	public void log_(String text) {
		if (Logger.debugEnabled) {
			Logger.verbose("js log: " + text, new Object[0]);
		}
	}

	public void login_pwd_(String username, String pwd) {
		login_pwd_md5_(username, pwd, 0);
	}

	public void login_pwd_md5_(String username, String pwd, int md5) {
		Logger.verbose("login_pwd_md5_");
	}

	public int manifestVersionCode() {
		return AppConstants.versionCode;
	}

	public String manifestVersionName() {
		return AppConstants.versionName;
	}

	public void maskHide() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.hideLoading();
				}
			}
		});
	}

	public void maskShow_(final String content) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.showLoadingText(content);
				}
			}
		});
	}

	public void menuClearSelection_(String id) {
	}

	/**
	 * reload and bind run only for non-empty json, and bind is skipped when the json fails to
	 * parse. The menu is added to rootLayout and registered as type 3; menuFrame_ finds it through
	 * findView, while hide, show, pack and reload use webMenus directly.
	 */
	public void menuCreate_json_x_y_w_h_(final String id, final String json, final int x, final int y, final int w,
			final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					WebMenuView view = (WebMenuView) webMenus.get(id);
					if (view == null) {
						view = new WebMenuView(controller.getOwnerActivity());
						webMenus.put(id, view);
					}
					rootLayout.addView(view, new LinearLayout.LayoutParams(w, h));
					if (!StringUtils.isEmpty(json)) {
						try {
							view.reload(new JSONArray(json));
							view.bind(WebScriptBase.this, controller);
						} catch (JSONException e) {
							Logger.error(e, "Menu.reload failed for %s", json);
						}
					}
					AnimUtil.setFrame(view, x, y, w, h);
					view.setViewId(id);
					addView(3, id, view);
				}
			}
		});
	}

	public void menuCreate_x_y_w_h_(String id, int x, int y, int w, int h) {
		Logger.notImplemented();
	}

	/**
	 * Goes through findView, so "___" ids resolve through the session manager or AppBridge;
	 * unknown ids give "[0, 0, 0, 0]".
	 */
	public String menuFrame_(final String id) {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				WebMenuView view = (WebMenuView) findView(3, id);
				return (view != null) ? JSONUtils.frameOf(view) : "[0, 0, 0, 0]";
			}
		}, "[0, 0, 0, 0]");
	}

	public void menuHide_(final String id) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebMenuView view = (WebMenuView) webMenus.get(id);
				if (view != null) {
					AnimUtil.hide(view);
				}
			}
		});
	}

	public void menuPack_(final String id) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebMenuView view = (WebMenuView) webMenus.get(id);
				if (view != null) {
					view.pack();
				}
			}
		});
	}

	public void menuReload_json_(final String id, final String json) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					WebMenuView view = (WebMenuView) webMenus.get(id);
					if (view != null && !StringUtils.isEmpty(json)) {
						try {
							view.reload(new JSONArray(json));
							view.bind(WebScriptBase.this, controller);
						} catch (JSONException e) {
							Logger.error(e, "Menu.Reload failed for %s", json);
						}
					}
				}
			}
		});
	}

	public void menuSet_x_y_w_h_(final String id, final int x, final int y, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebMenuView view = (WebMenuView) webMenus.get(id);
				if (view != null) {
					AnimUtil.setFrame(view, x, y, w, h);
				}
			}
		});
	}

	public void menuShow_(final String id) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebMenuView view = (WebMenuView) webMenus.get(id);
				if (view != null) {
					AnimUtil.show(view);
				}
			}
		});
	}

	public int model() {
		return 6;
	}

	public void multipleLineInputShow_(final String viewId) {

		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebMultipleInputView multipleLineInput = new WebMultipleInputView((WebActivity) getOwnerActivity(),
						WebScriptBase.this);
				multipleLineInput.setViewId(viewId);
				Dialog dialog = multipleLineInput.createDialog();

				Window win = dialog.getWindow();
				WindowManager.LayoutParams params = win.getAttributes();
				params.gravity = Gravity.BOTTOM;
				dialog.show();
			}
		});
	}

	@Override
	public void onConnectionEstablished() {

	}

	/**
	 * Starts WebViewController.authenticate with both flags true unless the controller is already
	 * authenticating. Errors are caught and logged inside the UI task so they do not escape from
	 * it.
	 */
	@Override
	public void onConnectionLost() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				try {
					WebViewController controller = getController();
					if ((controller != null) && (!controller.isAuthenticating())) {
						Logger.verbose("authenticate");
						WebViewController.authenticate(getOwnerActivity(), controller, true, true);
					} else {
						Logger.verbose("is authenticating");
					}
				} catch (Exception e) {
					Logger.error(e, "failed in onConnectionLost");
				}
			}
		});
	}

	public void openChat() {
		AppBridge.openPage(null, "friends://");
	}

	public void openExternal_(final String url) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.openExternal(url);
				}
			}
		});
	}

	public void openMarket(final String itemIdentifier) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {

				WebViewController controller = getController();
				if (controller != null) {
					controller.openMarket(itemIdentifier);
				}
			}
		});
	}

	public void open_url_in_external_activity(final String url) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// Hands the url to any activity that handles ACTION_VIEW, started from the owner
				// activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getOwnerActivity().startActivity(intent);
			}
		});
	}

	public int orientation() {
		// Falls back to 1 when there is no web view.
		return (webView != null) ? webView.getOrientation() : 1;
	}

	public int pageDBVersion() {

		return WebPageCache.getInstance().getDbVersion();
	}

	public void picturesShow_(final String event) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				PictureListView pLV = new PictureListView((WebActivity) getOwnerActivity(), WebScriptBase.this);
				pLV.setEvent(event);
				Dialog dialog = pLV.createDialog();

				Window win = dialog.getWindow();
				WindowManager.LayoutParams params = win.getAttributes();
				params.gravity = Gravity.BOTTOM;
				dialog.show();
			}
		});
	}

	public int playMusic() {
		// Plays the fixed file under external storage that stopRecord reads; the return value
		// comes from AudioRecorder.play.
		return AudioRecorder.play(new File(Environment.getExternalStorageDirectory()
				+ "/ppy_record/ppy_temp.amr"));
	}

	public int poAppID() {
		return SocialSession.getInstance().getAppId();
	}

	/**
	 * Registers the shared potpListener for the single type given; potpUnregister() removes the
	 * listener completely, while potpUnregister(int) drops only one type.
	 */
	public void potpRegister(int type) {
		try {
			if (PapayaApp.socialService != null) {
				PapayaApp.socialService.addPotpListener(potpListener, new Integer[] { type });
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in potpRegister");
		}
	}

	public void potpSend(int type) {
		potpSend(type, null);
	}

	/**
	 * With empty params the type alone is sent; otherwise params are parsed by
	 * Codec.parseArguments and sent along. Failures are logged rather than thrown.
	 */
	public void potpSend(int type, String params) {
		try {
			if (StringUtils.isEmpty(params)) {
				PapayaApp.notifySocialService(type);
			} else {
				PapayaApp.notifySocialService(type, Codec.parseArguments(params));
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in potpSend");
		}
	}

	public void potpUnregister() {
		if (PapayaApp.socialService != null) {
			PapayaApp.socialService.removePotpListener(potpListener);
		}
	}

	public void potpUnregister(int type) {
		if (PapayaApp.socialService != null) {
			PapayaApp.socialService.removePotpType(potpListener, type);
		}
	}

	/**
	 * Maps notification types to controller actions for the types 1, 2, 4, 8 and 16; any other
	 * value, including a combination of these bits such as 3, is ignored. Type 1 refreshes with
	 * mode 0 when refreshMode is 1 and with refreshMode itself otherwise, so refreshMode 3
	 * refreshes with 3. Nothing happens without a controller.
	 */
	private PotpListener potpListener = new PotpListener() {
		public void onPotp(int type) {
			WebViewController controller = getController();
			if (controller != null) {
				switch (type) {
				case 1: {
					controller.refresh(controller.refreshMode == 1 ? 0 : controller.refreshMode);
					break;
				}
				case 2: {// oauth
					controller.onOAuth();
					break;
				}
				case 4: {// change title
					controller.updateTitle(controller.getCurrentView());
					break;
				}
				case 8: {// server shutdown
					controller.onServerShutdown();
					break;
				}
				case 16: {// purchase product
					controller.onPurchase();
					break;
				}
				}
			}
		}
	};

	// not implemented in android
	public void ppaRegister() {

	}

	/**
	 * Dismisses only if the dialog is still showing, and clears the reference in either case.
	 */
	public void progressDlgHide() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * The dialog cannot be cancelled by the user, so only progressDlgHide closes it.
	 */
	public void progressDlgShow_msg_(String title, String msg) {
		final String titleStr = title;
		final String msgStr = msg;
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(getOwnerActivity());
				progressDialog.setTitle(titleStr);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(msgStr);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public String requestQuery() {
		return StringUtils.isEmpty(requestJson) ? "{}" : requestJson;
	}

	public void saveUser_pwd_md5_(String uname, String pwd, int md5) {
		Logger.verbose("saveUser_pwd_md5_");
	}

	public void selectorShow_(final String event) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				SelectorView selector = new SelectorView((WebActivity) getOwnerActivity(), WebScriptBase.this);
				selector.setEvent(event);
				selector.createDialog().show();
			}
		});
	}

	public String sessionId() {
		SocialSession session = SocialSession.getInstance();
		return session.getSessionId();
	}

	public void setBadgeValue(final String section, final String item, final int val) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				// Applied only while this page is the controller's current view; the arguments are
				// passed in the order val, section, item.
				if (controller != null && controller.getCurrentView() == webView) {
					controller.setBadgeValue(val, section, item);
				}
			}
		});
	}

	public void setRequestJson(String jsonString) {
		requestJson = jsonString;
	}

	public void setSubmitScoreCountryInfo(final String ctrStr, final String sessionStr) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				country = ctrStr;
				sessionType = sessionStr;
			}
		});
	}

	/**
	 * Works only on the horizontal bar created under the id "title", and needs non-empty json.
	 */
	public void setTitleJson_(final String json) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				HorizontalBar bar = (HorizontalBar) horibars.get("title");
				if (bar != null && !StringUtils.isEmpty(json)) {
					try {
						bar.reload(new JSONObject(json), getController());
					} catch (JSONException e) {
						Logger.error(e, "Horibar.reload failed for %s", json);
					}
				}
			}
		});
	}

	/**
	 * Empty url clears the base URL. A url that the web view cannot resolve leaves the current
	 * base URL unchanged.
	 */
	public void setUrl_(String url) {
		PPYWebView view = webView;
		if (view != null) {
			URL urlObj = null;
			if (StringUtils.isEmpty(url)) {
				view.setPapayaUrl(null);
			} else {
				if ((urlObj = view.resolveUrl(url)) != null) {
					view.setPapayaUrl(urlObj);
				}
			}
		}
	}

	public void setUserNickname_(String nick) {
		SocialSession.getInstance().setNickname(nick);
	}

	/**
	 * Replaces only the field; rootLayout stays attached to the web view given to
	 * initializeWebScript.
	 */
	public void setWebView(PPYWebView webView) {
		this.webView = webView;
	}

	public void showAd(String name, int left, int top, int width) {
		// Passes anchor 0 and then left, top and width, so the height falls back to 50.
		showAd(name, 0, left, top, width);
	}

	/**
	 * @param adName
	 *            name of the ad, for example, "papaya", "admob"
	 * @param params
	 *            optional parameters, in following order: anchor, left, top,
	 *            width, height
	 */
	public void showAd(String adName, Integer... params) {
		// Missing trailing params take defaults: anchor 1, left 0, top 0, the web view's width,
		// and height 50. Example: showAd("x", 0, 10, 20, 300) gives a 300 by 50 box at (10, 20)
		// with anchor 0. The params are built on the caller's thread, and ShowAdTask runs on the
		// UI thread.
		PPYWebView view = webView;
		if (view != null) {
			int width = view.getWidth();
			int anchor = (params.length > 0) ? params[0] : 1;
			int left = (params.length > 1) ? params[1] : 0;
			int top = (params.length > 2) ? params[2] : 0;
			int wi = (params.length > 3) ? params[3] : width;
			int hi = (params.length > 4) ? params[4] : 50;
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(wi, hi, left, top);
			DensityUtils.runOnUiThread(new ShowAdTask(this, adName, anchor, param));
		}
	}

	public void showAdOffer_(final String adAppId) {
		// Only the "papaya" id is handled. An existing adView is removed first, so each call
		// leaves a single fresh ad view, centred and loaded with the package name.
		if ("papaya".equals(adAppId)) {
			DensityUtils.runOnUiThread(new Runnable() {
				public void run() {
					PPYWebView view = webView;
					if (view != null) {
						if (view.adView != null) {
							view.removeView(view.adView);
							view.adView = null;
						}
						view.adView = new PPYAdView(view.getActivity());
						view.adView.setGravity(Gravity.CENTER);
						view.addView(view.adView);
						view.adView.loadAd(AppConstants.packageName);
						view.adView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public void showAdmobx_y_w_(int left, int top, int width) {
		// The coordinates are not passed on, so showAd's defaults apply: anchor 1 and full width
		// by 50 at 0,0.
		showAd("admob");
	}

	public void showExchangeChipsx_y_papaya_(int left, int top, int papayas) {
	}

	public void showFloatAd(String adAppId) {
		showAd(adAppId);
	}

	public void showMap(final int lat, final int lng, final int w, final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (Logger.debugEnabled) {
					Logger.debug("lat = %d,lng = %d,ed w = %d,ed h = %d", lat, lng, w, h);
				}
				PPYWebView view = webView;
				if (view != null) {
					// Height is the requested h plus 50, capped at the web view's height: h 300
					// gives 320 in a 320-high view and 350 in a 480-high view. The map is added to
					// the web view, started and then hidden.
					int height = Math.min(h + 50, view.getHeight());
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, height, 0, 0);
					PPYMapActivity map = new PPYMapActivity(getController(), lat, lng, w, h, (WebActivity) view
							.getActivity());
					findParent(0).addView(map, params);
					map.start();
					map.setVisibility(View.GONE);
				}
			}
		});
	}

	public void showPayment(final float amount, final String currency) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {

				PaymentHooks.reportAmount(getOwnerActivity(), amount, currency);
			}
		});
	}

	public void showPaypalButton(int width, int left, int top, String btnType) {
		final String bType = btnType;
		final int w = width;
		final int l = left;
		final int t = top;
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {

				PaymentHooks.showPaymentView(webView, l, t, w, bType);

			}
		});
	}

	/**
	 * The dialog can be dismissed only when showLater is 1, and it is shown on AppBridge's active
	 * activity rather than the owner activity.
	 */
	public int showRegistrationDialog(int purpose, int showLater) {
		boolean canDismiss = (showLater == 1);
		return new RegistrationFlow(AppBridge.getActiveActivity()).showRegistrationDialog(purpose, canDismiss);
	}

	public void showSubmitScoreDialog(final int score) {
	}

	public void showToast(String toastText) {
		DensityUtils.showToast(toastText, Toast.LENGTH_SHORT);
	}

	/**
	 * Any positive duration gives LENGTH_LONG; zero or a negative duration gives LENGTH_SHORT.
	 */
	public void showToast(String toastText, int duration) {
		int dura = Toast.LENGTH_SHORT;
		if (duration > 0) {
			dura = Toast.LENGTH_LONG;
		} else {
			dura = Toast.LENGTH_SHORT;
		}
		DensityUtils.showToast(toastText, dura);
	}

	/**
	 * Returns "" when FileUtils.sign throws; the error is logged only in debug.
	 */
	public String signature(String url) {
		String result = "";
		try {
			result = FileUtils.sign(url);
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				Logger.debug(e, "Failed in signature");
			}
		}
		return result;
	}

	public String socialAPIKey() {
		return SettingsHolder.getInstance().getApiKey();
	}

	public int socialAPIVersion() {
		return SocialSettings.apiVersion;
	}

	public String socialIdentifier() {
		return SocialSettings.packageName;
	}

	public String source() {
		return AppConstants.source;
	}

	/**
	 * Price and papayas go into AmazonConfig's static fields before AmazonActivity is started from
	 * the owner activity.
	 */
	public void startAmazon(String price, String papayas) {
		AmazonConfig.price = price;
		AmazonConfig.papayas = papayas;
		Intent intent = new Intent(getOwnerActivity(), AmazonActivity.class);
		getOwnerActivity().startActivity(intent);
	}

	/**
	 * Runs on the caller's thread. The positive button gets an OkListener with the content and
	 * number, and the negative button an OffListener. messageReceiver is created once and reused,
	 * and is registered with the application for the "papayamobile.ct.sms.send" action.
	 */
	public void startApiSMS(String number, String content, String title, String message, String leftBtn, String offBtn) {
		Logger.debug("send message number = %s mess content = %s", number, content);
		CustomDialog.Builder cdb = new CustomDialog.Builder(getOwnerActivity());
		cdb.setTitle(title);
		cdb.setMessage(message);
		cdb.setPositiveButton(leftBtn, new OkListener(this, content, number));
		cdb.setNegativeButton(offBtn, new OffListener(this));
		cdb.show();
		if (messageReceiver == null) {
			messageReceiver = new MessageReceiver(this);
		}

		IntentFilter intentFilter = new IntentFilter("papayamobile.ct.sms.send");
		Application application = PapayaApp.getApplication();
		application.registerReceiver(messageReceiver, intentFilter);

	}

	public void startGameEngine() {

	}

	/**
	 * Adds the controller as a LocationTracker listener; stopLocationManager removes the same
	 * controller.
	 */
	public void startLocationManager() {
		WebViewController controller = getController();
		if (controller != null) {
			LocationTracker.getInstance().addListener(controller);
		}
	}

	/**
	 * The content is parsed by Codec.parseJson before AjaxClient.post is called.
	 */
	public void startPost(final String content) {
		ajaxClient.post(Codec.parseJson(content));
	}

	/**
	 * Passes the payload, the owner activity and the controller to the billing factory; without a
	 * controller nothing is started.
	 */
	public void startPurchase_(final String payload) {
		WebViewController controller = getController();
		if (controller != null) {
			BillingFactory.getInstance().startPurchase(controller.getOwnerActivity(), controller, payload);
		}
	}

	public int startRecord() {
		Logger.debug("test start Record!");
		int result = AudioRecorder.startRecording();
		return result;
	}

	public void startZong(final String action) {
		PaymentProvider.dispatch(getOwnerActivity(), getController(), action);
	}

	public void stopLocationManager() {
		WebViewController controller = getController();
		if (controller != null) {
			LocationTracker.getInstance().removeListener(controller);
		}
	}

	public void stopMusic() {
		AudioRecorder.stopPlaying();
	}

	/**
	 * Stops recording, prepares a MediaPlayer on the temp file to read its duration, copies the
	 * bytes into a new disk-cache file, and calls the page's callback with a JSON pair of the
	 * prefixed cache name and the duration. If prepare fails, the error is logged and getDuration
	 * is still read.
	 */
	public void stopRecord(String callback) {
		AudioRecorder.stopRecording();
		Logger.debug("web script !stop Record! ");
		File sourceFile = new File(Environment.getExternalStorageDirectory() + "/ppy_record/ppy_temp.amr");
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
			mediaPlayer.prepare();
		} catch (Exception e) {
			Logger.error(e, "stop Record! error");
		}
		Integer length = mediaPlayer.getDuration();
		Logger.debug("length of mediaplayer =%d sting = %s", length, length.toString());

		byte[] temp = IoUtils.readFile(sourceFile);

		// The current time in milliseconds gives each recording its own cache file name.
		String cacheName = "papaya_record" + System.currentTimeMillis();

		File soundFile = CacheManager.getDiskCache().getFile(cacheName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(soundFile);
			fos.write(temp);
			Logger.debug("stop Record! write it into cache! ");
		} catch (Exception e) {
			Logger.error(e, "save sound into cache error %s", e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.error(e, "PlayByteMuisc close error %s", e.getMessage());
				}
			}
		}

		// The player is released only after the duration was read and the file copied.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		PPYWebView view = webView;

		JSONArray voice = new JSONArray();
		voice.put(ScriptPrefix.prefix + soundFile.getName());
		voice.put(length);
		Logger.debug("callJSFunc callbak=  %s,voice = %s", callback, voice.toString());
		if (view != null && !StringUtils.isEmpty(callback)) {
			// The JSON goes through Codec.escape because it is placed inside a single-quoted
			// JavaScript string, for example onVoice('...') for a callback named onVoice.
			view.evaluateFormat("%s('%s')", callback, Codec.escape(voice.toString()));
		}
	}

	public int supportAccountManager() {
		return 1;
	}

	/**
	 * Gives 1 only when the asset opens and the named class exists. The stream serves only as a
	 * presence check and is closed on the path that returns 1.
	 */
	public int supportAlipay() {
		InputStream is = null;
		try {
			is = PapayaApp.getApplication().getAssets().open("mobile_sp.apk");
		} catch (IOException e1) {
			Logger.warn(e1, "alipay apk failed!");
			return 0;
		}
		if (!StringUtils.classExists("com.alipay.android.app.IAlixPay") || is == null) {
			return 0;
		} else {

			try {
				is.close();
			} catch (IOException e) {
				Logger.warn(e, "close inputstream");
			}

			return 1;
		}

	}

	public int supportAppManager() {
		return AppManager.supported ? 1 : 0;
	}

	public int supportFacebook() {
		return 1;
	}

	public int supportLBS() {
		return LocationConfig.supported ? 1 : 0;
	}

	public int supportMarket() {
		return DeviceInfo.supportsMarket() ? 1 : 0;
	}

	public int supportPaypal() {
		return 1;
	}

	public int supportPicasa() {
		return DeviceInfo.supportsPicasa() ? 1 : 0;
	}

	public int supportPurchase() {
		return 1;
	}

	public int supportRecord() {
		return 1;
	}

	public int supportTapjoy() {
		return 0;
	}

	public int supportZong() {
		return PaymentProvider.enabled ? 1 : 0;
	}

	public int supportamazonpayment() {
		return 1;
	}

	/**
	 * Any positive value turns the flag on, and zero or a negative value turns it off; the two
	 * switch methods below follow the same rule.
	 */
	public void switchGlobalReusable_(int reusable) {
		if (webView != null) {
			webView.setGlobalReusable(reusable > 0);
		}
	}

	public void switchRecyclable_(int recyclable) {
		if (webView != null) {
			webView.setRecyclable(recyclable > 0);
		}
	}

	public void switchReusable_(int reusable) {
		if (webView != null) {
			webView.setReusable(reusable > 0);
		}
	}

	public String tabName() {
		Activity activity = getOwnerActivity();
		// Gives "" when the owner activity is not a WebActivity, including when it is null.
		return (activity instanceof WebActivity) ? ((WebActivity) activity).getTabName() : "";
	}

	public void takePhoto(final String url) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {

					// Any existing file at this path is deleted before the controller is asked to
					// take the photo with it and index -1.
					File photo = new File(Environment.getExternalStorageDirectory(), "papaya_post_photo.jpg");

					FileUtils.delete(photo);
					controller.takePhoto(url, photo, -1);
				}
			}
		});
	}

	public void updateTitle_(final String title) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.getOwnerActivity().setTitle(title);
				}
			}
		});
	}

	public void updateViewsVisibility(int action) {
		viewRegistry.updateVisibility(action);
	}

	public void uploadCamera() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					// uploadCamera passes 1 and uploadLocal passes 0 to the same controller menu.
					controller.showUploadMenu(1);
				}
			}
		});
	}

	public void uploadLocal() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.showUploadMenu(0);
				}
			}
		});
	}

	/**
	 * Debug builds send __d=d where release builds send __id with the package name. With
	 * apiVersion 3, package "p" and language "en", a release build gives
	 * "__m=social_170&__v=3&__id=p&__lang=en".
	 */
	public String urlSuffix() {
		String format = null;
		if (AppConstants.debug) {
			format = StringUtils.format("__m=%s&__v=%d&__d=d&__lang=%s", "social_170", SocialSettings.apiVersion,
					AppConstants.language);
		} else {
			format = StringUtils.format("__m=%s&__v=%d&__id=%s&__lang=%s", "social_170", SocialSettings.apiVersion,
					SocialSettings.packageName, AppConstants.language);
		}
		return format;
	}

	public int userId() {
		return SocialSession.getInstance().getUserId();
	}

	public String userNickname() {
		return SocialSession.getInstance().getNickname();
	}

	public int version() {
		return AppConstants.versionCode;
	}

	/**
	 * Only views that implement IController can be configured; a missing view, a non-controller
	 * view and bad json are each logged rather than thrown.
	 */
	public void viewConfig_type_json_(final String viewId, final int type, final String json) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				Object viewObject = findView(type, viewId);
				if (viewObject != null) {
					if (viewObject instanceof IController) {
						IController vc = (IController) viewObject;
						try {
							vc.configure(null, new JSONObject(json));
						} catch (JSONException e) {
							Logger.error(e, "failed to config view using json");
						}
					} else {
						Logger.info("view is not controller, cannot be configed %s", viewId);
					}
				} else {
					Logger.info("cannot find view to config %s:%s", viewId, type);
				}
			}
		});
	}

	/**
	 * The overlay layout is created the first time an overlay can be built. It fills the width
	 * (-1) with the web view's current height at 0,0 of findParent(2), and each overlay added to
	 * it starts GONE.
	 */
	public void viewCreate_type_(final String viewId, final int type) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				OverlayView overlay = OverlayView.create(WebScriptBase.this, type, viewId, getController());
				if (overlay != null) {
					if (overlayLayout == null) {
						overlayLayout = new AbsoluteLayout(getOwnerActivity());
						findParent(2).addView(overlayLayout,
								new AbsoluteLayout.LayoutParams(-1, webView.getHeight(), 0, 0));
					}
					overlay.setVisibility(View.GONE);
					overlayLayout.addView(overlay);
				} else {
					Logger.warn("cannot create native view: %s", type);
				}
			}
		});
	}

	/**
	 * Cancels any animation and detaches the view before unregistering it, so findView no longer
	 * returns it afterwards.
	 */
	public void viewDestroy_type_(final String viewId, final int type) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View view = (View) findView(type, viewId);
				if (view != null) {
					AnimUtil.cancel(view);
					DensityUtils.removeFromParent(view);
					removeView(type, viewId);
				}
			}
		});
	}

	public String viewFrame_type_(final String viewId, final int type) {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				String result = "[0, 0, 0, 0]";
				View view = (View) findView(type, viewId);
				if (view != null) {
					result = JSONUtils.frameOf(view);
				}
				return result;
			}
		}, "[0, 0, 0, 0]");
	}

	/**
	 * A positive animated value requests an animated hide.
	 */
	public void viewHide_type_animated_(final String viewId, final int type, final int animated) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View view = (View) findView(type, viewId);
				if (view != null) {
					AnimUtil.hide(view, animated > 0);
				}
			}
		});
	}

	public void viewResetDelegate_type_(String viewId, int type) {
	}

	public void viewSetColor_type_property_color_alpha_(final String viewId, final int type, final String property,
			final int color, final int alpha) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View view = (View) findView(type, viewId);
				if (view != null) {
					JSONUtils.setColor(view, property, color, alpha);
				}
			}
		});
	}

	public void viewSetFont_type_property_fontName_size_(String viewId, int type, String property,
			String fontName, int size) {
	}

	public void viewSet_type_property_value_(final String viewId, final int type, final String property,
			final String value) {
		Logger.info("id %s , type %s , property %s , value %s", viewId, type, property, value);
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View view = (View) findView(type, viewId);
				if (view != null) {
					JSONUtils.setProperty(view, property, value, getController());

				}
			}
		});
	}

	public void viewSet_type_x_y_w_h_(final String viewId, final int type, final int x, final int y, final int w,
			final int h) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View view = (View) findView(type, viewId);
				if (view != null) {
					// Setting a frame also makes the view visible.
					AnimUtil.setFrame(view, x, y, w, h);
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The view is first made INVISIBLE with its animation cleared. It is attached with screen-size
	 * params only when it has no parent yet, and then faded in or shown at once. When parentType
	 * finds no parent, a warning is logged and the view is still made visible where it is.
	 */
	public void viewShow_type_parent_animated_(final String viewId, final int type, final int parentType,
			final int animated) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				View v = (View) findView(type, viewId);
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
					v.clearAnimation();
					ViewGroup parent = findParent(parentType);
					if (parent == null) {
						Logger.warn("cannot find parent for %d", parentType);
					}
					if ((parent != null) && (v.getParent() == null)) {
						parent.addView(v, new LinearLayout.LayoutParams(AppConstants.screenWidth, AppConstants.screenHeight));
					}
					if (animated >= 1) {
						AnimUtil.fadeIn(v, 0);
					} else {
						v.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public int viewVisible_type_(final String viewId, final int type) {
		return (Integer) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				int result = 0;
				View view = (View) findView(type, viewId);
				if (view != null) {
					result = view.getVisibility() == View.VISIBLE ? 1 : 0;
				}
				return result;
			}
		}, 0);
	}

	/**
	 * "undefined" covers an unknown view and is also the fallback when the UI call cannot answer.
	 */
	public String view_type_property_(final String viewId, final int type, final String property) {
		return (String) DensityUtils.callOnUiThread(new Callable() {
			public Object call() {
				String result = "undefined";
				View view = (View) findView(type, viewId);
				if (view != null) {
					result = JSONUtils.getProperty(view, property);
				}
				return result;
			}
		}, "undefined");
	}

	public void webDlgHide() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if ((controller != null) && (controller.webDialog != null)) {
					controller.webDialog.hide();
				}
			}
		});
	}

	/**
	 * Passes args to the open web dialog; nothing happens without a controller or a dialog.
	 */
	public void webDlgParentCall_(final String args) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if ((controller != null) && (controller.webDialog != null)) {
					controller.webDialog.parentCall(args);
				}
			}
		});
	}

	public void webDlgShow_(final String str) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.showWebDialog(str);
				}
			}
		});
	}

	public void webloaded() {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				WebViewController controller = getController();
				if (controller != null) {
					controller.onWebviewLoaded(webView);
				}
			}
		});
	}

	/**
	 * Handles the send result that startApiSMS registers for. RESULT_OK shows the sms_success
	 * string and any other code shows sms_failed, both as long toasts. It then unregisters the
	 * script's current receiver and clears the field, so the next startApiSMS creates a new one.
	 */
	public static class MessageReceiver extends BroadcastReceiver {
		final WebScriptBase base;

		public MessageReceiver(WebScriptBase base) {
			this.base = base;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			int resultCode = getResultCode();

			if (action.equals("papayamobile.ct.sms.send")) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(PapayaApp.getApplication(), PapayaApp.getStringByName("sms_success"), Toast.LENGTH_LONG).show();
					if (Logger.debugEnabled) {
						Logger.debug("send sms successfull");
					}
					break;
				default:
					Toast.makeText(PapayaApp.getApplication(), PapayaApp.getStringByName("sms_failed"), Toast.LENGTH_LONG).show();
					if (Logger.debugEnabled) {
						Logger.debug("send sms failed");
					}
				}
				Logger.debug("unregister");

				if (base.messageReceiver != null) {
					PapayaApp.getApplication().unregisterReceiver(base.messageReceiver);
					base.messageReceiver = null;
				}

			}
		}
	}

	/**
	 * Null until startApiSMS creates it, and reset to null by MessageReceiver after one send
	 * result.
	 */
	MessageReceiver messageReceiver = null;

}
