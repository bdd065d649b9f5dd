/*
 * Handles a tap on the check-in feed view: it shows the welcome flow when settings ask for it, and
 * otherwise opens the games page.
 */
package com.jalvedex.checkin;

import android.view.View;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.utils.Logger;

class CheckinFeedClickListener implements View.OnClickListener {
    final CheckinFeedView feedView;

    CheckinFeedClickListener(CheckinFeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void onClick(View v) {
        if (SettingsHolder.getInstance().shouldShowWelcome()) {
            try {
                SettingsHolder.getInstance().showWelcome(PapayaApp.getApplication());
            } catch (Exception e) {
                Logger.error(e, "Failed to showWelcome");
            }
        } else {
            AppBridge.openPage(feedView.getContext(), "static_games", "game");
        }
    }
}
