package com.melronia.ggnes;

import android.app.Application;

public class GGNesApplication extends Application {

	@Override
	public void onCreate() {
		// Runs once per process, before any activity is created.
		com.jalvedex.social.SocialHelper.initialize(this, new GGNesSocialConfig(this));
	}


}
