/*
 * Carries out actions for the page shown in webView. Back navigation and GA tracking are posted to
 * the UI thread as runnables. The global* methods mirror each key into the "settings"
 * SharedPreferences and into PapayaWebContentProvider's file store, while the globleCache* methods
 * use only the file store. The check-in helpers walk up webView's parent chain to find an
 * enclosing CheckinDialog, and the app lists come from CheckInAppManager.
 */
package com.jalvedex.web;

import android.content.SharedPreferences;
import android.view.ViewParent;

import com.jalvedex.checkin.CheckInAppManager;
import com.jalvedex.checkin.CheckInUtil;
import com.jalvedex.checkin.CheckinDialog;
import com.jalvedex.checkin.CheckinResult;
import com.jalvedex.AppBridge;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WebScript extends WebScriptBase {

	@Override
	public void back(int steps) {
		DensityUtils.runOnUiThread(new BackRunnable(this, steps));
	}

	/**
	 * 点击checkin2Pop中的web记录loga
	 */
	public void checkin2PopClientToWebLog(String log) {
		// Walks up the parents until it reaches a CheckinDialog or runs out. With no dialog or no
		// result, nothing is logged.
		ViewParent parent = webView.getParent();
		for (;;) {
			if (parent == null) {
				break;
			}
			if (parent instanceof CheckinDialog) {
				break;
			}
			parent = parent.getParent();
		}
		if (parent != null) {
			CheckinResult result = ((CheckinDialog) parent).getResult();
			if (result != null) {
				CheckInUtil.logClientToWeb(result.getGamePackage(), log);
			}
		}
	}

	@Override
	public void ga_track_event(String category, String action, String label, int value) {
		DensityUtils.runOnUiThread(new GaTrackEventRunnable(this, category, action, label, value));
	}

	@Override
	public void ga_track_page(String path) {
		DensityUtils.runOnUiThread(new GaTrackPageRunnable(this, path));
	}

	/**
	 * 作用:删除一个全局缓存
	 */
	public int globalDelete(String key) {
		Logger.info("key : %s ", key);
		// This key also clears GLOBAL_SETTING_DISABLE_TEMP. That key does not match the test, so
		// the recursion stops after one level.
		if ("global_cache_checkin2_pop_closed".equals(key)) {
			globalDelete("GLOBAL_SETTING_DISABLE_TEMP");
		}
		// shared
		SharedPreferences.Editor editor = getOwnerActivity().getApplication()
				.getSharedPreferences("settings", 0).edit();
		editor.remove(key);
		editor.commit();
		// provider
		return PapayaWebContentProvider.removeValue(key);
	}

	/**
	 * 作用:将key,value添入缓存,以共享变量的形式使用,值在应用内全局都是能替换和取到 同名key不同时共存,但做不了真正的分隔
	 */
	public int globalUpdate(String key, String value) {
		Logger.info("key : %s , value : %s", key, value);
		// This key also sets GLOBAL_SETTING_DISABLE_TEMP to "2", and the result of that nested
		// save is not returned.
		if ("global_cache_checkin2_pop_closed".equals(key)) {
			globalUpdate("GLOBAL_SETTING_DISABLE_TEMP", "2");
		}
		// shared
		SharedPreferences.Editor editor = getOwnerActivity().getApplication()
				.getSharedPreferences("settings", 0).edit();
		editor.putString(key, value);
		editor.commit();
		// provider
		return PapayaWebContentProvider.saveValue(key, value);
	}

	/**
	 * 根据key删除相应的缓存值
	 */
	public int globleCacheDelete(String key) {
		return PapayaWebContentProvider.removeValue(key);
	}

	/**
	 * 根据key读出相应的缓存值
	 * 
	 * @return {SUCC:1,
	 *         VAL:"xxx"}表示有内容，{SUCC:0}表示出错或无内容或空内容
	 */
	public String globleCacheLoad(String key) {
		String value = PapayaWebContentProvider.loadValue(key);
		JSONObject result = new JSONObject();
		try {
			// Both null (file not opened) and "" (key absent or stored empty) give {"SUCC":0}. A
			// value of "abc" gives {"SUCC":1,"VAL":"abc"}.
			if (value == null || "".equals(value))
				result.put("SUCC", 0);
			else {
				result.put("SUCC", 1);
				result.put("VAL", value);
			}
		} catch (JSONException e) {
			Logger.error(e, "json put error in loadCache");
		}
		return result.toString();
	}

	/**
	 * 根据key更新相应的缓存值
	 * 
	 * @return 1表示成功插入，0失败
	 */
	public int globleCacheUpdate(String key, String value) {
		return PapayaWebContentProvider.saveValue(key, value);
	}

	/**
	 * 作用:关闭CheckInDialog
	 * 
	 */
	public void hideCheckinDialog() {
		// The code below runs only when getOwnerActivity() returns null.
		if (getOwnerActivity() != null) {
			return;
		}
		try {
			// All activities are finished before the dialog is dismissed, and any exception is
			// printed and swallowed.
			AppBridge.finishAllActivities();
			ViewParent parent = webView.getParent();
			for (;;) {
				if (parent == null) {
					break;
				}
				if (parent instanceof CheckinDialog) {
					break;
				}
				parent = parent.getParent();
			}
			if (parent != null) {
				((CheckinDialog) parent).dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int isAppInstalled(String packageName) {
		try {
			// Any exception counts as not installed.
			return CheckInAppManager.isInstalled(packageName) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String listApps() {
		try {
			return CheckInAppManager.getInstalledPackageNames().toString();
		} catch (Exception e) {
			return "[]";
		}
	}

	public String listAppsByType(int type) {
		// Unlike listApps, exceptions here are not caught and reach the caller.
		return CheckInAppManager.getCheckInList(type).toString();
	}

	public void openLocalMarket(String packageName) {
		CheckInUtil.openMarket(packageName);
	}
}
