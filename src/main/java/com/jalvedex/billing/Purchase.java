/*
 * Holds one purchase verification call as a URL plus a payment secret. One constructor rebuilds it
 * from a stored database row. The other builds a JSON object with "data" and "signature", plus a
 * "payments" entry holding each item's payment JSON and a "secret". It Codec-encodes that JSON
 * into the "x" parameter of the json_iab_verify path.
 */
package com.jalvedex.billing;

import android.net.Uri;

import com.jalvedex.payment2.PpyPayment;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

public class Purchase {
  private long paymentSecret;
  private URL url;
  private String signedData;
  private String signature;
  private HashMap payments;

  public Purchase(String urlString, long paymentSecret) {
    // A malformed stored URL is only printed, which leaves url null.
    try {
      url = new URL(urlString);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    this.paymentSecret = paymentSecret;
  }

  public Purchase(String signedData, String signature, HashMap payments) {
    this.signedData = signedData;
    this.signature = signature;
    this.payments = payments;
    JSONStringer sjs = new JSONStringer();
    try {
      sjs.object().key("data").value(signedData).key("signature").value(signature);
      // Without payments no secret is written and paymentSecret stays 0.
      if (payments != null) {
        JSONStringer pjs = new JSONStringer();
        pjs.object();
        for (String itemId : (Set<String>) payments.keySet()) {
          PpyPayment payment = (PpyPayment) payments.get(itemId);
          pjs.key(itemId).value(payment.toJson());
        }
        // The secret is the creation time in milliseconds; it is also the database key used to
        // save and later delete this purchase.
        paymentSecret = System.currentTimeMillis();
        pjs.key("secret").value(paymentSecret);
        pjs.endObject();
        sjs.key("payments").value(pjs);
      }
      sjs.endObject();
      String path = "json_iab_verify?x=" + Uri.encode(Codec.encodeString(sjs.toString()));
      url = Codec.toUrl(path);
    } catch (JSONException e) {
      Logger.error(e, "Failed to construct Purchase Object");
    }
  }
  public URL getUrl() {
    return url;
  }

  public long getPaymentSecret() {
    return paymentSecret;
  }
}
