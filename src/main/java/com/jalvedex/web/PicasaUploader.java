package com.jalvedex.web;

import android.content.Context;

import java.net.URL;

/**
 * Uploads a page's photo to Picasa. The Picasa service is gone, so every upload fails at once.
 */
public class PicasaUploader {
	private MediaResultListener callback;

	public PicasaUploader(Context context) {
	}

	public void setCallback(MediaResultListener callback) {
		this.callback = callback;
	}

	public int upload(String href, URL page, String title) {
		return -1;
	}
}
