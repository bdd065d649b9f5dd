package com.jalvedex.view;

import android.graphics.Bitmap;

/**
 * Where a photo comes from (0 camera, otherwise the gallery) and how it is scaled and saved.
 */
public class PhotoOptions {
	int source;
	Bitmap.CompressFormat format;
	int maxWidth, maxHeight, quality;

	/**
	 * quality is used by lossy formats such as JPEG; PNG ignores it.
	 */
	public PhotoOptions(int source, Bitmap.CompressFormat format, int maxWidth, int maxHeight, int quality) {
		this.source = source;
		this.format = format;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.quality = quality;
	}
}
