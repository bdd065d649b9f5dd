/*
 * Handles the server reply to the Facebook login request. A transport failure closes the spinner
 * and shows a retry toast. A finished request is decoded, and the presenter parses it, reading the
 * status key into resultCode and message. When that code is 1, the spinner, this dialog and the
 * registration dialog all close. Any other code closes the spinner and toasts the presenter's
 * message.
 */
package com.jalvedex.view.registration;

import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

class FacebookLoginResponseHandler implements WebCallback {
    final FacebookLoginCallback callback;

    FacebookLoginResponseHandler(FacebookLoginCallback facebookLoginCallback) {
        this.callback = facebookLoginCallback;
    }

    @Override
    public void onRequestFailed(WebImageRequest webImageRequest, int code) {
        this.callback.listener.dialog.hideProgress();
        DensityUtils.showToast(PapayaApp.getStringByName("failRetryLogin"), Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestFinished(WebImageRequest webImageRequest) {
        // The data is turned into a string and then unwrapped by decodeResponse before parsing; an
        // empty result makes parseResponse fall back to the default message.
        String body = WebImageRequest.decodeResponse(StringUtils.decodeString(webImageRequest.getData(), null));
        this.callback.listener.presenter.parseResponse(body, PapayaApp.getStringByName("failRetryLogin"), "status");
        if (this.callback.listener.presenter.resultCode == 1) {
            this.callback.listener.dialog.hideProgress();
            // The registration dialog closes with result 3, which ends its blocking loop, so
            // showBlocking returns 3 to its caller.
            this.callback.listener.dialog.dismiss();
            ((RegistrationDialog) this.callback.listener.presenter.registrationDialog).dismissWithResult(3);
        } else {
            this.callback.listener.dialog.hideProgress();
            DensityUtils.showToast(this.callback.listener.presenter.message, Toast.LENGTH_SHORT);
        }
    }
}
