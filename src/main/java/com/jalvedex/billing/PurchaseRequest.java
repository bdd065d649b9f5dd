/*
 * Fetches a Purchase's verification URL without caching, so each resend reaches the server. It
 * keeps the Purchase so the reply handler can delete it by its secret.
 */
package com.jalvedex.billing;

import com.jalvedex.web.WebImageRequest;

public class PurchaseRequest extends WebImageRequest {
  private Purchase purchase;

  public PurchaseRequest(Purchase purchase) {
    super(purchase.getUrl(), false);
    this.purchase = purchase;
    setCacheable(false);
  }

  public Purchase getPurchase() {
    return purchase;
  }
}
