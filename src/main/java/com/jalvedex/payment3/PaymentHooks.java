/*
 * Static hooks for the payment layer: showing a payment view over a web view at a position and
 * width, passing on activity results, reporting an amount with its currency, and attaching or
 * releasing a context, view or web view.
 */
package com.jalvedex.payment3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvedex.web.PPYWebView;

public class PaymentHooks {
  public static void showPaymentView(PPYWebView webview, int x, int y, int width, String buttonType) {
  }

  public static void handleResult(int resultCode, Intent intent) {
  }

  public static void reportAmount(Activity activity, float amount, String currency) {
  }

  public static void attachContext(Context ctx) {
  }

  public static void attachView(View v) {
  }

  public static void release(PPYWebView webview) {
  }

  /**
   * Private so the class is used only through its static methods.
   */
  private PaymentHooks() {
  }
}
