package com.jalvedex.web;

/**
 * Centres the controller's map on the first location fix.
 */
class MapFirstFixListener implements Runnable {
	final WebViewMapController controller;

	MapFirstFixListener(WebViewMapController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Animates the map to the overlay's current location.
		controller.mapView.getController().animateTo(controller.locationOverlay.getMyLocation());
	}
}
