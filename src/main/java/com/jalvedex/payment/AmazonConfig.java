/*
 * Holds the shared static settings for the Amazon payment flow: the service endpoints, the
 * credentials, the app-server URLs built on AppConstants.baseUrl, and the price and papaya count
 * sent when a caller reference is requested.
 */
package com.jalvedex.payment;

import com.jalvedex.base.AppConstants;

public class AmazonConfig {
    public static final String accessKey = "YOUR_AWS_ACCESS_KEY";
    public static final String secretKey = "YOUR_AWS_SECRET_KEY";
    public static final String fpsEndpoint = "https://fps.amazonaws.com";
    public static final String authorizeUrl = "https://authorize.payments.amazon.com/cobranded-ui/actions/start";
    /**
     * Not final: it stays null until AmazonPaymentFlow stores the server's reply here.
     */
    public static String callerReference = null;
    public static final String callbackUrl = AppConstants.baseUrl + "amazon_callback";
    public static final String createCallReferenceUrl = AppConstants.baseUrl + "amazon_create_call_reference";
    public static final String saveRequestTransactionUrl = AppConstants.baseUrl + "amazon_save_request_transaction";
    public static final String updateStatusUrl = AppConstants.baseUrl + "amazon_update_status";

    public static String price = "5.0";
    public static String papayas = "500";
}
