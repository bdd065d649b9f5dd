package com.jalvedex.checkin.ad;

import android.content.Context;

import com.jalvedex.checkin.CheckinDialog2;

class AdDialog extends CheckinDialog2
{
  final AdTouchListener owner;

  AdDialog(AdTouchListener paramAdTouchListener, Context paramContext)
  {
    super(paramContext);
    this.owner = paramAdTouchListener;
  }

  @Override
  protected int getTargetVisibility()
  {
    return 0;
  }

  protected void onAttachedToWindow()
  {
    if (getParent() != null)
      setVisibility(getTargetVisibility());
  }
}
