package com.jalvedex.payment3;

import android.os.Bundle;

import com.jalvedex.payment.AmazonPaymentFlow;
import com.jalvedex.web.ExternalWebActivity;

import java.util.HashMap;

/**
 * Payment screen. The PaymentPollThread polls for the checkout URL off the UI thread and writes
 * checkoutUrl and retryCount back here.
 */
public class AmazonActivity extends ExternalWebActivity {
  HashMap pendingOrders = new HashMap();
  String checkoutUrl;
  int retryCount = 0;

  public void startPayment() {
    AmazonPaymentFlow amazonPaymentFlow = new AmazonPaymentFlow();
    PaymentPollThread pollThread = new PaymentPollThread(this, amazonPaymentFlow);
    pollThread.start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super.onCreate runs first; every onCreate starts a new poll thread.
    startPayment();
  }
}
