package com.jalvedex.view;

/**
 * How the photo picker reports back to the input dialog.
 */
public interface MixedInputCallbacks {
	void onPhotoFailed();
	void addPhoto(String photoUrl);
}
