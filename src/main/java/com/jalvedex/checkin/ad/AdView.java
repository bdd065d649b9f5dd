package com.jalvedex.checkin.ad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;

/**
 * Full-screen overlay added directly to the WindowManager. windowManager is shared and static, and
 * it is fetched lazily.
 */
public class AdView extends FrameLayout
{
  static WindowManager windowManager = null;
  ImageView adImage;
  private int adPosition;
  boolean clicked;
  ImageView closeButton;
  private long createdTime;
  AdInfo info;

  /**
   * The image and close button start invisible and appear only after the slide-in.
   */
  public AdView(Context context, int position)
  {
    super(context);
    this.createdTime = System.currentTimeMillis();
    this.clicked = false;
    ResourceHelper.init(PapayaApp.getApplication());
    this.adPosition = position;
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    // 17 is Gravity.CENTER. 53, used for the close button, is Gravity.TOP | Gravity.RIGHT.
    localLayoutParams.gravity = 17;
    this.adImage = new ImageView(getContext());
    this.adImage.setVisibility(4);
    this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
    addView(this.adImage, localLayoutParams);
    this.closeButton = new ImageView(getContext());
    Resources localResources = getResources();
    this.closeButton.setImageDrawable(localResources.getDrawable(ResourceHelper.getDrawableId("checkin_ad_close")));
    localLayoutParams = new FrameLayout.LayoutParams(-2, -2);
    localLayoutParams.gravity = 53;
    localLayoutParams.rightMargin = DensityUtils.dpToPx(10);
    localLayoutParams.topMargin = DensityUtils.dpToPx(10);
    this.closeButton.setOnClickListener(new AdCloseListener(this));
    addView(this.closeButton, localLayoutParams);
    setBackgroundColor(0);
    this.adImage.setOnTouchListener(new AdTouchListener(this));
    this.adImage.setVisibility(4);
    this.closeButton.setVisibility(4);
  }

  public void setInfo(AdInfo paramAdInfo)
  {
    this.info = paramAdInfo;
  }

  /**
   * The decoded bitmap is set as is, and the image stays hidden until the slide-in. Pass true to
   * attach the overlay right away.
   */
  public void loadImage(String paramString, boolean paramBoolean)
  {
    this.adImage.setImageBitmap(BitmapFactory.decodeFile(paramString));
    this.adImage.setVisibility(4);
    updateViewLayout(this.adImage, this.adImage.getLayoutParams());
    if (paramBoolean)
      show();
  }

  public void slideOut()
  {
    post(new AdSlideOutTask(this));
  }

  /**
   * Every attach logs a display and starts a slide-in, so showing the view again logs again.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    CheckinEventStore.getInstance().logAdEventFromAd("checkin_ad_display", this.info);
    post(new AdSlideInTask(this));
  }

  protected void onDetachedFromWindow()
  {
    Logger.debug("detached!");
    this.adImage.setVisibility(4);
    this.closeButton.clearAnimation();
    this.adImage.clearAnimation();
    // Lets a re-attached ad accept one more click.
    this.clicked = false;
  }

  public void show()
  {
    if (windowManager == null)
      windowManager = (WindowManager)PapayaApp.getApplication().getSystemService("window");
    if (windowManager != null)
    {
      // An attached view is removed first, so show always re-runs the attach handling and its
      // display log.
      if (getParent() != null)
        windowManager.removeView(this);
      WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
      localLayoutParams.width = -1;
      localLayoutParams.height = -1;
      localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      localLayoutParams.format = -3;
      // 32 is FLAG_NOT_TOUCH_MODAL, so touches outside the view reach the windows below. -3 is a
      // translucent pixel format.
      localLayoutParams.flags = 32;
      localLayoutParams.gravity = 17;
      windowManager.addView(this, localLayoutParams);
    }
  }
}
