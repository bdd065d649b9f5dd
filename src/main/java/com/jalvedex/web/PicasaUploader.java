package com.jalvedex.web;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import com.jalvedex.base.AppConstants;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.melronia.ggnes.IoUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Uploads a page's photo to Picasa in the background, into the default album of the device's
 * Google account at the upload address AppConstants.picasaUrl, and reports the URL Picasa shows it
 * at.
 */
public class PicasaUploader {
	private Context context;
	private MediaResultListener callback;

	public PicasaUploader(Context context) {
		this.context = context;
	}

	public void setCallback(MediaResultListener callback) {
		this.callback = callback;
	}

	/**
	 * Returns -1 when href is not a URL or the device has no Google account, else 0: the result
	 * comes later to the callback, with the title in place of the Picasa URL on failure.
	 */
	public int upload(String href, final URL page, final String title) {
		final URL url = Codec.resolveUrl(href, page);
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// Both checks come before any background work, so -1 means the callback is never called.
		if (url == null || accounts.length == 0)
			return -1;
		// Only the first Google account is used.
		final String user = accounts[0].name;
		DensityUtils.postToBackground(new Runnable() {
			public void run() {
				String picasaUrl = null;
				HttpURLConnection conn = null;
				try {
					URLConnection photo = url.openConnection();
					// The whole photo is read into memory before the Picasa connection opens.
					byte[] bytes = IoUtils.readStream(photo.getInputStream());
					conn = (HttpURLConnection) new URL(AppConstants.picasaUrl + "user/" + Uri.encode(user)
							+ "/albumid/default").openConnection();
					conn.setDoOutput(true);
					// The Content-Type is the one the photo's own server sent.
					conn.setRequestProperty("Content-Type", photo.getContentType());
					OutputStream out = conn.getOutputStream();
					out.write(bytes);
					out.close();
					// Any 2xx counts as success, for example 201 / 100 = 2.
					if (conn.getResponseCode() / 100 == 2)
						picasaUrl = StringUtils.decodeString(IoUtils.readStream(conn.getInputStream()), null);
				} catch (Exception e) {
					Logger.error(e, "Failed to upload photo %s to Picasa", url);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				final String uploaded = picasaUrl;
				DensityUtils.runOnUiThread(new Runnable() {
					public void run() {
						callback.onPicasaUploaded(url, page, uploaded != null ? uploaded : title, uploaded != null);
					}
				});
			}
		});
		return 0;
	}
}
