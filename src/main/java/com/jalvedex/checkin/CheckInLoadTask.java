package com.jalvedex.checkin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.jalvedex.PapayaApp;
import com.jalvedex.checkin.data.CheckinPackageStore;

/**
 * Records every installed app in the cache and the package store, then syncs the store.
 */
class CheckInLoadTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		PackageManager manager = PapayaApp.getApplication().getPackageManager();
		CheckinPackageStore store = CheckinPackageStore.getInstance();
		for (ApplicationInfo info : manager.getInstalledApplications(0)) {
			CharSequence label = manager.getApplicationLabel(info);
			CheckInAppManager.installedApps.put(info.packageName,
					new CheckinMessage(info.packageName, label));
			store.addOrUpdatePackage(info.packageName, label.toString());
		}
		store.startSyncAll();
		CheckInAppManager.ready = true;
		return null;
	}
}
