/*
 * Keeps track of the app's activities and sends navigation and overlay dialogs to them, all
 * through static state. Lifecycle hooks add and remove activities, and the resume and pause hooks
 * keep a weak reference to the resumed one. Other methods use that activity as a fallback context
 * and as the owner of overlay dialogs. Navigation and overlay calls made off the main thread are
 * posted to the UI thread, then build an intent for a tab, the friends or chat screen, or a web
 * page. Overlay dialogs are cached by a key that toOverlayKey derives from a style number, and
 * several styles share one key.
 */
package com.jalvedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import com.jalvedex.analytics.AnalyticsLifecycle;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ChatManager;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.chat.ChatActivity;
import com.jalvedex.chat.FriendsActivity;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.ObserverList;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.OverlayProgressDialog;
import com.jalvedex.view.TitleDialog;
import com.jalvedex.web.ViewRegistry;
import com.jalvedex.web.WebActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppBridge {
	/**
	 * Set on each resume; onActivityPaused clears it only if the pausing activity is still this
	 * one. Being weak, it does not keep that activity reachable.
	 */
	private static WeakReference activeActivity;
	/**
	 * Only these classes get an entry in singletonActivities; registering a second instance
	 * replaces the first after logging an error.
	 */
	private static final List singletonActivityClasses = Arrays.asList(
			// activities that have to run in singleton mode
			com.jalvedex.social.SocialRegistrationActivity.class
			);
	private static final ViewRegistry pageViews = new ViewRegistry();
	/**
	 * Every activity passed to registerActivity and not yet removed by unregisterActivity or
	 * onActivityDestroyed, in registration order.
	 */
	private static final ObserverList activities = new ObserverList(8);
	/**
	 * Maps an activity class to a WeakReference to its live instance.
	 */
	private static final HashMap singletonActivities = new HashMap(2);
	/**
	 * Overlay key to cached dialog, where the key comes from toOverlayKey. An entry can hold null,
	 * which getOverlayDialog treats as "build a new one".
	 */
	private static final SparseArray overlayDialogs = new SparseArray(8);
	public static int pendingDialogId = -1;
	/**
	 * Reset on every resume and returned by getActiveTime.
	 */
	private static Date activeSince = new Date();
	
	private AppBridge() {
	}

	public synchronized static Activity getActiveActivity() {
		if (activeActivity == null) {
			return null;
		}
		// Returns null both when nothing is resumed and when the referenced activity has been
		// collected.
		return (Activity)activeActivity.get();
	}
	
	public synchronized static Activity getSingleton(Class type) {
		// The check only logs, and only in debug builds. For a class not in the list the lookup
		// still runs and returns null, because such classes are never put into the map.
		if (AppConstants.debug && !singletonActivityClasses.contains(type)) {
			Logger.error("%s is not a singleton class!!!", type);
		}
		WeakReference ref = (WeakReference)singletonActivities.get(type);
		return ref == null ? null : (Activity)ref.get(); 
	}
	
	/**
	 * Matches on type, subclasses included, and on hashCode, and returns the first hit in
	 * registration order.
	 */
	public synchronized static Activity findActivity(Class type, int hashcode) {
		for (int i = 0, size = activities.size(); i < size; ++i) {
			Activity activity = (Activity)activities.get(i);
			if (activity != null && type.isInstance(activity) && activity.hashCode() == hashcode) {
				return activity;
			}
		}
		return null;
	}	
	
	/**
	 * Style numbers 1 to 10 pick both the cached dialog (see toOverlayKey) and the text set on it
	 * below.
	 */
	public static void showOverlayDialog(final int style) {
		// Like dismissOverlay: the socket thread asks for overlays too, and dialogs are built on the UI thread.
		if (DensityUtils.isMainThread()) {
			showOverlayDialog(style, null);
		}
		else {
			DensityUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showOverlayDialog(style, null);
				}
			});
		}
	}	
	
	/**
	 * The dialog is fetched by the style's overlay key, then restyled before it is
	 * shown, so a shared dialog takes the text of the last style shown.
	 */
	private static void showOverlayDialog(int style, Context context) {
		TitleDialog dialog = getOverlayDialog(toOverlayKey(style));
		if (dialog != null) {
			switch (style) {
			case 1:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("alert_sync_importing")));
				break;
			case 2:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("alert_sync_exporting")));
				break;
			case 3:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("alert_sync_merging")));
				break;
			case 4:
				// The title depends on whether the store already holds an account: reconnect if it
				// does, connect if not.
				dialog.setTitle(PapayaApp.getRmsStore().hasAccount() ? ResourceHelper.getStringId("base_reconnect") : ResourceHelper.getStringId("base_connect"));
				dialog.setMessage(PapayaApp.socialService.getEntryAddress());
				break;
			case 5:
				dialog.getTextView().setTimedText(15000, PapayaApp.getString(ResourceHelper.getStringId("base_login")), PapayaApp.getString(ResourceHelper.getStringId("base_stilllogin")));
				dialog.setMessage(PapayaApp.socialService.getEntryAddress());
				break;
			case 6:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("base_tryconnect")));
				dialog.setTitle(ResourceHelper.getStringId("warning"));
				break;
			case 7:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("base_entry_wait")));
				dialog.setTitle(ResourceHelper.getStringId("base_entry_clear"));				
				break;
			// These styles keep whatever the key's builder set up. Style 9 maps to key 2, so it
			// shows the exit confirmation unchanged. Style 8 maps to -1, for which
			// getOverlayDialog builds no dialog.
			case 8: // use default style
			case 9:
				break;
			case 10:
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("alert_updating")));
				break;
			default:
				Logger.error("Unknown dialog style: " + style);
				break;
			}
			dialog.show();
		}
		else {
			// Reached when no activity is resumed or the key has no builder.
			Logger.error("Overlay dialog %d is not implemented yet", style);
		}
	}
					

	public synchronized static void registerActivity(Activity activity) {
		// Analytics hears of the activity before any bookkeeping.
		AnalyticsLifecycle.onActivityCreated(activity);
		if (singletonActivityClasses.contains(activity.getClass())) {
			if (getSingleton(activity.getClass()) != null) {
				Logger.error("Duplicated singleton activity INSTANCEs: " + activity.getClass());
			}
			// The new instance replaces any earlier entry even after the duplicate error is
			// logged.
			singletonActivities.put(activity.getClass(), new WeakReference(activity));
		}
		activities.add(activity);
	}
	
	/**
	 * Takes a comma-separated list of flag words and ORs each known word into the same intent.
	 * Unknown words are ignored, and words are not trimmed, so "newtask,cleartop" adds NEW_TASK
	 * and CLEAR_TOP while "newtask, cleartop" adds only NEW_TASK. A null list returns the intent
	 * unchanged.
	 */
	private static Intent applyLaunchFlags(Intent intent, String launchFlags) {
		if (launchFlags != null) {
			String[] words = launchFlags.split(",");
			for (String word: words) {
				if ("newtask".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				else if ("cleartop".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}				
				else if ("nohistory".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				else if ("singletop".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				else if ("reorder".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				else if ("multitask".equals(word)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
			}			
		}
		return intent;
	}
		
	public static void openUserProfile(Activity context, int uid) {
		// The user's own id and friends get the friend home page; anyone else gets the info page.
		// For example, uid 42 when not a friend opens "static_userinfo?uid=42".
		if (uid == ChatManager.selfCard.getUserId() || PapayaApp.getRmsStore().getFriends().isFriend(uid)) {
			openPage(context, "static_friend_home?uid=" + uid, null, true, null);
		}
		else {
			openPage(context, "static_userinfo?uid=" + uid, null, true, null);
		}		
	}	

	public static void startActivityForResultSafely(final Activity context, final Intent intent, final int requestCode) {
		// A null activity only logs and starts nothing. startActivitySafely instead lets
		// startActivityNow find a fallback context.
		if (context != null) {
			if (DensityUtils.isMainThread()) {
				context.startActivityForResult(intent, requestCode);
			}
			else {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						context.startActivityForResult(intent, requestCode);
					}
				};
				DensityUtils.runOnUiThread(runnable);
			}
		}
		else {
			Logger.error("null activity or intent to startActivityForResult: %s, %d", intent, requestCode);
		}
	}	
	
	public static void startActivitySafely(final Context context, final Intent intent) {
		if (DensityUtils.isMainThread()) {
			startActivityNow(context, intent);
		}
		else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					startActivityNow(context, intent);
				}
			};
			DensityUtils.runOnUiThread(runnable);
		}
	}
	
	/**
	 * Uses the defaults: no tab, session id required, no launch flags.
	 */
	public static void openPage(Context context, final String url) {
		openPage(context, url, null, true, null);
	}	
	
	public static void openPage(Context context, final String url, final String tab) {
		openPage(context, url, tab, true, null);
	}
	
	/**
	 * Runs openTabPage at once on the main thread, else posts it to the UI thread. The call never
	 * blocks, so an off-thread caller returns before the page opens.
	 */
	public static void openPage(final Context context, final String url, final String tab, final boolean requireSid, final String launchFlags) {
		if (DensityUtils.isMainThread()) {
			openTabPage(context, url, tab, requireSid, launchFlags);
		}
		else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					openTabPage(context, url, tab, requireSid, launchFlags);
				}
			};
			DensityUtils.runOnUiThread(runnable);
		}
	}
	
	public static void openPageSilently(Context context, String url, String tab) {
		openPageSilently(context, url, tab, true, null);
	}
	
	/**
	 * Same as openPage, except that the EntryActivity intent it may build carries is_playing
	 * false.
	 */
	public static void openPageSilently(final Context context, final String url, final String tab, final boolean requireSid, final String launchFlags) {
		if (DensityUtils.isMainThread()) {
			openTabPageSilently(context, url, tab, requireSid, launchFlags);
		}
		else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					openTabPageSilently(context, url, tab, requireSid, launchFlags);
				}
			};
			DensityUtils.runOnUiThread(runnable);
		}
	}	
	
	/**
	 * A non-empty tab wins over the url: the url is then only loaded inside that tab, or passed to
	 * EntryActivity as an extra. With both tab and url empty, nothing happens.
	 */
	static void openTabPage(Context context, String url, String tab, boolean requireSid, final String launchFlags) {
		if (!StringUtils.isEmpty(tab)) { // open tab uri
			EntryActivity tabGroup = null;
			// The tab host is the context itself or, for an activity hosted in a tab, its parent.
			// Any other context, including null, leads to launching EntryActivity instead.
			if (context != null) {
				if (context instanceof EntryActivity) {
					tabGroup = (EntryActivity)context;
				}
				else if (context instanceof Activity && ((Activity) context).getParent() instanceof EntryActivity) {
					tabGroup = (EntryActivity)((Activity) context).getParent();
				}
			}
			
			int tabCode = EntryActivity.getTabIndex(tab);
			if (tabCode >= 0) {
				if (tabGroup != null) {
					tabGroup.switchTab(tabCode);
					// The url is dropped silently unless the tab's current activity is a
					// WebActivity.
					if (!StringUtils.isEmpty(url) && tabGroup.getCurrentActivity() instanceof WebActivity) {
						((WebActivity)tabGroup.getCurrentActivity()).openUrl(url);
					}
				}
				else {
					// No tab host is reachable, so EntryActivity is started and told which tab to
					// select and what url to load, with is_playing true.
					Intent intent = new Intent(PapayaApp.getApplication(), EntryActivity.class).
							putExtra("active_tab", tab).
							putExtra("active_tab_url", url).
							putExtra("is_playing", true);					
					startActivitySafely(context, applyLaunchFlags(intent, launchFlags));
				}
			}
			else {
				Logger.warn("unknown tab name: " + tab);
			}
		}
		else if (!StringUtils.isEmpty(url)) { // direct url
			final Intent intent;
			if ("friends://".equals(url)) {
				intent = new Intent(PapayaApp.getApplication(), FriendsActivity.class);
			}
			else if ("chat://".equals(url)) {
				intent = new Intent(PapayaApp.getApplication(), ChatActivity.class);
			}
			else {
				intent = new Intent(PapayaApp.getApplication(), WebActivity.class).
						putExtra("init_url", url).
						putExtra("extra_require_sid", requireSid);
			}
			startActivitySafely(context, applyLaunchFlags(intent, launchFlags));
		}
	}
	
	static void openTabPageSilently(Context context, String url, String tab, boolean requireSid, final String launchFlags) {
		if (!StringUtils.isEmpty(tab)) { // open tab uri
			EntryActivity tabGroup = null;
			if (context != null) {
				if (context instanceof EntryActivity) {
					tabGroup = (EntryActivity)context;
				}
				else if (context instanceof Activity && ((Activity) context).getParent() instanceof EntryActivity) {
					tabGroup = (EntryActivity)((Activity) context).getParent();
				}
			}
			
			int tabCode = EntryActivity.getTabIndex(tab);
			if (tabCode >= 0) {
				if (tabGroup != null) {
					tabGroup.switchTab(tabCode);
					if (!StringUtils.isEmpty(url) && tabGroup.getCurrentActivity() instanceof WebActivity) {
						((WebActivity)tabGroup.getCurrentActivity()).openUrl(url);
					}
				}
				else {
					// This is the only line that differs from openTabPage: is_playing is false
					// here.
					Intent intent = new Intent(PapayaApp.getApplication(), EntryActivity.class).
							putExtra("active_tab", tab).
							putExtra("active_tab_url", url).
							putExtra("is_playing", false);					
					startActivitySafely(context, applyLaunchFlags(intent, launchFlags));
				}
			}
			else {
				Logger.warn("unknown tab name: " + tab);
			}
		}
		else if (!StringUtils.isEmpty(url)) { // direct url
			final Intent intent;
			if ("friends://".equals(url)) {
				intent = new Intent(PapayaApp.getApplication(), FriendsActivity.class);
			}
			else if ("chat://".equals(url)) {
				intent = new Intent(PapayaApp.getApplication(), ChatActivity.class);
			}
			else {
				intent =  new Intent(PapayaApp.getApplication(), WebActivity.class).
						putExtra("init_url", url).
						putExtra("extra_require_sid", requireSid);
			}
			startActivitySafely(context, applyLaunchFlags(intent, launchFlags));			
		}		
	}	
	
	/**
	 * If nothing is resumed, a null context reaches startActivityNow, which then uses the
	 * application context.
	 */
	public synchronized static void startActivityFromCurrent(Intent intent) {
		startActivitySafely(getActiveActivity(), intent);
	}
	
	public static void showToast(String message) {
		DensityUtils.showToast(message, Toast.LENGTH_LONG);
	}	
	
	/**
	 * Requires the exact class, unlike findActivity, which also accepts subclasses. Any exception
	 * while walking the list is logged and gives null.
	 */
	public synchronized static Activity findActivityByClass(Class clazz) {
		try {
			for (int i = 0, size = activities.size(); i < size; ++i) {
				Activity activity = (Activity)activities.get(i);
				if (activity != null && clazz.equals(activity.getClass())) {
					return activity;
				}
			}
		}
		catch (Exception e) {
			Logger.error(e, "Failed to find activity: " + clazz);
		}		
		return null;
	}
	
	/**
	 * A cached dialog built on an activity other than the resumed one is
	 * dismissed and rebuilt on the current one. With no active activity, nothing is built. Unknown
	 * keys cache null.
	 */
	private static TitleDialog getOverlayDialog(int key) {
		TitleDialog dialog = (TitleDialog)overlayDialogs.get(key);
		// Compares the cached dialog's context with the resumed activity, so a dialog built for an
		// activity that is no longer in front is thrown away and rebuilt.
		if (dialog != null && activeActivity != null && !((Activity)activeActivity.get()).equals(dialog.getContext())) {
			overlayDialogs.remove(key);
			dialog.dismiss();
			dialog = null;
		}
		if (dialog == null && activeActivity != null) {
			switch (key) {
			// Keys 0, 3, 4 and 5 all build the same kind of non-cancelable progress dialog. They
			// are kept under separate keys so that each can be shown and dismissed on its own.
			case 0:
				dialog = new OverlayProgressDialog(getActiveActivity());
				dialog.setCancelable(false);
				break;
			case 1:
				dialog = new TitleDialog(getActiveActivity());
				dialog.setNegativeButton(PapayaApp.getString(ResourceHelper.getStringId("base_connect_latter")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}			
				});
				dialog.setPositiveButton(PapayaApp.getString(ResourceHelper.getStringId("base_connect_now")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Suspend mode is lifted before connect is called, and the dialog closes
						// after the connect request.
						PapayaApp.socialService.disableSuspendMode();
						PapayaApp.socialService.connect();
						dialog.dismiss();
					}			
				});				
				break;
			case 2:
				dialog = new TitleDialog(getActiveActivity());
				dialog.setTitle(PapayaApp.getString(ResourceHelper.getStringId("warning")));
				dialog.setMessage(PapayaApp.getString(ResourceHelper.getStringId("base_exit_confirm")));
				dialog.setNegativeButton(PapayaApp.getString(ResourceHelper.getStringId("base_no")), 
								new CancelListener());
				dialog.setPositiveButton(PapayaApp.getString(ResourceHelper.getStringId("base_yes")), 
								new ExitListener());	
				break;	
			case 3:
				dialog = new OverlayProgressDialog(getActiveActivity());
				dialog.setCancelable(false);
				break;
			case 4:
				dialog = new OverlayProgressDialog(getActiveActivity());
				dialog.setCancelable(false);
				break;
			case 5:
				dialog = new OverlayProgressDialog(getActiveActivity());
				dialog.setCancelable(false);
				break;					
			default:
				Logger.error("unknown dialog id: " + key);
				break;
			}
			overlayDialogs.put(key, dialog);
		}
		return dialog;
	}
	
	/**
	 * Styles that share a key share one dialog. Styles 1 to 3 all map to key 5, so showing style 2
	 * while style 1 is up only changes its message, and dismissing style 3 closes it. Styles 4 and
	 * 5 both map to key 0. Style 8 and unknown styles give -1.
	 */
	private static int toOverlayKey(int type) {
		switch (type) {
		case 1:
		case 2:
		case 3:
			return 5;
		case 4:
			return 0;
		case 5:
			return 0;
		case 6:
			return 1;
		case 7:
			return 4;
		case 8:
			return -1;
		case 9:
			return 2;
		case 10:
			return 3;
		default:
			Logger.error("Unknown dialog style: " + type);
			break;
		}
		return -1;
	}
	
	/**
	 * Takes the same style numbers as showOverlayDialog and posts to the UI thread when called
	 * from elsewhere.
	 */
	public static void dismissOverlay(final int type) {
		if (DensityUtils.isMainThread()) {
			dismissOverlayDialog(type);
		}
		else {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dismissOverlayDialog(type);
				}
			};
			DensityUtils.runOnUiThread(runnable);			
		}
	}
	
	private static void dismissOverlayDialog(int type) {
		// Dismissing goes by key, not by style. For example, dismissOverlay(1) removes key 5 even
		// if that dialog was last shown as style 3.
		int id = toOverlayKey(type);
		TitleDialog dialog = (TitleDialog)overlayDialogs.get(id);
		if (dialog != null) {
			// The entry is removed from the cache, so the next show builds a fresh dialog.
			overlayDialogs.remove(id);
			dialog.dismiss();
			if (Logger.debugEnabled) {
				Logger.debug("remove overlay dialog: " + type);
			}
		} else {
			if (Logger.debugEnabled) {
				Logger.debug("Can't find dialog: type %d, id %d", type, id);
			}
		}
	}
	
	public static void dismissAllOverlays() {
		// A failure on one dialog is logged and the loop goes on. The cache is cleared afterwards
		// either way.
		for (int i = 0; i < overlayDialogs.size(); ++i) {
			try {
				TitleDialog dialog = (TitleDialog)overlayDialogs.valueAt(i);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			catch (Exception e) {
				Logger.error(e, "Failed to hide dialog");
			}
		}
		overlayDialogs.clear();
	}
	
	public synchronized static void unregisterActivity(Activity activity) {
		activities.remove(activity);
		// The map entry is dropped only if it still points at this instance, so a newer instance
		// registered later keeps its entry.
		if (singletonActivityClasses.contains(activity.getClass()) && getSingleton(activity.getClass()) == activity)
			singletonActivities.remove(activity.getClass());
		// Once no registered activity is left, the connection manager is notified through
		// onHeartbeat.
		if (activities.isEmpty()) {
			PapayaApp.socialService.onHeartbeat();
		}
	}
	
	/**
	 * Does the same removal as unregisterActivity and also reports the destruction to analytics.
	 */
	public synchronized static void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
		if (singletonActivityClasses.contains(activity.getClass()) && getSingleton(activity.getClass()) == activity)
			singletonActivities.remove(activity.getClass());
		AnalyticsLifecycle.onActivityDestroyed(activity);
		if (activities.isEmpty()) {
			PapayaApp.socialService.onHeartbeat();
		}
	}
	
	public synchronized static void onActivityResumed(Activity activity) {
		activeActivity = new WeakReference(activity);
		if (Logger.debugEnabled) {
			Logger.debug("active activity: " + activity);
		}
		// Every resume refreshes the offline toast: it is shown when no network is available and
		// hidden otherwise.
		if (!DeviceInfo.isNetworkAvailable()) {
			DensityUtils.showToast(PapayaApp.getStringByName("toast_network"), Toast.LENGTH_LONG);
		}
		else {
			DensityUtils.hideToast();
		}		
		activeSince = new Date();
	}
	
	public synchronized static void onActivityPaused(Activity activity) {
		// Compares against the recorded activity, so a pause from an activity that is no longer
		// the recorded one leaves the reference alone.
		if (getActiveActivity() == activity) {
			activeActivity = null;
		}
	}
	
	public static ViewRegistry getPageViews() {
		return pageViews;
	}
	
	static void startActivityNow(Context context, Intent intent) {
		// The context is resolved in order: the given one; the resumed activity, if the given one
		// is null or an activity not in the registered list; then the application.
		if (context == null) {
			context = getActiveActivity();
		} else if (context instanceof Activity &&
				!activities.contains(context)) {
			context = getActiveActivity();
		}
		if (context == null) {
			context = PapayaApp.getApplication();
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on
			// Android.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Logger.debugEnabled) {
				Logger.debug("new activity task");
			}
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error("Failed to start activity %s, error: %s", intent, e);
		}
	}
	
	public static void finishAllActivities() {
		// Works on a copy, so removals from activities made while finishing cannot change the list
		// being walked.
		ObserverList list = new ObserverList();
		list.addAll(activities);
		for (int i = 0, size = list.size(); i < size; ++i) {
			Activity activity = (Activity)list.get(i);
			if (activity != null) {
				try {
					activity.finish();
				}
				catch (Exception e) {
					Logger.error(e, "Failed to finish activity: " + activity);
				}
			}
		}
	}
	
	public static Date getActiveTime() {
		return activeSince;
	}

	/**
	 * Called when the tab host closes: the pages are no longer open over a running game.
	 */
	public static void onEntryFinished() {
		SocialSettings.playing = false;
	}

	/**
	 * Drops references only. It neither dismisses dialogs nor finishes activities, so ShutdownTask
	 * calls it after those steps.
	 */
	public static void clearAll() {
		overlayDialogs.clear();
		activities.clear();
		activeActivity = null;
	}
}
