/*
 * Runs an in-app purchase from start to end. startPurchase binds a fresh BillingService and asks
 * Market to buy an item. Market's signed data comes back through onPurchaseReceived, which wraps
 * it in a Purchase, sends it as a PurchaseRequest and stores it in PurchaseDatabase.
 * onRequestFinished parses the server reply, tells live web views and pending payment listeners,
 * and deletes the stored row. onBillingStart must run first, since it creates the database and
 * resends rows that earlier runs left behind.
 */
package com.jalvedex.billing;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.AppBridge;
import com.jalvedex.payment2.PpyPayment;
import com.jalvedex.payment2.PaymentListener;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;
import com.jalvedex.web.WebViewController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager extends BillingHandlerBase implements WebCallback {
  private WeakPurchaseObserver billingObserver;
  private PurchaseDatabase purchaseDatabase;
  private boolean billingSupported = false;
  private HashMap localItemIds = new HashMap();
  /**
   * Holds WeakReferences, so a registered view is not kept alive by this list; entries whose view
   * was collected stay in the vector and are skipped.
   */
  private Vector webViews = new Vector();
  private BillingService billingService;
  private String pendingItemId = null;
  /**
   * Maps item id to a PpyPayment waiting for the server's verdict; onRequestFinished reports each
   * one once and then removes it.
   */
  private HashMap pendingPurchases = new HashMap();

  public BillingManager(Context context) {
    billingService = new BillingService(context);
    billingObserver = new WeakPurchaseObserver(this, context, this);
  }

  /**
   * For orderId "A1" and itemId "gem", each live WebViewController receives
   * "transactionFinished('A1', 'gem', 1);".
   */
  private void notifyWebViewsTransactionFinished(String orderId, String itemId) {
    if (webViews.size() > 0) {
      for (int i = 0; i < webViews.size(); i++) {
        if (((WeakReference) webViews.get(i)).get() != null
            && ((WeakReference) webViews.get(i)).get() instanceof WebViewController) {
          if (Logger.debugEnabled) {
            Logger.debug("call js: transaction finished");
          }
          ((WebViewController) ((WeakReference) webViews.get(i)).get()).sendScript(
              StringUtils.format("transactionFinished('%s', '%s', %d);", orderId, itemId, 1));
        }
      }
    }
  }

  private void onPaymentCanceled(String itemId) {
    AppBridge.showToast("You've cancled the payment");
  }

  /**
   * Relies on purchaseDatabase already existing, so it is only reached through onBillingStart. A
   * row is resent at every start until a successful reply deletes it by its payment secret.
   */
  private void sendFailedPurchases() {
    Purchase[] purchases = purchaseDatabase.loadPurchases();
    if (Logger.debugEnabled) {
      Logger.debug("failed purchase %d", purchases.length);
    }
    for (int idx = 0; idx < purchases.length; idx++) {
      if (Logger.debugEnabled) {
        Logger.debug("send failed purchase %d,url: %s", purchases[idx].getPaymentSecret(), purchases[idx].getUrl());
      }
      PurchaseRequest request = new PurchaseRequest(purchases[idx]);
      request.setCallback(this);
      request.start(true);
    }
  }

  @Override
  public String getLocalItemId(String rawItemId) {
    if (localItemIds.containsKey(rawItemId)) {
      return (String) localItemIds.get(rawItemId);
    }
    return null;
  }

  @Override
  public void onBillingStart(int appId) {
    // Only the first call creates the database and starts the support check; later calls only
    // resend stored purchases.
    if (purchaseDatabase == null) {
      // The boolean returned here is discarded.
      isBillingSupported();
      purchaseDatabase = new PurchaseDatabase(appId);
    }
    sendFailedPurchases();
  }

  @Override
  public void startPurchase(Context context, Object webView, String rawItemId) {
    // Unbinds and replaces the service on every purchase, so the new one is tied to the caller's
    // context.
    if (billingService != null) {
      billingService.unbindMarketService();
      billingService = null;
    }
    billingService = new BillingService(context);
    // billingSupported stays false until setBillingSupported(true) arrives, so purchases started
    // before the check answers only get the toast.
    if (billingSupported) {
      registerWebView(webView);
      // A mapped local id takes precedence; without a mapping the raw id goes to Market unchanged.
      String localItemId = getLocalItemId(rawItemId);
      if (localItemId != null) {
        billingService.requestPurchase(localItemId);
      } else {
        billingService.requestPurchase(rawItemId);
        Logger.debug("start purchse with raw itemid :%s", rawItemId);
      }
    } else {
      AppBridge.showToast("You are not allowed to make payments!");
    }
  }

  /**
   * Only a user cancel is acted on; all other response codes are ignored here.
   */
  public void onRequestResult(RequestPurchaseRequest request, ResponseCode response) {
    if (response == ResponseCode.RESULT_USER_CANCELED) {
      onPaymentCanceled(request.itemId);
    }
  }

  @Override
  public void onRequestFinished(WebImageRequest request) {
    JSONObject resultObject = Codec.parseJson(Codec.decode(
        StringUtils.decodeString(request.getData(), null)));
    if (Logger.debugEnabled) {
      Logger.debug("request purchase result: %s", resultObject.toString());
    }
    PurchaseRequest purchaseRequest = (PurchaseRequest) request;
    // A status of zero or more counts as success; a negative status only shows the reply's "error"
    // text, and only when that text is non-empty.
    if (resultObject.optInt("status") >= 0) {
      try {
        JSONArray jsonPayments = resultObject.getJSONArray("payments");
        for (int i = 0; i < jsonPayments.length(); i++) {
          JSONObject jsonPayment = (JSONObject) jsonPayments.get(i);
          String orderId = jsonPayment.optString("orderId");
          String itemId = jsonPayment.optString("itemId");
          // Out-of-range states map to CANCELED, so they send no notification. A missing "state"
          // makes getInt throw, which skips the remaining payments and the row deletion.
          if (PurchaseState.fromValue(jsonPayment.getInt("state")) == PurchaseState.PURCHASED) {
            AppBridge.showToast(PapayaApp.getStringByName("bill_purchase") + " " + jsonPayment.optString("itemname"));
            notifyWebViewsTransactionFinished(orderId, itemId);
          }
          if (pendingPurchases.containsKey(itemId) && pendingPurchases.get(itemId) != null) {
            // A per-payment status above zero reports success, with "tid" as the tag and "receipt"
            // as the callback URL; anything else reports an error with code 0.
            if (jsonPayment.optInt("status") > 0) {
              PpyPayment payment = (PpyPayment) pendingPurchases.get(itemId);
              payment.setTag(jsonPayment.optString("tid", null));
              payment.setCallbackUrl(jsonPayment.optString("receipt", null));
              PaymentListener listener = payment.getListener();
              if (listener != null) {
                listener.onPaymentSuccess((PpyPayment) pendingPurchases.get(itemId));
              }
            } else {
              PaymentListener listener = ((PpyPayment) pendingPurchases.get(itemId)).getListener();
              if (listener != null) {
                listener.onPaymentError(((PpyPayment) pendingPurchases.get(itemId)), 0, null);
              }
            }
            pendingPurchases.remove(itemId);
          }
        }
        // Deleting the row stops sendFailedPurchases from resending this purchase at the next
        // onBillingStart.
        if (purchaseDatabase != null) {
          purchaseDatabase.deletePurchase(purchaseRequest.getPurchase().getPaymentSecret());
        }
      } catch (JSONException e) {
        Logger.error("failed to finish purchase: %s", e);
      }
    } else {
      if (resultObject.optString("error") != null && resultObject.optString("error").length() > 0) {
        AppBridge.showToast(resultObject.optString("error"));
      }
    }
  }

  @Override
  public void onRequestFailed(WebImageRequest request, int errorCode) {
  }

  @Override
  synchronized public void registerWebView(Object webView) {
    // Compares by identity, so the same view is registered only once.
    for (int i = 0; i < webViews.size(); i++) {
      if (((WeakReference) webViews.get(i)).get() == webView) {
        return;
      }
    }
    webViews.add(new WeakReference(webView));
  }

  @Override
  public void onPurchaseReceived(String signedData, String signature, ArrayList itemIdArrayList) {
    HashMap payments = new HashMap();

    // collect the pending payments of the received item ids
    for (String itemId : (ArrayList<String>) itemIdArrayList) {
      if (pendingPurchases.containsKey(itemId)) {
        payments.put(itemId, pendingPurchases.get(itemId));
      }
    }
    // The HashMap passed here is never null, so the Purchase gets a time-based payment secret and
    // a "payments" entry even when no item id matched.
    Purchase purchase = new Purchase(signedData, signature, payments);
    PurchaseRequest purchaseRequest = new PurchaseRequest(purchase);
    purchaseRequest.setCallback(this);
    purchaseRequest.start(true);

    // The purchase is persisted only when onBillingStart has already created the database;
    // otherwise it is only sent once.
    if (purchaseDatabase != null) {
      purchaseDatabase.savePurchase(purchase);
    }
  }

  public void setBillingSupported(boolean supported) {
    Logger.info("on billing support : %s", supported);
    billingSupported = supported;
  }

  @Override
  public boolean isBillingSupported() {
    // The answer arrives later through setBillingSupported.
    return billingService.checkBillingSupported();
  }

  @Override
  public BillingObserver getObserver() {
    return billingObserver;
  }
}
