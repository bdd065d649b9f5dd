/*
 * Background thread that waits for a payment flow to report it has started, then stores and opens
 * its checkout URL in the owning activity, or posts a failure dialog to the UI thread if the flow
 * never starts. Attempts are counted in the activity's shared retryCount field.
 */
package com.jalvedex.payment3;

import com.jalvedex.payment.AmazonPaymentFlow;
import com.jalvedex.utils.DensityUtils;

class PaymentPollThread extends Thread {
  PaymentPollThread(AmazonActivity amazonActivity, AmazonPaymentFlow amazonPaymentFlow) {
    activity = amazonActivity;
    flow = amazonPaymentFlow;
  }

  @Override
  public void run() {
    // Each pass adds one retry and then sleeps one second, so at most ten waits; retryCount is not
    // reset here, so a later thread on the same activity starts from the count left behind.
    try {
      // Wait up to ten seconds for the payment flow to start
      for (; !flow.isStarted() && activity.retryCount < 10; Thread.sleep(1000L))
        activity.retryCount = activity.retryCount + 1;

      // Checked again because the loop also ends when the retry limit is reached.
      if (flow.isStarted()) {
        activity.checkoutUrl = flow.getCbuiUrl();
        activity.openUrl(activity.checkoutUrl);
      } else {
        DensityUtils.runOnUiThread(new ShowFailureDialogTask(this));
      }
    } catch (InterruptedException e) {
      // An interrupt ends polling with neither a URL opened nor a dialog shown.
      e.printStackTrace();
    }
  }

  final AmazonActivity activity;
  final AmazonPaymentFlow flow;
}
