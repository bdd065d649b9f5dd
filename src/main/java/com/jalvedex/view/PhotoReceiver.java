/*
 * Receives a photo pick's outcome: a URL to add, or a failure.
 */
package com.jalvedex.view;

public interface PhotoReceiver {
	void onPhotoFailed();
	void addPhoto(String photoUrl);
}
