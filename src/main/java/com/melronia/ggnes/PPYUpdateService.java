/*
 * Background service that downloads an update file named by its start intent. onStart reads the
 * "urlstring" extra, builds a .apk file name from the URL's p= parameter, places the file in the
 * public downloads folder, and starts an UpdateDownloadTask that reports to an
 * UpdateProgressNotifier. The downloading flag links onStart and onDestroy, and onDestroy uses it
 * to decide whether to cancel the notification and the task. The service stops itself if reading
 * extras, naming the file or building the path fails.
 */
package com.melronia.ggnes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.jalvedex.utils.Logger;

import java.io.File;

public class PPYUpdateService extends Service {

/**
 * Application context set in onStart and passed to the notifier and the download task.
 */
private Context context;
	
	private UpdateDownloadTask downloadTask;
	private UpdateProgressNotifier progressListener;
	private String downloadUrl;
	private String filePath;
	
	private boolean downloading = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		Logger.debug("PPYUpdateService onStop");
		
		if (downloading) {
			progressListener.cancelNotification();
			downloadTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent startArguments, int startId) {
		
		// A start while a download runs leaves that download to finish; onDestroy cancels it.
		if (downloading && downloadTask.getStatus() != AsyncTask.Status.FINISHED) return;
		// startArguments is null when the system restarts the service, which then has no extras.
		Bundle extras = startArguments == null ? null : startArguments.getExtras();
		
		if (extras != null && !extras.isEmpty()) {
			try {
				context = this.getApplicationContext();
				downloadUrl = extras.getString("urlstring");
				Logger.info("PPYUpdateService download url is : %s", downloadUrl);
			} catch (Exception e) {
				Logger.error("PPYUpdateService get extras:%s", e.toString());
				this.stopSelf();
				return;
			}
		} else {
			Logger.info("PPYUpdateService extras is NULL");
			this.stopSelf();
			return;
		}
		
		String fileName = null;
		try {
			// For "...?p=game&v=2", the name runs from two chars after "p=" up to '&', giving
			// "game.apk". With no '&' it runs to the end of the URL, and with no "p=" it is
			// "update.apk". A missing urlstring extra leaves downloadUrl null; the resulting
			// exception is caught below and stops the service.
			int pIndex = downloadUrl.indexOf("p=");
			if (pIndex == -1) {
				fileName = "update.apk";
			} else {
				int pEndIndex = downloadUrl.indexOf('&', pIndex);
				if (pEndIndex == -1) 
					fileName = downloadUrl.substring(pIndex+2) + ".apk";
				else
					fileName = downloadUrl.substring(pIndex+2, pEndIndex) + ".apk";
			}
		} catch (Exception e) {
			Logger.error("PPYUpdateService get update file name:%s", e.toString());
			this.stopSelf();
			return;
		}
		
		try {
			filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			
			File cache = new File(filePath);
			// Creates the downloads folder and any missing parents.
			cache.mkdirs();
			
			filePath = filePath + "/" + fileName;				
		} catch (Exception e) {
			Logger.error("PPYUpdateService get cache dir:%s", e.toString());
			this.stopSelf();
			return;
		}
		
		Logger.debug("PPYUpdateService filePath:%s", filePath);
		
		progressListener = new UpdateProgressNotifier(context);
		downloadTask = new UpdateDownloadTask(context, downloadUrl, filePath, progressListener);
		downloadTask.execute(100);
		
		// Set only after both the notifier and the task exist, so onDestroy never cancels through
		// null fields.
		downloading = true;
	}
}
