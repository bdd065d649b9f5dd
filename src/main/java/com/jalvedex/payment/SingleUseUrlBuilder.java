package com.jalvedex.payment;

import java.util.Map;

/**
 * This is a wrapper class with required fields for SingleUse request
 * */
public class SingleUseUrlBuilder extends SignedUrlBuilder {
    public SingleUseUrlBuilder(String accessKey, String secretKey) {
        // Passes "SingleUse" as the pipeline name to the signing base class.
        super("SingleUse", accessKey, secretKey);
    }

    /**
     * Sets the caller reference, return URL, amount and payment method of the request.
     *
     * @param returnURL       lets users return to your website/mobile application after finishing payment.
     */
    public void setPaymentParams(String callerReference, String returnURL, String transactionAmount) {
        super.addParameter("callerReference", callerReference);
        super.addParameter("returnURL", returnURL);
        super.addParameter("transactionAmount", transactionAmount);
        // paymentMethod is always "ABT", whatever the caller passes.
        super.addParameter("paymentMethod", "ABT");
    }

    @Override
    protected void validateParameters(Map map) {
        if (!map.containsKey("transactionAmount")) {
            throw new RuntimeException("transactionAmount is missing in parameters.");
        } else {
            return;
        }
    }
}
