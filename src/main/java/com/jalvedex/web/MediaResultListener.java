package com.jalvedex.web;

import java.net.URL;

/**
 * Receives the results of saving a page's photo to the gallery and of uploading it to Picasa.
 */
public interface MediaResultListener {
	/**
	 * Both methods are called on the UI thread, on failure too, with success false.
	 */
	void onPhotoSaved(URL papayaUrl, URL srcPageUrl, String srcUrl, boolean success);

	void onPicasaUploaded(URL papayaUrl, URL srcPageUrl, String picasaUrl, boolean success);
}
