package com.jalvedex.web;

/**
 * Like ChangePhotoListener, for a photo to post: the page's uploadphoto function gets its URL.
 */
class UploadPhotoListener extends ChangePhotoListener {
	UploadPhotoListener(WebViewController controller) {
		super(controller);
	}

	@Override
	String function() {
		// This is the page function that gets the uploaded photo's URL.
		return "uploadphoto";
	}
}
