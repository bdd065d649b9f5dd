package com.jalvedex.billing;

/**
 * One order of Market's signed purchase data.
 */
class VerifiedPurchase {
	/**
	 * Null when the order carries no notificationId.
	 */
	final String notificationId;
	final String productId;

	VerifiedPurchase(String notificationId, String productId) {
		this.notificationId = notificationId;
		this.productId = productId;
	}
}
