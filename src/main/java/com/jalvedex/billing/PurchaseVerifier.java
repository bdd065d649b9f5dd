package com.jalvedex.billing;

import com.jalvedex.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads Market's signed purchase data. Only data that carries a nonce this client sent is taken. The
 * client keeps no key: the signature goes with the data to the SDK server, which verifies the
 * purchase (json_iab_verify).
 */
class PurchaseVerifier {
	/**
	 * Nonces stay here until data carrying them comes back.
	 */
	private static HashSet knownNonces = new HashSet();

	static synchronized long generateNonce() {
		long nonce = BillingService.secureRandom.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Returns the orders of the signed data, or null when the data is missing, unreadable or answers
	 * no request of this client.
	 */
	static synchronized ArrayList verifyPurchase(String signedData, String signature) {
		if (signedData == null) {
			return null;
		}
		ArrayList purchases = new ArrayList();
		try {
			JSONObject json = new JSONObject(signedData);
			// optLong() gives 0 when the nonce is missing. remove() makes each nonce usable once,
			// so the same data read twice is refused the second time.
			if (!knownNonces.remove(json.optLong("nonce"))) {
				Logger.warn("unknown nonce in purchase data");
				return null;
			}
			JSONArray orders = json.optJSONArray("orders");
			// Data without orders gives an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// productId is required: if one order lacks it, the whole data is refused.
				// notificationId may be null.
				purchases.add(new VerifiedPurchase(order.optString("notificationId", null), order.getString("productId")));
			}
		} catch (JSONException e) {
			Logger.error(e, "Failed to read purchase data");
			return null;
		}
		return purchases;
	}
}
