/*
 * Callbacks for a PpyPayment's outcome: success, or failure with a code and a message.
 */
package com.jalvedex.payment2;

public interface PaymentListener {
	public void onPaymentSuccess(PpyPayment payment);
	public void onPaymentError(PpyPayment payment, int code, String error);
}
