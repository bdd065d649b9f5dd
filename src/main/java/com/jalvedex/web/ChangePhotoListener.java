package com.jalvedex.web;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.PhotoOptions;
import com.jalvedex.view.PhotoPicker;
import com.jalvedex.view.PhotoReceiver;

/**
 * Takes a new profile photo with the chosen source (0 camera, 1 pictures) and hands its cache URL
 * to the page's changehp function.
 */
class ChangePhotoListener implements DialogInterface.OnClickListener, PhotoReceiver {
	final WebViewController controller;

	ChangePhotoListener(WebViewController controller) {
		this.controller = controller;
	}

	String function() {
		// A method, so a subclass can name another page function.
		return "changehp";
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PhotoPicker.takePhoto(controller.getOwnerActivity(), this,
				new PhotoOptions(which, Bitmap.CompressFormat.JPEG, 480, 480, 80));
	}

	@Override
	public void onPhotoFailed() {
	}

	@Override
	public void addPhoto(String photoUrl) {
		// Gives changehp('<escaped url>').
		controller.sendScript(StringUtils.format("%s('%s')", function(), Codec.escape(photoUrl)));
	}
}
