package com.melronia.ggnes;

class AdDisplayRunnable implements Runnable {
	final RomManager manager;
	final com.jalvedex.checkin.ad.n item; 
	AdDisplayRunnable(RomManager m, com.jalvedex.checkin.ad.n i) { manager=m; item=i; }
	@Override public void run() {
	    if (manager.adConfig != null && item != null) {  
            manager.adConfig.a(item);  
            manager.adConfig.a(item.c(), false);  
            manager.adConfig.a();  
        }
	}
}
