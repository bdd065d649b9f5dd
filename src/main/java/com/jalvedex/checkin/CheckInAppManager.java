/*
 * Keeps a static, process-wide record of installed apps and mirrors changes into
 * CheckinPackageStore. installedApps is the in-memory cache. isInstalled reads only that cache
 * when cacheOnly is true, and otherwise asks PackageManager first. addInstalledApp and
 * removeInstalledApp keep the cache and the store in step, and startLoadTask starts a background
 * load only while the store is not yet synced.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jalvedex.PapayaApp;
import com.jalvedex.checkin.data.CheckinPackageStore;

import java.util.HashMap;

import org.json.JSONArray;

public class CheckInAppManager {
    public static boolean cacheOnly = false;
    static boolean ready = false;
    static HashMap<String, CheckinMessage> installedApps = new HashMap<String, CheckinMessage>();
    private static AsyncTask loadTask;

    public static JSONArray getInstalledPackageNames() {
        JSONArray result = new JSONArray();
        // The order follows HashMap iteration, so it is unspecified.
        for (String key : installedApps.keySet()) {
            result.put(key);
        }
        return result;
    }

    public static JSONArray getCheckInList(int type) {
        CheckinPackageStore cs = CheckinPackageStore.getInstance();
        return cs.getPackagesByType(type);
    }

    public static void prepare() {
    }

    public static void startLoadTask(Context context) {
        CheckinPackageStore cs = CheckinPackageStore.getInstance();
        // loadTask is only assigned here, so after one load has started, later calls start no
        // other, even while the store is still unsynced.
        if (!cs.isSynced() && loadTask == null) {
            loadTask = new CheckInLoadTask().execute();
        }
    }

    public static boolean isInstalled(String packageName) {
        if (!cacheOnly) {
            PackageManager manager = PapayaApp.getApplication().getPackageManager();
            try {
                // If PackageManager returns null instead of throwing, the check falls through to
                // the cached map below.
                if (manager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return installedApps.containsKey(packageName);
    }

    public static void addInstalledApp(String packageName) {
        PackageManager manager = PapayaApp.getApplication().getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                // A package that cannot be found only prints a stack trace and leaves both the
                // cache and the store untouched. A found package also triggers a full store sync.
                installedApps.put(packageName, new CheckinMessage(packageName, manager.getApplicationLabel(info)));
                CheckinPackageStore cs = CheckinPackageStore.getInstance();
                cs.addOrUpdatePackage(packageName, manager.getApplicationLabel(info).toString());
                cs.startSyncAll();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void removeInstalledApp(String packageName) {
        installedApps.remove(packageName);

        CheckinPackageStore cs = CheckinPackageStore.getInstance();
        cs.removePackage(packageName);
    }
}
