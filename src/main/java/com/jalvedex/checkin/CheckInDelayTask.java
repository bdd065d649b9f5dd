/*
 * Makes the owner's lastPackage the current check-in package and then shows the owner's banner, in
 * that order.
 */
package com.jalvedex.checkin;

class CheckInDelayTask implements Runnable {
    final CheckinService owner;

    CheckInDelayTask(CheckinService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CheckInUtil.setCurrentPackage(owner.lastPackage);
        owner.banner.showBanner(5000L);
    }
}
