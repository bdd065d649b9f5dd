package com.jalvedex.checkin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the outcome of a check-in on the main thread. Codes: 1 finished, 2 result (a
 * CheckinResult, bundle "url"), 3 login needed (obj = login name, bundle "url"), 4 check-in failed,
 * 5 connection failed, 6 HTTP error (arg1 = status, obj = message), 7 no connection.
 */
public class BannerListener extends Handler {
	Context context;

	public BannerListener(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			onSuccess();
			break;
		case 2:
			CheckinDialog dialog = new CheckinDialog(context, 1);
			dialog.setTargetUrl(msg.getData().getString("url"));
			dialog.showResult((CheckinResult) msg.obj);
			dialog.show();
			break;
		case 3:
			onRedirect((String) msg.obj, msg.getData().getString("url"));
			break;
		case 4:
			onCheckinFail();
			break;
		case 5:
			onConnectionFail();
			break;
		case 6:
			onError(msg.arg1, (String) msg.obj);
			break;
		case 7:
			onNoConnection();
			break;
		}
	}

	protected void onSuccess() {
	}

	protected void onError(int code, String message) {
	}

	protected void onRedirect(String loginName, String url) {
	}

	protected void onConnectionFail() {
	}

	protected void onCheckinFail() {
	}

	protected void onNoConnection() {
	}
}
