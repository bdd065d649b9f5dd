/*
 * Drives one single-use Amazon payment. Construction immediately asks the app server for a caller
 * reference, sending the price and papayas as query parameters. When that request finishes, the
 * response body becomes the caller reference. It is stored in AmazonConfig and given to a
 * SingleUseUrlBuilder along with the callback URL, the amount and the metadata to produce the
 * signed CBUI URL. Only then is the flow marked started. A failed request is retried after two
 * seconds through CallerReferenceRetry, which reuses this object's request and updates its
 * failureCount.
 */
package com.jalvedex.payment;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.SignatureException;
import java.util.HashMap;

public class AmazonPaymentFlow implements WebCallback {
    private boolean started = false;
    SingleUseUrlBuilder urlBuilder;
    private String cbuiUrl;
    WebImageRequest request;
    int failureCount = 0;

    public AmazonPaymentFlow() {
        super();
        urlBuilder = new SingleUseUrlBuilder(AmazonConfig.accessKey, AmazonConfig.secretKey);
        HashMap requestParams = new HashMap();
        requestParams.put("price", AmazonConfig.price);
        requestParams.put("papayas", AmazonConfig.papayas);
        String url = Codec.buildQuery(AmazonConfig.createCallReferenceUrl, requestParams);
        request = new WebImageRequest(Codec.toUrl(url), false);
        // The callback is registered before start so that the result reaches onRequestFinished or
        // onRequestFailed.
        request.setCallback(this);
        request.start(true);
    }

    @Override
    public void onRequestFinished(WebImageRequest finishedRequest) {
        Logger.debug("sssssssssssss %s", StringUtils.decodeString(finishedRequest.getData(), null));
        AmazonConfig.callerReference = StringUtils.decodeString(finishedRequest.getData(), null);
        urlBuilder.setPaymentParams(AmazonConfig.callerReference, AmazonConfig.callbackUrl, AmazonConfig.price);
        //Meta data
        urlBuilder.addParameter("currencyCode", "USD");
        urlBuilder.addParameter("paymentReason", "get papayas");
        try {
            this.cbuiUrl = urlBuilder.generateUrl();
            // This runs only after generateUrl succeeds. If any caught exception is thrown,
            // started stays false and cbuiUrl stays unset, so callers should check isStarted
            // before using getCbuiUrl.
            setStarted(true);
            Logger.info("Sample CBUI url for SingleUse pipeline : %s" + urlBuilder.generateUrl());

        } catch (MalformedURLException e) {
            Logger.error("error in generate url");
            e.printStackTrace();
        } catch (SignatureException e) {
            Logger.error("error in generate url");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("error in generate url");
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestFailed(WebImageRequest failedRequest, int errorCode) {
        Logger.warn("failed to get dada");
        // Retries after 2000 ms; CallerReferenceRetry limits the number of attempts through
        // failureCount.
        DensityUtils.postDelayed(new CallerReferenceRetry(this), 2000L);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    public String getCbuiUrl() {
        return cbuiUrl;
    }
}
