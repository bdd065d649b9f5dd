/*
 * Receives the outcome of a Facebook sign-in step. On success the access token goes into a
 * FacebookLoginRequest, its reply goes to FacebookLoginResponseHandler, and the listener's dialog
 * shows its spinner. On failure a short retry toast appears. A cancel does nothing, which leaves
 * the dialog as it was.
 */
package com.jalvedex.view.registration;

import android.util.Log;
import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.social.internal.request.FacebookLoginRequest;
import com.jalvedex.utils.DensityUtils;

public class FacebookLoginCallback implements LoginResultCallback {
    final FacebookLoginClickListener listener;

    FacebookLoginCallback(FacebookLoginClickListener facebookLoginClickListener) {
        this.listener = facebookLoginClickListener;
    }

    @Override
    public void onLoginCancelled() {
    }

    @Override
    public void onLoginSuccess(String accessToken) {
        FacebookLoginRequest request = new FacebookLoginRequest(accessToken);
        // The handler reaches the dialog and presenter through this callback's listener field.
        request.setCallback(new FacebookLoginResponseHandler(this));

        Log.d("OP","Starting fb_login");
        request.start(true);

        this.listener.dialog.showProgress();
    }

    @Override
    public void onLoginFailed() {
        DensityUtils.showToast(PapayaApp.getStringByName("failRetryLogin"), Toast.LENGTH_SHORT);
    }
}
