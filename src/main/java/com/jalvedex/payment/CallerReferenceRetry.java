/*
 * Retry task posted after a failed caller-reference request; it restarts the same request and
 * counts the attempts.
 */
package com.jalvedex.payment;

import com.jalvedex.utils.Logger;

class CallerReferenceRetry implements Runnable {
    final AmazonPaymentFlow flow;

    CallerReferenceRetry(AmazonPaymentFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        // At most five restarts are made; any failure after that only logs a warning.
        if (flow.failureCount < 5) {
            flow.request.start(true);
            flow.failureCount = 1 + flow.failureCount;
        } else {
            Logger.warn("Get  CallerRefrence Error!!!");
        }
    }
}
