/*
 * Watches which app is in the foreground and decides whether check-in UI may appear.
 * checkForegroundChange reads the base activity of the top task and acts only when its package
 * differs from the last one seen: it notifies CheckInUtil, reloads settings and calls
 * resolveCheckinState. When that returns 1 and a check-in URL exists, a package unknown to
 * CheckinPackageStore dismisses any attached banner. A known package is logged and either opens
 * the check-in directly or posts CheckInDelayTask on the main handler. resolveCheckinState reads
 * the closed and disabled flags from the web content provider, with shared preferences as the
 * fallback.
 */
package com.jalvedex.checkin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.CheckinWebActivity;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.checkin.data.CheckinPackageStore;
import com.jalvedex.service.BaseService;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PapayaWebContentProvider;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CheckinService extends BaseService {

	private Context context;

	CheckinBanner banner;

	private ActivityManager activityManager;

	String lastPackage = "";

	/**
	 * This is static and created in the constructor on the constructing thread's looper; each new
	 * instance replaces it.
	 */
	public static Handler mainHandler;

	protected static Map viewCache = new WeakHashMap();

	private PackageManager packageManager;

	@Override
	public String getServiceName() {
		// The package name is appended when a context exists, so each app's service gets its own
		// name.
		return "CheckInCNNes" + (context == null ? "" : "/" + context.getPackageName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// This pairs with the prepare() call in the constructor.
		CheckinPackageStore.release();
	}

	public CheckinService(Context context) {
		super();
		this.context = context;
		mainHandler = new Handler();
		CheckinPackageStore.getInstance().prepare();
		banner = new CheckinBanner(context);
	}

	/**
	 * Returns 1 when the banner may show, 2 while a temporary disable is less than a week old, and
	 * 3 when it is disabled. With the closed flag "1", the temporary flag "1" and a date 3 days
	 * old, it returns 2. With a date 8 days old, it clears the closed flag in both stores and
	 * returns 1.
	 */
	public static int resolveCheckinState(Context context) {
		if (context == null)
			context = PapayaApp.getApplication();

		if (context == null)
			throw new IllegalStateException("context is null , cannot get settings!");

		String val = null;
		try {
			// The provider is tried first; only when it throws is the "settings" preference read,
			// defaulting to "0".
			val = PapayaWebContentProvider.loadValue("global_cache_checkin2_pop_closed");
		} catch (Exception ex) {
			ex.printStackTrace();
			val = context.getSharedPreferences("settings", 0).getString("global_cache_checkin2_pop_closed", "0");
		}

		// Any closed value other than "1" falls through to the final return 1.
		if (!StringUtils.isEmpty(val) && val.equals("1")) { // if dont show
			String dis = null;
			try {
				dis = PapayaWebContentProvider.loadValue("GLOBAL_SETTING_DISABLE_TEMP");
			} catch (Exception ex) {
				dis = context.getSharedPreferences("settings", 0).getString("GLOBAL_SETTING_DISABLE_TEMP", "0");
			}

			if ("1".equals(dis)) { // if disabled temporarily
				dis = null;
				try {
					dis = PapayaWebContentProvider.loadValue("GLOBAL_SETTING_DISABLE_TEMP_DATE");
				} catch (Exception ex) {
					dis = context.getSharedPreferences("settings", 0).getString("GLOBAL_SETTING_DISABLE_TEMP_DATE", null);
				}

				if (!StringUtils.isEmpty(dis)) {
					// Date.parse reads the stored date string and throws IllegalArgumentException
					// if it cannot parse it.
					long lastLongTime = Date.parse(dis);
					// 604800000 ms is 7 × 24 × 60 × 60 × 1000.
					if (System.currentTimeMillis() - lastLongTime >= 604800000L) { // if a week has passed since closing
						try {
							PapayaWebContentProvider.saveValue("global_cache_checkin2_pop_closed", "0");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// The preferences are updated too, so a later fallback read sees the same
						// value as the provider.
						SharedPreferences.Editor e = context.getSharedPreferences("settings", 0).edit();
						e.putString("global_cache_checkin2_pop_closed", "0");
						e.commit();
						return 1; // continue to show
					} else {
						return 2; // 一周内不可以显示
					}
				} else if ("2".equals(dis)) {
					return 3;
				} else {
					// Reached when no disable date is stored: the closed flag is cleared in both
					// stores, the temporary flag is cleared in preferences, and showing is
					// allowed.
					try {
						PapayaWebContentProvider.saveValue("global_cache_checkin2_pop_closed", "0");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					SharedPreferences.Editor e = context.getSharedPreferences("settings", 0).edit();
					e.putString("global_cache_checkin2_pop_closed", "0");
					e.putString("GLOBAL_SETTING_DISABLE_TEMP", "0");
					e.commit();

					return 1;
				}

			} else
				// if not disabled temporarily
				return 3;
		}

		return 1; // continue
	}

	/**
	 * Returns [package, class] of the top task's base activity, both null when there is no manager
	 * or no running task, and null when the lookup throws a RuntimeException.
	 */
	private String[] getForegroundTask() {
		String results[] = new String[] { null, null };

		try {
			if (activityManager != null) {
				List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
				// Only the top task is requested, so any size other than 1 leaves both entries
				// null.
				if (tasks != null && tasks.size() == 1) {
					ActivityManager.RunningTaskInfo task = tasks.get(0);
					if (task.numRunning > 0) {
						results[0] = task.baseActivity.getPackageName();
						results[1] = task.baseActivity.getClassName();
					}
				}
			}

			return results;
		} catch (RuntimeException ex) {
			return null;
		}

	}

	@Override
	public long getIntervalMillis() {
		return 1000;
	}

	@Override
	public void checkForegroundChange() {
		if (packageManager == null)
			packageManager = PapayaApp.getApplication().getPackageManager();

		if (activityManager == null) {
			activityManager = (ActivityManager) PapayaApp.getApplication().getSystemService("activity");
		}

		String[] task = getForegroundTask();

		// lastPackage starts as "", so the first foreground package counts as a change. A null
		// result or an unchanged package does nothing, which keeps the one-second polling from
		// repeating the work.
		if (task != null && task[0] != null && !task[0].equals(lastPackage)) {
			// The app that was left is reported before lastPackage is overwritten; on the first
			// change this is "".
			CheckInUtil.onAppLeft(lastPackage);
			lastPackage = task[0];
			// Settings are reloaded on every package change, before the state and the check-in URL
			// are checked.
			CheckInUtil.loadSettings(PapayaApp.getApplication());

			if (resolveCheckinState(context) == 1) { // and can be shown.
				if (CheckInUtil.getCheckinUrl() != null) { // show only when checkin is valid

					if (!CheckinPackageStore.getInstance().hasPackage(task[0])) { // if new checkin
						// The dismiss is posted only when the banner is actually attached.
						if (banner.getParent() != null)
							banner.dismissBanner();
					} else {
						CheckinEventStore.getInstance().logAppLaunch(task[0]);
						if (CheckinWebActivity.class.getName().equals(task[1])) { // if is checkin webactivity
							CheckInUtil.openCheckin(lastPackage);
						} else {
							// The delayed check-in work runs on the handler created in the
							// constructor.
							mainHandler.post(new CheckInDelayTask(this));
						}
					}
				}
			}
		}

	}
}
