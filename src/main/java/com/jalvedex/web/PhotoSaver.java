package com.jalvedex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.melronia.ggnes.IoUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a page's image into the gallery in the background and reports the result.
 */
public class PhotoSaver {
	private Context context;
	private MediaResultListener callback;

	public PhotoSaver(Context context) {
		this.context = context;
	}

	public void setCallback(MediaResultListener callback) {
		this.callback = callback;
	}

	/**
	 * Returns -1 when href is not a URL, else 0: the result comes later to the callback.
	 */
	public int save(String href, final URL page, final String title) {
		// A relative href resolves against the page URL.
		final URL url = Codec.resolveUrl(href, page);
		if (url == null)
			return -1;
		// Download, decode and gallery insert all run off the UI thread.
		DensityUtils.postToBackground(new Runnable() {
			public void run() {
				boolean ok = false;
				InputStream in = null;
				try {
					in = url.openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// Bytes that do not decode and a gallery insert that returns null both count
					// as failure.
					ok = bitmap != null && MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null) != null;
				} catch (Exception e) {
					Logger.error(e, "Failed to save photo %s", url);
				} finally {
					IoUtils.closeQuietly(in);
				}
				// A final copy is needed because the inner Runnable can't capture ok, which is
				// reassigned.
				final boolean success = ok;
				DensityUtils.runOnUiThread(new Runnable() {
					public void run() {
						// The title is passed in the srcUrl slot.
						callback.onPhotoSaved(url, page, title, success);
					}
				});
			}
		});
		return 0;
	}
}
