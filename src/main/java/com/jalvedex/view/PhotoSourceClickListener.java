/*
 * Starts PhotoPicker.takePhoto when a dialog item is tapped. It passes the tapped index unchanged,
 * along with PNG or JPEG, size limits and quality read from the owner's input bar at click time.
 */
package com.jalvedex.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;

class PhotoSourceClickListener implements DialogInterface.OnClickListener {
	final CameraPickClickListener owner;

	PhotoSourceClickListener(CameraPickClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PhotoPicker.takePhoto(owner.inputBar.webView.getActivity(), owner.inputBar, new PhotoOptions(which,
				owner.inputBar.usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
				owner.inputBar.maxWidth, owner.inputBar.maxHeight, owner.inputBar.quality));
	}
}
