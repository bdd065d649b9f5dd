/*
 * Supplies fallback billing behaviour for when in-app billing is not available. A purchase attempt
 * only shows the localized "bill_nopurchase" toast. Every query reports nothing: billing is
 * unsupported, there is no observer and there is no local item id. Registration and callbacks do
 * nothing.
 */
package com.jalvedex.billing;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.AppBridge;

import java.util.ArrayList;

public class BillingHandlerBase {
  public void startPurchase(Context context, Object webView, String itemId) {
    AppBridge.showToast(PapayaApp.getStringByName("bill_nopurchase"));
  }

  synchronized public void registerWebView(Object webView) {
  }

  public String getLocalItemId(String rawItemId) {
    return null;
  }

  public void onBillingStart(int appId) {
  }

  public boolean isBillingSupported() {
    return false;
  }

  public BillingObserver getObserver() {
    return null;
  }

  public void onPurchaseReceived(String signedData, String signature, ArrayList itemIdArrayList) {
  }
}
