/*
 * Handles a pick in the store chooser: it aims the shared search intent at the chosen activity,
 * records the choice, and launches it. Positions index into the same ResolveInfo list the adapter
 * shows, and packageNames is the parallel array of all candidates.
 */
package com.jalvedex.checkin;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jalvedex.PapayaApp;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.Logger;

import java.util.List;

class AppStorePickListener implements CheckinCallback {
    final AppStoreChooserDialog dialog;
    final List resolveInfos;
    final Intent intent;
    final String[] packageNames;
    final String searchTerm;

    AppStorePickListener(AppStoreChooserDialog dialog, List resolveInfos,
            Intent intent, String[] packageNames, String searchTerm) {
        this.dialog = dialog;
        this.resolveInfos = resolveInfos;
        this.intent = intent;
        this.packageNames = packageNames;
        this.searchTerm = searchTerm;
    }

    @Override
    public void onAction(CheckinDialog2 checkinDialog, int position) {
        Logger.warn("position: %s", position);
        ResolveInfo info = (ResolveInfo) resolveInfos.get(position);
        // This changes the intent held by the dialog into an explicit one, so each later pick
        // overwrites the previous target.
        intent.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        CheckinEventStore cs = CheckinEventStore.getInstance();
        cs.logMarketOpen(packageNames, info.activityInfo.applicationInfo.packageName, searchTerm);

        PapayaApp.getApplication().startActivity(intent);
    }
}
