/*
 * Handles the reply to the registration request. A transport failure closes the spinner and shows
 * a retry message in the dialog. A finished request is decoded and parsed by the flow using the
 * ret key. On 1 it logs an analytics event with the pop count and scene, then ends the dialog with
 * result 2; otherwise it shows the flow's message.
 */
package com.jalvedex.view.registration;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

class RegistrationResponseHandler implements WebCallback {
    final RegistrationDialog dialog;
    final RegistrationFlow flow;

    RegistrationResponseHandler(RegistrationFlow registrationFlow, RegistrationDialog registrationDialog) {
        this.flow = registrationFlow;
        this.dialog = registrationDialog;
    }

    @Override
    public void onRequestFailed(WebImageRequest webImageRequest, int code) {
        this.dialog.hideProgress();
        this.dialog.showValidationMessage(PapayaApp.getStringByName("failRetry"));
    }

    @Override
    public void onRequestFinished(WebImageRequest webImageRequest) {
        String response = StringUtils.decodeString(webImageRequest.getData(), null);
        // The raw reply is logged only when debug logging is on, so the string is not built
        // otherwise.
        if (Logger.debugEnabled) {
            Logger.debug("json_b:" + response);
        }
        String body = WebImageRequest.decodeResponse(response);
        this.flow.parseResponse(body, PapayaApp.getStringByName("failRetry"), "ret");
        if (this.flow.resultCode == 1) {
            AnalyticsTracker.trackEvent("Client_SDK_registration_succeed", "registered_account", "Time: " + this.flow.popCount + "\nScene no: " + this.dialog.sceneNo, 6544);
            // Result 2 ends the nested loop, so showRegistrationDialog returns 2.
            this.dialog.dismissWithResult(2);
        } else {
            this.dialog.showValidationMessage(this.flow.message);
        }
        // The spinner closes on both branches, after the dialog is dismissed on success.
        this.dialog.hideProgress();
    }
}
