/*
 * Provider subclass that PaymentProvider creates by name when present; it inherits the empty
 * handlePayment.
 */
package com.jalvedex.payment3;

public class ZongWrapper extends PaymentProvider {
}
