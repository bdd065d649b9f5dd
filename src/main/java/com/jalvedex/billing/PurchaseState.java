package com.jalvedex.billing;

public enum PurchaseState {
	PURCHASED, // 0
	CANCELED, // 1
	REFUNDED; // 2

	// Converts from an ordinal value to the PurchaseState
	public static PurchaseState fromValue(int state) {
		PurchaseState[] values = PurchaseState.values();
		// Unknown values count as CANCELED, so they never grant an item.
		if (state < 0 || state >= values.length) {
			return CANCELED;
		}
		return values[state];
	}
}
