/*
 * Downloads an update APK in the background with resume support, then offers to install it.
 * doInBackground first asks the server for the content length. It reconciles that with any partial
 * file and a sidecar .cfg file holding the expected total and the bytes done. It then requests the
 * rest with a Range header and appends it, publishing percentages. onPostExecute shows the install
 * dialog when the byte count matches the total; otherwise it saves total and offset to the sidecar
 * so a later run can resume. cancel() stops the copy after the current chunk.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloadTask extends AsyncTask<Integer, Integer, String>{

    private Context context;
    private String url;
    /**
     * Target file; partial data is appended to it across runs.
     */
    private File apkFile;
    /**
     * Sidecar file: the 4-byte total, then the 4-byte offset, both little-endian.
     */
    private File configFile;
    private UpdateProgressNotifier listener;
    /**
     * Stays -1 until the first request succeeds, and finishDownload writes no sidecar while it is
     * negative.
     */
    private Integer totalSize;
    private Integer downloadedOffset;
    /**
     * Set by cancel() and checked once per chunk in the copy loop.
     */
    private boolean cancelled;

    public UpdateDownloadTask(Context context, String url,String apkfile,
                                       UpdateProgressNotifier listener) {
        super();
        this.context = context;
        this.url = url;

        apkFile = new File(apkfile);
        // The sidecar name is the APK path plus .cfg, e.g. update.apk.cfg.
        configFile = new File(apkfile+".cfg");
        this.listener = listener;
        totalSize = -1;
        downloadedOffset = 0;
    }

    /**
     * Reads four bytes little-endian: {0x04,0x03,0x02,0x01} gives 0x01020304. Each byte is masked
     * so the sign extension of a negative byte cannot spill into higher bits.
     */
    public static int bytesToInt(byte[] buf) {
        int ret = buf[0] & 0xFF | ((buf[1] << 8) & 0xFF00) |
                  ((buf[2] << 16) & 0xFF0000) | ((buf[3] << 24) & 0xFF00 << 16);
        return ret;
    }

    /**
     * Inverse of bytesToInt: 0x01020304 becomes {0x04,0x03,0x02,0x01}. The last mask evaluates to
     * 0xFF000000 because << binds tighter than &.
     */
    public static byte[] intToBytes(int value) {
        byte[] ret=new byte[4];
        ret[0] = (byte)(value & 0xFF);
        ret[1] = (byte)((value & 0xFF00) >> 8);
        ret[2] = (byte)((value & 0xFF0000) >> 16);
        ret[3] = (byte)((value & 0xFF00 << 16) >> 24);
        return ret;
    }

    /**
     * Asks the system to open the APK with the package-archive MIME type. NEW_TASK is required
     * when starting an activity from a non-activity context. Failures are only logged.
     */
    void openApk() {
        try {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(apkFile),
                     "application/vnd.android.package-archive");
            context.startActivity(i);
        } catch(Exception e) {
            Logger.error("Update Service failed to open file:%s", e.toString());
        }
    }
    
    /**
     * Install prompt; both buttons get listeners that hold this task.
     */
    private void showUpdateDialog() {
        com.jalvedex.checkin.DialogBuilder builder = new com.jalvedex.checkin.DialogBuilder(context);
        builder.setTitle(R.string.ppy_update_title);
        builder.setMessage(R.string.ppy_update_message);
        builder.setIconId(R.drawable.ppy_alert_icon_check);
        builder.setNegativeButton(R.string.ppy_update_button_negative,
                                  new InstallCancelListener(this))
                .setPositiveButton(R.string.ppy_update_button_positive,
                                   new InstallConfirmListener(this));
        builder.create().show();
    }

    /**
     * Runs on the worker thread and always returns null, so success is judged later only by
     * downloadedOffset equalling totalSize.
     */
    protected String download(Integer... params) {
        HttpURLConnection urlConnection = null;
        Integer responseSize = 0;
        try {
            // This connection only reads the response code and content length. A non-200 answer or
            // an exception ends the task with totalSize still -1, so nothing is saved.
            URL address = new URL(url);
            urlConnection = (HttpURLConnection) address.openConnection();
            urlConnection.connect();
            Logger.info("getResponseCode : %d",urlConnection.getResponseCode());
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("Update Service response code:%d  url:%s",
                        urlConnection.getResponseCode(),url);
                urlConnection.disconnect();
                return null;
            }
            responseSize = urlConnection.getContentLength();
            urlConnection.disconnect();
        } catch (Exception ex) {
            Logger.error("PPYUpdateDownloadTask http connection : %s",
                    ex.toString());
            return null;
        }

        try {
            // Resume case: the sidecar total must equal the server length and the file size must
            // equal the saved offset. For example, total 5,000,000 with offset 2,000,000 and a
            // 2,000,000-byte file resumes at 2,000,000. If the server now reports 5,100,000, the
            // APK is emptied and the download restarts at 0.
            if (apkFile.exists() && configFile.exists()) {
            // has downloaded part of apk:continue or restart
                FileInputStream in = new FileInputStream(configFile);
                byte[] arr = new byte[4];
                in.read(arr, 0, 4);
                totalSize = bytesToInt(arr);
                in.read(arr, 0, 4);
                downloadedOffset = bytesToInt(arr);
                in.close();
                if (!totalSize.equals(responseSize)) {
                    apkFile.delete();
                    apkFile.createNewFile();
                    totalSize = responseSize;
                    downloadedOffset = 0;
                }
                else {
                    FileInputStream fin = new FileInputStream(apkFile);
                    // available() on a freshly opened stream is taken as the file length.
                    int fileSize = fin.available();
                    fin.close();
                    if (fileSize != downloadedOffset) {
                        downloadedOffset = 0;
                        apkFile.delete();
                        apkFile.createNewFile();
                        totalSize = responseSize;
                    }
                }
            }
            else if (apkFile.exists() && !configFile.exists()) {
    			// has downloaded apk
                FileInputStream fin = new FileInputStream(apkFile);
                int fileSize = fin.available();
                fin.close();
                // An APK without a sidecar that already has the server's length counts as
                // complete. Setting the offset equal to the total lets finishDownload show the
                // install dialog without another request. Any other length restarts from zero.
                if (fileSize == responseSize) {
                    totalSize = downloadedOffset = responseSize;
                    return null;
                }
                apkFile.delete();
                apkFile.createNewFile();
                downloadedOffset = 0;
                totalSize = responseSize;
    		} else {
                // No APK yet: both files are recreated empty and the download starts at 0.
                if (apkFile.exists()) apkFile.delete();
                if (configFile.exists()) configFile.delete();
                apkFile.createNewFile();
                configFile.createNewFile();
                totalSize = responseSize;
                downloadedOffset = 0;
            }
        } catch (Exception ex) {
            Logger.error("PPYUpdateDownloadTask file init : %s", ex.toString());
            return null;
        }
        Logger.debug(
            "Update Service downloading total:%d offset:%d",totalSize,downloadedOffset);
        try {
            URL address = new URL(url);
            urlConnection = (HttpURLConnection) address.openConnection();
            // Requests everything from the offset onward, e.g. bytes=2000000-. Only a 206 partial
            // answer is copied; any other code, 200 included, ends the task here.
            urlConnection.setRequestProperty(
                "RANGE","bytes=" + downloadedOffset  +  "-");
            urlConnection.connect();
            int httpCode = urlConnection.getResponseCode();
            Logger.info("status code : %d",httpCode);
            Logger.info("offset:%d\ttotal:%d",downloadedOffset,totalSize);
            if( httpCode == HttpURLConnection.HTTP_PARTIAL ) {
                InputStream dataInStream = urlConnection.getInputStream();
                // Append mode, so new bytes follow the ones already on disk.
                FileOutputStream fout = new FileOutputStream(apkFile, true);
                byte[] buf = new byte[10240];
                while(true) {
                    int leng = dataInStream.read(buf);
                    if (leng <= 0) break;
                    // The offset advances before the write. If the write then throws, the saved
                    // offset runs ahead of the file, and the next run's size check restarts from
                    // 0.
                    downloadedOffset += leng;
                    fout.write(buf,0,leng);
                    fout.flush();
                    // The long multiply keeps the percentage in range: 30,000,000 bytes times 100
                    // would exceed int. 30,000,000 of 40,000,000 gives 75.
                    publishProgress((int) (downloadedOffset * 100L / totalSize));
                    // Cancellation is seen only between chunks. The bytes counted so far remain in
                    // downloadedOffset and are saved by finishDownload.
                    if(cancelled) {
                        break;
                    }
                }
                urlConnection.disconnect();
                fout.close();
                dataInStream.close();
            } else {
                Logger.error("PPYUpdateDownloadTask service doesn't support redownload");
                urlConnection.disconnect();
                return null;
            }
        } catch (Exception e) {
            // A failure mid-copy keeps the offset reached so far, which finishDownload then writes
            // to the sidecar.
            Logger.error("PPYUpdateDownloadTask downloading : %s", e.toString());
            return null;
        }
        return null;
    }

    /**
     * Only sets the flag. Unlike AsyncTask.cancel(boolean), it does not skip onPostExecute, so the
     * partial state still gets saved.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs after download on the UI thread and always clears the progress notification first.
     */
    protected void finishDownload(String result) {
        Logger.debug(
            "Update Service onPostExecute total:%d offset:%d",totalSize,downloadedOffset);
        listener.cancelNotification();
        // equals compares the values; == on the boxed Integers would compare references.
        if (downloadedOffset.equals(totalSize)) {
            Logger.debug("Update Service APK has downloaded");
            try {
                if (apkFile.exists()) {
                    showUpdateDialog();
            	}
            } catch (Exception e) {
                Logger.error("Update Service error on finished:%s",e.toString());
            }
            // Removing the sidecar sends a later run into the APK-without-sidecar branch, which
            // accepts a full-length file without downloading again.
            if (configFile.exists()) configFile.delete();
        }
        else if (totalSize >= 0) {
            try {
                Logger.debug(
                "Update Service ready to write to config file total:%d offset:%d",totalSize,downloadedOffset);
                // Eight bytes are written, total then offset, for download to read back on the
                // next run.
                FileOutputStream fout = new FileOutputStream(configFile);
                fout.write(intToBytes(totalSize),0,4);
                fout.write(intToBytes(downloadedOffset),0,4);
                fout.flush();
                fout.close();
            } catch (Exception e) {
                Logger.error(
                    "Update Service failed to write config file : %s",e.toString());
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Forwards the first published value, a 0–100 percentage, to the notifier.
     */
    protected void updateProgress(Integer... values) {
        listener.updateProgress(values[0]);
        super.onProgressUpdate(values);
    }

    /**
     * The AsyncTask callbacks below only delegate, so the real work lives in download,
     * finishDownload and updateProgress.
     */
    @Override
    protected String doInBackground(Integer... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(String result) {
        finishDownload(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
	
}
