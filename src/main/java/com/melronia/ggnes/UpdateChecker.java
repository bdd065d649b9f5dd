/*
 * Runs the update check. It stops if storage is not mounted or there is no network, then asks the
 * controller for an update URL. On the network type tracked as wifi it starts the update service
 * right away. On mobile data it first asks the user through a dialog. Each branch logs a message
 * or records an analytics event.
 */
package com.melronia.ggnes;

import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.utils.Logger;

class UpdateChecker implements Runnable {

    final UpdateController host;
    UpdateChecker(UpdateController controller) { host=controller; }
	public void run() {
	    if (!host.isStorageMounted()) {
	        Logger.warn("UpdateApp sdcard is not exist");
	        return;
	    }
	    int type = com.jalvedex.utils.DeviceInfo.getNetworkType();
		// Type 0 is treated as no network. The tracked labels mark 1 as wifi and 2 or 3 as 2g/3g,
		// and any other type does nothing.
		if (type == 0) {
			Logger.warn("UpdateApp network is invalid");
			return;
		}
		else {
		// validate url
			String url = host.fetchUpdateUrl();
			// A null or empty URL means no update is available.
			if (url != null && url.length() != 0) {
			    if (type == 1) {
                    com.jalvedex.analytics.AnalyticsTracker.trackEvent("client_ggnes_update", "check_network_type", "wifi", 1);
                    host.startUpdateService(url);
                } else if (type == 3 || type == 2) {
                    com.jalvedex.analytics.AnalyticsTracker.trackEvent("client_ggnes_update", "check_network_type", "2g/3g", 1);
                    com.jalvedex.checkin.DialogBuilder builder = new com.jalvedex.checkin.DialogBuilder(host.context);
                    builder.setTitle(R.string.ppy_update_inquire_title);
                    builder.setMessage(R.string.ppy_update_inquire_message);
                    builder.setIconId(R.drawable.ppy_alert_icon_check);
                    // The Yes handler receives the URL as well as this checker; on mobile data
                    // this dialog is the only route toward a download.
                    builder.setNegativeButton(R.string.ppy_update_inquire_button_negative,
                            new MobileDataDownloadConfirmNo(this)).setPositiveButton(R.string.ppy_update_inquire_button_positive,
                            new MobileDataDownloadConfirmYes(this,url));
                    builder.create().show();
                }
			} else {
			    Logger.info("UpdateApp no update");
			}
		}
	}
}
