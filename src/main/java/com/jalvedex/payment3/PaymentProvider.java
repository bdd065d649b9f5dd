/*
 * Holds one process-wide payment provider, chosen when the class loads, and forwards payment
 * requests to it. When a ZongWrapper class is bundled it is created by name through reflection;
 * otherwise the base class is used, whose handlePayment does nothing.
 */
package com.jalvedex.payment3;

import android.app.Activity;

import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebViewController;

public class PaymentProvider {
  public static boolean enabled = false;

  // Uses the Zong implementation when it is bundled, otherwise a no-op provider
  private static PaymentProvider createInstance() {
    if (instance == null)
      if (StringUtils.classExists("com.jalvedex.payment3.ZongWrapper"))
        instance = (PaymentProvider)StringUtils.newInstance("com.jalvedex.payment3.ZongWrapper");
      else
        instance = new PaymentProvider();

    return instance;
  }

  /**
   * Calls the chosen provider; with the base provider the call has no effect.
   */
  public static void dispatch(Activity activity, WebViewController webViewController, String paymentUrl) {
    instance.handlePayment(activity, webViewController, paymentUrl);
  }

  protected void handlePayment(Activity activity, WebViewController webViewController, String paymentUrl) {
  }

  /**
   * Initialized during class loading, so the provider is picked before dispatch can first run.
   */
  private static PaymentProvider instance = createInstance();

}
