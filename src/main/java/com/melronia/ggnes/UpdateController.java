/*
 * Handles the app-update steps. checkForUpdate runs an UpdateChecker on a new thread, and
 * fetchUpdateUrl makes a blocking HTTP GET that sends the package name and version and returns the
 * response body. startUpdateService and stopUpdateService start and stop PPYUpdateService. The
 * Context given at construction is used for package info and for the service calls.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class UpdateController
{
  Context context;
  /**
   * Endpoint built once from PapayaConfig.baseUrl when the controller is created; the query string
   * is appended to it for each check.
   */
  private final String updateUrl;

  public UpdateController(Context context)
  {
    this.context = context;
    this.updateUrl = (PapayaConfig.baseUrl + "social/json_get_app_update_url");
  }

  /**
   * The url travels to PPYUpdateService as the "urlstring" extra of the start Intent.
   */
  final void startUpdateService(String url)
  {
    Intent intent = new Intent(this.context, PPYUpdateService.class);
    intent.putExtra("urlstring", url);
    this.context.startService(intent);
    Logger.debug("UpdateApp starting update service", new Object[0]);
  }

  final boolean isStorageMounted()
  {
    // True only when external storage reports MEDIA_MOUNTED; read-only or absent storage gives
    // false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Blocking network call, so it must not run on the UI thread; checkForUpdate runs work on a
   * separate thread. Returns the body of a 200 response, and null for any other status or any
   * exception.
   */
  final String fetchUpdateUrl()
  {
    String result = null;
    try
    {
      BasicHttpParams params = new BasicHttpParams();
      // Connect and read each time out after 20 seconds, which bounds how long a caller can block.
      HttpConnectionParams.setConnectionTimeout(params, 20000);
      HttpConnectionParams.setSoTimeout(params, 20000);
      HttpConnectionParams.setSocketBufferSize(params, 8192);
      try
      {
        String packageName = this.context.getPackageName();
        String versionName = this.context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        // Parameters are appended without URL encoding; package a.b at version 1.2 gives
        // updateUrl?id=a.b&v=1.2.
        String checkUrl = this.updateUrl + "?id=" + packageName + "&v=" + versionName;
        Logger.info("UpdateApp checkUpdateUrl : %s", new Object[] { checkUrl });
        HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(checkUrl));
        Logger.info("UpdateApp status code : %d", new Object[] { Integer.valueOf(response.getStatusLine().getStatusCode()) });
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          result = EntityUtils.toString(response.getEntity());
        Logger.info("UpdateApp response content : %s", new Object[] { result });
        return result;
      }
      catch (Exception e)
      {
        // A failure looking up package info or during the request lands here, is logged and
        // returns null, the same as a non-200 reply.
        Logger.error("UpdateApp getVersion error : %s", new Object[] { e.toString() });
        return result;
      }
    }
    catch (Exception e)
    {
      Logger.error("UpdateApp check update error : %s", new Object[] { e.toString() });
    }
    return result;
  }

  public void checkForUpdate()
  {
    try
    {
      // The check runs off the calling thread; only a failure to create or start the thread is
      // caught here.
      new Thread(new UpdateChecker(this)).start();
      return;
    }
    catch (Exception e)
    {
      Logger.error("UpdateApp checkupdate error : %s", new Object[] { e.toString() });
    }
  }

  public void stopUpdateService()
  {
    try
    {
      // Stopping goes through the same service class as startUpdateService; exceptions are logged
      // rather than thrown.
      this.context.stopService(new Intent(this.context, PPYUpdateService.class));
      return;
    }
    catch (Exception e)
    {
      Logger.error("stop Update Service error:%s", new Object[] { e.toString() });
    }
  }
}
