package com.jalvedex.checkin.ad;

import android.content.Context;

import com.jalvedex.checkin.CheckinDialog2;

class AdDialog extends CheckinDialog2
{
  final AdTouchListener owner;

  AdDialog(AdTouchListener owner, Context context)
  {
    super(context);
    this.owner = owner;
  }

  @Override
  protected int getTargetVisibility()
  {
    return VISIBLE;
  }

  /**
   * Does not call the superclass and sets the target visibility only once the dialog has a parent.
   */
  protected void onAttachedToWindow()
  {
    if (getParent() != null)
      setVisibility(getTargetVisibility());
  }
}
