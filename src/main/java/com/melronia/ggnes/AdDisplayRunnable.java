/*
 * Hands one ad to the manager's ad view: stores its info, loads its image, then shows the view.
 */
package com.melronia.ggnes;

class AdDisplayRunnable implements Runnable {
	final RomManager manager;
	final com.jalvedex.checkin.ad.AdInfo ad; 
	AdDisplayRunnable(RomManager manager, com.jalvedex.checkin.ad.AdInfo ad) { this.manager=manager; this.ad=ad; }
	@Override public void run() {
	    // Does nothing if either the view or the ad is null.
	    if (manager.adView != null && ad != null) {  
            manager.adView.setInfo(ad);  
            manager.adView.loadImage(ad.getImagePath(), false);  
            manager.adView.show();  
        }
	}
}
