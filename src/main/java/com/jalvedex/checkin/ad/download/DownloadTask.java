/*
 * Downloads an APK over HTTP in the background with resume support, then installs it.
 * doInBackground reads the server's length and reconciles it with any partial file and an 8-byte
 * sidecar .cfg file holding the total and downloaded sizes. It then appends the remaining bytes
 * using a Range request. Progress percentages go to DownloadNotification. onPostExecute either
 * opens the installer when all bytes arrived or saves both sizes to the .cfg so a later run can
 * resume. cancel() sets a flag that the copy loop checks after each chunk.
 */
package com.jalvedex.checkin.ad.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.DialogBuilder;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Integer, Integer, String> {
  private Context context;
  private String url;
  private File apkFile;
  private File configFile;
  private DownloadNotification notifier;

  /**
   * Compared at the end to decide between installing and saving progress. totalSize starts at -1,
   * so a run that never learns the length writes no config file.
   */
  private Integer downloadedSize;
  private Integer totalSize;

  /**
   * When false, finishing shows a confirm dialog before installing; when true, it logs a done
   * event and opens the installer at once.
   */
  private boolean silentInstall = true;
  private int position;
  private int aid;
  private String imageUrl;

  public DownloadTask(Context context, String url, String apkPath,
                      DownloadNotification notification, boolean silent, int aid, int position, String img) {
    this.context = context;
    this.url = url;
    apkFile = new File(apkPath);
    configFile = new File(apkPath + ".cfg");
    notifier = notification;
    totalSize = -1;
    downloadedSize = 0;
    silentInstall = silent;
    this.position = position;
    this.aid = aid;
    imageUrl = img;
  }

  /**
   * Reads four bytes as a little-endian int, e.g. {0x10, 0x27, 0, 0} gives 10000. Each shifted
   * byte is masked so sign extension of a negative byte cannot spill into higher bits.
   */
  public static int bytesToInt(byte[] value) {
    return (value[0] & 0xFF) | (value[1] << 8 & 0xFF00)
        | (value[2] << 16 & 0xFF0000) | (value[3] << 24 & 0xFF000000);
  }

  /**
   * Inverse of bytesToInt, writing the lowest byte first, so 10000 becomes {0x10, 0x27, 0, 0}.
   */
  public static byte[] intToBytes(int value) {
    byte[] b = new byte[4];
    b[0] = (byte) (value & 0xFF);
    b[1] = (byte) ((value & 0xFF00) >> 8);
    b[2] = (byte) ((value & 0xFF0000) >> 16);
    b[3] = (byte) ((value & 0xFF000000) >> 24);
    return b;
  }

  /**
   * Hands the APK file to the system package installer through a VIEW intent. NEW_TASK is needed
   * because the context is not an activity. Failures are only logged.
   */
  void openApk() {
    try {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction("android.intent.action.VIEW");
      intent.setDataAndType(Uri.fromFile(apkFile),
          "application/vnd.android.package-archive");
      context.startActivity(intent);
    } catch (Exception e) {
      Logger.error("Update Service failed to open file:%s", e.toString());
    }
  }

  private void finishInstall() {
    if (!silentInstall) {
      DialogBuilder builder = new DialogBuilder(context);
      builder.setTitle(PapayaApp.getStringByName("update_title"));
      builder.setMessage(PapayaApp.getStringByName("update_message"));
      builder.setIconId(ResourceHelper.getDrawableId("alert_icon_check"));
      builder.setNegativeButton(PapayaApp.getStringByName("update_button_negative"),
          new CancelInstallListener(this)).setPositiveButton(
          PapayaApp.getStringByName("update_button_positive"),
          new InstallListener(this));
      builder.create().show();
    } else {
      CheckinEventStore.getInstance().logAdEvent("checkin_ad_download_done", aid, position, url, imageUrl);
      openApk();
    }
  }

  /**
   * Runs on the background thread and always returns null; its outcome is carried in totalSize and
   * downloadedSize. A first connection only reads the status and content length, and a second one
   * fetches from the resume offset.
   */
  protected String downloadFile(Integer... params) {
    HttpURLConnection connection;

    {
      try {
        URL urlObj = new URL(url);
        connection = (HttpURLConnection) urlObj.openConnection();
        connection.connect();
        Logger.info("getResponseCode : %d", connection.getResponseCode());
        // Any status other than 200 aborts before the local files are touched.
        if (connection.getResponseCode() != 200) {
          Logger.error(
              "Update Service response code:%d  url:%s",
              connection.getResponseCode(), url);
          connection.disconnect();
          return null;
        }
        int fileLength = connection.getContentLength();
        connection.disconnect();

        try {
          // Both files exist: resume only if the stored total matches the server length and the
          // stored offset matches the APK's size. Otherwise restart from zero with an empty APK.
          if (apkFile.exists() && configFile.exists()) {
            FileInputStream bis = new FileInputStream(configFile);
            byte[] buffer = new byte[4];
            bis.read(buffer, 0, 4);
            totalSize = bytesToInt(buffer);
            bis.read(buffer, 0, 4);
            downloadedSize = bytesToInt(buffer);
            bis.close();

            if (totalSize != fileLength) {
              apkFile.delete();
              apkFile.createNewFile();
              totalSize = fileLength;
              downloadedSize = 0;
            } else {
              bis = new FileInputStream(apkFile);
              int actualDownloaded = bis.available();
              bis.close();
              if (actualDownloaded != downloadedSize) {
                downloadedSize = 0;
                apkFile.delete();
                apkFile.createNewFile();
                totalSize = fileLength;
              }
            }
          } else if (apkFile.exists() && !configFile.exists()) {
            FileInputStream bis = new FileInputStream(apkFile);
            int actualDownloaded = bis.available();
            bis.close();
            if (actualDownloaded == fileLength) {
              totalSize = downloadedSize = fileLength;
              return null;
            }
            apkFile.delete();
            apkFile.createNewFile();
            downloadedSize = 0;
            totalSize = fileLength;
          } else {
            if (apkFile.exists())
              apkFile.delete();
            if (configFile.exists())
              configFile.delete();
            apkFile.createNewFile();
            configFile.createNewFile();
            totalSize = fileLength;
            downloadedSize = 0;
          }
        } catch (Exception e) {
          Logger.error("PPYUpdateDownloadTask file init : %s", e.toString());
          return null;
        }

        Logger.debug("Update Service downloading total:%d offset:%d", totalSize,
            downloadedSize);

        try {
          URL urlDownload = new URL(url);
          connection = (HttpURLConnection) urlDownload.openConnection();
          // Asks for the bytes from the current offset onward, e.g. bytes=5000- after 5000 bytes
          // were kept.
          connection.setRequestProperty("RANGE", "bytes="
              + downloadedSize + "-");
          connection.connect();

          int status = connection.getResponseCode();
          Logger.info("status code : %d", status);
          Logger.info("offset:%d\ttotal:%d", downloadedSize, totalSize);
          // && binds tighter than ||, so this accepts a 206 partial reply, or a full 200 reply
          // only when starting from zero. A 200 reply to a resumed request would duplicate bytes
          // in the appended file.
          if (status == 206 || status == 200 && downloadedSize == 0) {
            InputStream input = connection.getInputStream();
            // Append mode makes resumed bytes follow the ones already kept.
            FileOutputStream output = new FileOutputStream(apkFile, true);

            byte data[] = new byte[1024 * 10];
            int count;
            while ((count = input.read(data)) > 0) {
              downloadedSize += count;
              output.write(data, 0, count);
              output.flush();
              // 100L makes the product a long so large files do not overflow int, e.g. 5000 of
              // 20000 bytes gives 25.
              publishProgress((int) (100L * downloadedSize / totalSize));
              // Checked after each chunk is written, so downloadedSize stays in step with the file
              // for the config write.
              if (cancelled)
                break;
            }
            connection.disconnect();
            output.close();
            input.close();
          } else {
            Logger.error("PPYUpdateDownloadTask service doesn't support redownload");
            connection.disconnect();
          }
        } catch (Exception e) {
          Logger.error("PPYUpdateDownloadTask downloading : %s", e.toString());
        }
      } catch (Exception e) {
        Logger.error("PPYUpdateDownloadTask http connection : %s", e.toString());
        return null;
      }
    }

    return null;
  }

  private boolean cancelled;

  public void cancel() {
    this.cancelled = true;
  }

  /**
   * Runs on the UI thread. Equal sizes mean the file is complete, so it installs and removes the
   * config. Otherwise, if a total was learned, it saves total and offset as two little-endian ints
   * so the next run can resume.
   */
  protected void handleResult(String result) {
    Logger.debug("Update Service onPostExecute total:%d offset:%d", totalSize,
        downloadedSize);
    notifier.cancelNotification();

    // equals compares values; == on these Integer objects would compare references.
    if (downloadedSize.equals(totalSize)) {
      Logger.debug("Update Service APK has downloaded");
      try {
        if (apkFile.exists())
          finishInstall();
      } catch (Exception e) {
        Logger.error("Update Service error on finished:%s", e.toString());
      }

      if (configFile.exists())
        configFile.delete();
    } else if (totalSize >= 0) {
      try {
        Logger.debug(
            "Update Service ready to write to config file total:%d offset:%d",
            totalSize, downloadedSize);
        FileOutputStream fos = new FileOutputStream(configFile);
        fos.write(intToBytes(totalSize), 0, 4);
        fos.write(intToBytes(downloadedSize), 0, 4);
        fos.flush();
        fos.close();
      } catch (Exception e) {
        Logger.error("Update Service failed to write config file : %s", e.toString());
      }
    }
    super.onPostExecute(result);
  }

  protected void handleProgress(Integer... values) {
    notifier.updateProgress(values[0]);
    super.onProgressUpdate(values);
  }

  @Override
  protected String doInBackground(Integer... params) {
    return downloadFile(params);
  }

  @Override
  protected void onPostExecute(String result) {
    handleResult(result);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    handleProgress(values);
  }
}
