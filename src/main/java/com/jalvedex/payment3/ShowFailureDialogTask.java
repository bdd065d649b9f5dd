/*
 * Runnable posted to the UI thread once polling gives up; it shows a warning dialog on the
 * poller's activity whose Return button finishes that activity.
 */
package com.jalvedex.payment3;

import com.jalvedex.view.CustomDialog;

class ShowFailureDialogTask implements Runnable {
  ShowFailureDialogTask(PaymentPollThread paymentPollThread) {
    poller = paymentPollThread;
  }

  @Override
  public void run() {
    (new CustomDialog.Builder(poller.activity))
    .setTitle("Warning")
    .setMessage("Init Amazon Payment Failed!")
    .setPositiveButton("Return", new FinishOnClickListener(this))
    .show();
  }

  final PaymentPollThread poller;
}
