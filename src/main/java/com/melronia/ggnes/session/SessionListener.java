package com.melronia.ggnes.session;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callback interface used by {@link SessionLoader}.
 */
public interface SessionListener {

	/**
	 * Receives a non-empty result other than "false", on the loader's background thread.
	 */
	public void onSuccess(String result, Object state);

	/**
	 * Called when the expire call returns an empty or "false" result.
	 */
	public void onError(SessionException e, Object state);

	/**
	 * Called when the session request fails.
	 * 
	 * @param e
	 *            the MalformedURLException
	 * @param state
	 *            the object passed to the loader
	 */
	public void onError(MalformedURLException e, Object state);

	/**
	 * Called when the session request fails.
	 * 
	 * @param e
	 *            the IOException
	 * @param state
	 *            the object passed to the loader
	 */
	public void onError(IOException e, Object state);

	/**
	 * Called when the session request fails.
	 * 
	 * @param e
	 *            the FileNotFoundException
	 * @param state
	 *            the object passed to the loader
	 */
	public void onError(FileNotFoundException e, Object state);
}
