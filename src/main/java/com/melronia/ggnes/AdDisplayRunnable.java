package com.melronia.ggnes;

class AdDisplayRunnable implements Runnable {
	final RomManager manager;
	final com.jalvedex.checkin.ad.AdInfo item; 
	AdDisplayRunnable(RomManager m, com.jalvedex.checkin.ad.AdInfo i) { manager=m; item=i; }
	@Override public void run() {
	    if (manager.adConfig != null && item != null) {  
            manager.adConfig.setInfo(item);  
            manager.adConfig.loadImage(item.getImagePath(), false);  
            manager.adConfig.show();  
        }
	}
}
