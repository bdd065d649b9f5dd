package com.melronia.ggnes.session;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Abstract only because onSuccess is left to subclasses; every failure is logged under the same
 * tag with its stack trace.
 */
public abstract class ErrorLoggingListener implements SessionListener {

	@Override
	public void onError(final SessionException e, final Object state) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onError(final FileNotFoundException e, final Object state) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onError(final IOException e, final Object state) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onError(final MalformedURLException e, final Object state) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

}
