package com.jalvedex.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melronia.ggnes.billing.IBillingService;
import com.melronia.ggnes.billing.MarketBillingStub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A {@link Service} component that sends In-app billing requests to the
 * Market billing service and dispatches its responses.
 */
public class BillingService extends Service implements ServiceConnection {

  /**
   * Shared by every instance. It is set when the Market service connects and cleared on
   * disconnect, so requests read it through the class.
   */
  static IBillingService marketBillingService;

  String packageName;

  private final Context context;
  /**
   * Requests waiting for a connection. processPendingRequests runs them in FIFO order, and every
   * instance shares the queue.
   */
  static LinkedList pendingRequests = new LinkedList();
  /**
   * Routes RESPONSE_CODE broadcasts back to the request that was sent. Lookups box the ID to Long,
   * so keys must be Long too.
   */
  static HashMap sentRequests = new HashMap();

  static SecureRandom secureRandom = new SecureRandom();

  /**
   * Used when Android creates the service itself. packageName is then set in onCreate.
   */
  public BillingService() {
    context = this;
  }

  /**
   * Creates a new instance of this class with the specified context.
   * 
   * @param context the {@link Context} to use
   */
  public BillingService(Context context) {
    // Used when another component drives billing through this object. Binding then happens on the
    // given context.
    this.context = context;
    packageName = context.getPackageName();
  }

  /**
   * Verifies the signed purchase information and confirms the notifications
   * contained in it.
   * 
   * @param startId the start ID for this command
   * @param signedData the signed purchase information
   * @param signature the signature for {@code signedData}
   * @see #handleCommand(Intent, int)
   */
  private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
    // A null result confirms nothing.
    ArrayList purchases = PurchaseVerifier.verifyPurchase(signedData, signature);
    if (purchases != null) {
      ArrayList notificationIds = new ArrayList();
      ArrayList itemIds = new ArrayList();
      for (int i = 0, n = purchases.size(); i < n; i++) {
        String notificationId = ((VerifiedPurchase)purchases.get(i)).notificationId;
        itemIds.add(((VerifiedPurchase)purchases.get(i)).productId);
        // Purchases without a notification ID have nothing to acknowledge.
        if (notificationId != null)
          notificationIds.add(notificationId);
      }
      // The purchases go to the SDK server for verification, which tells the pages.
      BillingFactory.getInstance().onPurchaseReceived(signedData, signature, itemIds);
      // An empty confirm request is never sent.
      if (!notificationIds.isEmpty()) {
        confirmNotifications(startId,
            (String[])notificationIds.toArray(new String[notificationIds.size()]));
      }
    }
  }

  /**
   * Passes the response code to the sent {@link BillingRequest} with the
   * given ID and forgets that request.
   * 
   * @param requestId the ID of the request
   * @param responseCode the response code
   */
  private void dispatchResponse(long requestId, ResponseCode responseCode) {
    BillingRequest request = (BillingRequest)sentRequests.get(requestId);
    if (request != null) {
      if (BillingConstants.DEBUG) {
        Log.d("BillingService", request.getClass().getSimpleName() + ": " + responseCode);
      }
      request.onResult(responseCode);
    }
    // Removed even when nothing matched, so unknown or repeated IDs leave no entry behind.
    sentRequests.remove(requestId);
  }

  /**
   * Binds to the MarketBillingService and returns true if the bind succeeded.
   * 
   * @return true if the bind succeeded; false otherwise
   */
  final boolean bindToMarketService() {
    try {
      if (BillingConstants.DEBUG) {
        Log.i("BillingService", "binding to Market billing service");
      }
      // Binding is asynchronous. A true result only means onServiceConnected will follow, and that
      // call drains the queue.
      boolean bindResult = context.bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"),
          this, Context.BIND_AUTO_CREATE);
      if (bindResult) {
        return true;
      } else {
        Log.e("BillingService", "Could not bind to service.");
      }
    } catch (SecurityException e) {
      Log.e("BillingService", "Security exception: " + e);
    }
    return false;
  }

  /**
   * Runs the queued requests. When a request cannot run yet, binds to the
   * Market billing service; when all requests ran, stops the service with the
   * highest start ID seen.
   */
  private void processPendingRequests() {
    // stopSelf(int) stops only if no newer start arrived, so the highest start ID that ran is
    // passed. If it stays -1, nothing ran and the service keeps running.
    int maxStartId = -1;
    while (true) {
      BillingRequest nextRequest = (BillingRequest)pendingRequests.peek();
      if (nextRequest == null) {
        break;
      }
      // A request that cannot run stays at the head of the queue, so after binding it is retried
      // first.
      if (nextRequest.runIfConnected()) {
        pendingRequests.remove();
        if (maxStartId < nextRequest.getStartId()) {
          maxStartId = nextRequest.getStartId();
        }
      } else {
        bindToMarketService();
        return;
      }
    }
    if (maxStartId >= 0) {
      if (BillingConstants.DEBUG) {
        Log.i("BillingService", "stopping service, startId: " + maxStartId);
      }
      stopSelf(maxStartId);
    }
  }

  /**
   * Asks Market whether billing is supported; the answer goes to the observer.
   */
  public boolean checkBillingSupported() {
    return new CheckBillingSupported(this).runRequest();
  }

  /**
   * @return true if the request was successful; false otherwise
   */
  public boolean restoreTransactions() {
    return new RestoreTransactionsRequest(this).runRequest();
  }

  /**
   * Confirms (acknowledges) the receipt of one or more notifications.
   * 
   * @param startId the startId associated with this request
   * @param notifyIds the list of notifications to confirm
   * @return true if the request was successful; false otherwise
   */
  public boolean confirmNotifications(int startId, String[] notifyIds) {
    return new ConfirmNotificationsRequest(this, startId, notifyIds).runRequest();
  }

  /**
   * Processes an {@link Intent} sent to the service.
   * 
   * @param intent the intent containing the request details
   * @param startId an identifier for the invocation instance of this service
   */
  public void handleCommand(Intent intent, int startId) {
    String action = intent.getAction();
    if (BillingConstants.DEBUG) {
      Log.i("BillingService", "handleCommand() action: " + action);
    }
    if ("com.example.dungeons.CONFIRM_NOTIFICATION".equals(action)) {
      String[] notifyIds = intent.getStringArrayExtra("notification_id");
      confirmNotifications(startId, notifyIds);
    } else if ("com.example.dungeons.GET_PURCHASE_INFORMATION".equals(action)) {
      // The single ID is wrapped in an array. If the extra is missing, the array holds one null.
      String[] notifyIds = { intent.getStringExtra("notification_id") };
      getPurchaseInformation(startId, notifyIds);
    } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      String signedData = intent.getStringExtra("inapp_signed_data");
      String signature = intent.getStringExtra("inapp_signature");
      handlePurchaseStateChanged(startId, signedData, signature);
    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      // A missing request_id gives -1, the same value as INVALID_REQUEST_ID.
      long requestId = intent.getLongExtra("request_id", -1);
      // A missing code falls back to RESULT_ERROR, and fromValue maps out-of-range codes to
      // RESULT_ERROR as well.
      int responseCodeIndex = intent.getIntExtra("response_code",
          ResponseCode.RESULT_ERROR.ordinal());
      ResponseCode responseCode = ResponseCode.fromValue(responseCodeIndex);
      dispatchResponse(requestId, responseCode);
    }
  }

  /**
   * Initiates the purchase request for the given item.
   * 
   * @param itemId the item to purchase
   * @return true if the request was successful; false otherwise
   */
  public boolean requestPurchase(String itemId) {
    return new RequestPurchaseRequest(this, itemId).runRequest();
  }

  /**
   * Gets purchase information from Android Market for the given notification
   * IDs.
   * 
   * @param startId an identifier for the invocation instance of this
   *        service
   * @param notifyIds a list of notification IDs sent by Android Market
   * @return true if the request was successful; false otherwise
   */
  private boolean getPurchaseInformation(int startId, String[] notifyIds) {
    return new GetPurchaseInformationRequest(this, startId, notifyIds).runRequest();
  }

  /**
   * Unbind from the MarketBillingService when we are no longer using it.
   */
  public void unbindMarketService() {
    try {
      // Repeated calls, or calls made before binding, are harmless.
      context.unbindService(this);
    } catch (IllegalArgumentException e) {
      // thrown when the service is not bound
    }
  }

  /**
   * Called when this service is created.
   */
  @Override
  public void onCreate() {
    packageName = getPackageName();
  }

  /**
   * Called when this service is started.
   * 
   * @param intent the intent with the command and extra data
   * @param startId the process ID for this command
   */
  @Override
  public void onStart(Intent intent, int startId) {
    handleCommand(intent, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Nothing binds to this service. It is driven only by start intents.
    return null;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    if (BillingConstants.DEBUG) {
      Log.d("BillingService", "Billing service connected");
    }
    // Set before draining so the queued requests can reach the interface.
    marketBillingService = MarketBillingStub.asInterface(service);
    processPendingRequests();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Log.w("BillingService", "Billing service disconnected");
    // Cleared so no request sends through a disconnected binder.
    marketBillingService = null;
  }

  public BillingObserver getObserver() {
    return BillingFactory.getInstance().getObserver();
  }
}
