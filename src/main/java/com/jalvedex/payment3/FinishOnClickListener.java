/*
 * Dialog button listener that finishes the activity held by the failure task's poller, closing the
 * payment screen whichever button fires it.
 */
package com.jalvedex.payment3;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
  FinishOnClickListener(ShowFailureDialogTask showFailureDialogTask) {
    owner = showFailureDialogTask;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.poller.activity.finish();
  }

  final ShowFailureDialogTask owner;
}
