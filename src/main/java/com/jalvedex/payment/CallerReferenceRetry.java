package com.jalvedex.payment;

import com.jalvedex.utils.Logger;

class CallerReferenceRetry implements Runnable {
    final AmazonPaymentFlow controller;

    CallerReferenceRetry(AmazonPaymentFlow flow) {
        controller = flow;
    }

    @Override
    public void run() {
        if (controller.failureCount < 5) {
            controller.request.start(true);
            controller.failureCount = 1 + controller.failureCount;
        } else {
            Logger.warn("Get  CallerRefrence Error!!!");
        }
    }
}
