/*
 * Static bridge between taking or picking a photo and a PhotoReceiver. takePhoto stores the
 * receiver and the options, then launches the camera with request code 13 or the gallery with 14.
 * onActivityResult, which must come later, loads the bitmap within the stored size limits, saves
 * it to a time-named file in the disk cache and gives the receiver the prefixed file name. The
 * receiver is cleared after every result.
 */
package com.jalvedex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jalvedex.CacheManager;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.web.ScriptPrefix;
import com.jalvedex.web.WebImageLoader;

import java.io.File;

public class PhotoPicker {
	private static PhotoReceiver receiver;
	private static PhotoOptions photoOptions;

	public static void clear() {
		photoOptions = null;
		receiver = null;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A result with no stored receiver, as after clear or a second result, is logged and
		// dropped.
		if (receiver == null) {
			Logger.error("photo receiver is null");
			return;
		}
		try {
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap;
				// Code 13 is the camera path and reads the result from the intent; the gallery
				// path loads the picked content URI.
				if (requestCode == 13)
					bitmap = DensityUtils.loadBitmap(activity, data, photoOptions.maxWidth, photoOptions.maxHeight, true);
				else
					bitmap = DensityUtils.loadBitmap(activity.getContentResolver(), data.getData(), photoOptions.maxWidth, photoOptions.maxHeight, true);
				WebImageLoader loader = CacheManager.getDiskCache();
				// A null bitmap, a cancelled pick and a failed load or save all report
				// onPhotoFailed.
				if (bitmap != null) {
					File photoFile = loader.getFile(String.valueOf(System.currentTimeMillis()));
					FileUtils.saveBitmap(bitmap, photoFile, photoOptions.quality, photoOptions.format);
					receiver.addPhoto(ScriptPrefix.prefix + photoFile.getName());
				} else {
					receiver.onPhotoFailed();
				}
			} else {
				receiver.onPhotoFailed();
			}
		} catch (Exception e) {
			Logger.error(e, "Failed to process taken photo in bridge");
			receiver.onPhotoFailed();
		}
		receiver = null;
	}

	public static void takePhoto(Activity activity, PhotoReceiver receiver, PhotoOptions options) {
		PhotoPicker.receiver = receiver;
		photoOptions = options;
		// A source of 0 selects the camera; any other value selects the gallery.
		if (options.source == 0)
			DensityUtils.startCamera(activity, 13);
		else
			DensityUtils.startGallery(activity, 14);
	}
}
