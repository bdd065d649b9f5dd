package com.jalvedex.checkin.ad;

import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.checkin.data.CheckinPackageStore;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.FileUtils;
import com.melronia.ggnes.IoUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.ObserverList;
import com.jalvedex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Singleton that requests one ad over HTTP, caches its image on disk and hands it to the single
 * registered listener.
 */
public class AdManager
{
  private static AdManager instance = null;
  /**
   * Written under lock by AdInitTask but read without the lock by loadAd.
   */
  static boolean initialized = false;
  static Object lock = new Object();
  private AdResourceCache diskCache = new AdResourceCache("papaya_ad_cache", PapayaApp.getApplication());
  private boolean firstLoad = true;
  private AdInfo lastAd = null;
  private ObserverList listeners = new ObserverList();

  private AdManager()
  {
  }

  public static synchronized AdManager getInstance()
  {
    if (instance == null)
      instance = new AdManager();
    return instance;
  }

  /**
   * Builds the POST body. When withPackages is false the package field is "[]". A missing device
   * id is sent as "unknown".
   */
  private String buildRequestParams(boolean withPackages)
  {
    String deviceId = ((TelephonyManager)PapayaApp.getApplication().getSystemService("phone")).getDeviceId();
    if (StringUtils.isEmpty(deviceId))
      deviceId = "unknown";
    String androidId = StringUtils.getAndroidId(PapayaApp.getApplication());
    String mac = ((WifiManager)PapayaApp.getApplication().getSystemService("wifi")).getConnectionInfo().getMacAddress();
    String timestamp = String.valueOf(System.currentTimeMillis());
    String source = PapayaConfig.source;
    String pkg = PapayaApp.getApplication().getPackageName();
    String packages = Codec.encodeString(withPackages ? CheckinPackageStore.getInstance().getUninstalledPackagesJson() : "[]");
    // the signature is computed over the values before they are encoded
    String signature = FileUtils.hash("SIGNATURE_SALT" + deviceId + androidId + mac + timestamp + source + pkg);
    // From here on each value is Codec-encoded. The signature is not.
    pkg = Codec.encodeString(pkg);
    source = Codec.encodeString(source);
    deviceId = Codec.encodeString(deviceId);
    androidId = Codec.encodeString(androidId);
    mac = Codec.encodeString(mac);
    timestamp = Codec.encodeString(timestamp);
    // URLEncoder turns spaces into '+', so every '+' is rewritten as %20. The signature goes out
    // URL-encoded only.
    return StringUtils.format("dui=%s&and=%s&mac=%s&sal=%s&pac=%s&sig=%s&sou=%s&ide=%s", new Object[] { URLEncoder.encode(deviceId).replace("+", "%20"), URLEncoder.encode(androidId).replace("+", "%20"), URLEncoder.encode(mac).replace("+", "%20"), URLEncoder.encode(timestamp).replace("+", "%20"), URLEncoder.encode(packages).replace("+", "%20"), URLEncoder.encode(signature).replace("+", "%20"), URLEncoder.encode(source).replace("+", "%20"), URLEncoder.encode(pkg).replace("+", "%20") });
  }

  /**
   * Returns null on any status other than 200 and on any exception, including a reply with no "id"
   * or "type".
   */
  private AdInfo requestAd()
  {
    AdInfo localAdInfo;
    try
    {
      // The connect timeout is 10 s and the read timeout is 15 s.
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(PapayaConfig.baseUrl + "games/json_cg_c2na").openConnection();
      localHttpURLConnection.setConnectTimeout(10000);
      localHttpURLConnection.setReadTimeout(15000);
      localHttpURLConnection.setRequestMethod("POST");
      localHttpURLConnection.setDoOutput(true);
      OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
      localOutputStream.write(buildRequestParams(false).getBytes());
      localOutputStream.flush();
      Logger.debug("rs %s", new Object[] { Integer.valueOf(localHttpURLConnection.getResponseCode()) });
      if (localHttpURLConnection.getResponseCode() == 200)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localHttpURLConnection.getInputStream(), "UTF-8"));
        char[] arrayOfChar = new char[1024];
        while (true)
        {
          int count = localBufferedReader.read(arrayOfChar);
          if (count == -1)
            break;
          localStringBuilder.append(arrayOfChar, 0, count);
        }
        String response = localStringBuilder.toString();
        Logger.debug("result:%s", new Object[] { response });
        JSONObject localJSONObject = new JSONObject(response);
        localAdInfo = new AdInfo();
        localAdInfo.setAdId(localJSONObject.getInt("id"));
        String image = localJSONObject.optString("img", null);
        localAdInfo.setUrl(localJSONObject.optString("url"));
        localAdInfo.setPackageName(localJSONObject.optString("package"));
        // need_packages == 1 starts the status report on a separate thread. The ad is still
        // returned.
        if (localJSONObject.optInt("need_packages", 0) == 1)
          new Thread(new ReportStatusTask(this)).start();
        // The image is fetched only when it is not cached yet. A malformed image URL is ignored.
        // An IO failure marks the ad but keeps the image value, so getImagePath falls back to that
        // value.
        if ((image != null) && (!this.diskCache.getFile(image).exists()))
        {
          try
          {
            this.diskCache.put(image, IoUtils.readStream(new URL(image).openStream()));
          }
          catch (MalformedURLException localMalformedURLException)
          {
            localMalformedURLException.printStackTrace();
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            localAdInfo.setDownloadFailed(true);
          }
        }
        localAdInfo.setImage(image);
        // type is read last, so a reply without it discards the ad even after its image was
        // cached.
        localAdInfo.setType(localJSONObject.getInt("type"));
        return localAdInfo;
      }
      localAdInfo = null;
    }
    catch (Exception localException)
    {
      localAdInfo = null;
    }
    return localAdInfo;
  }

  /**
   * Fire-and-forget. The response body is ignored and errors are only printed.
   */
  final void reportStatus()
  {
    try
    {
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(PapayaConfig.baseUrl + "games/json_cg_c2ba_s").openConnection();
      localHttpURLConnection.setConnectTimeout(10000);
      localHttpURLConnection.setReadTimeout(15000);
      localHttpURLConnection.setRequestMethod("POST");
      localHttpURLConnection.setDoOutput(true);
      OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
      String params = buildRequestParams(true);
      localOutputStream.write(params.getBytes());
      localOutputStream.flush();
      Logger.debug("status:%s", new Object[] { Integer.valueOf(localHttpURLConnection.getResponseCode()) });
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public AdResourceCache getCache()
  {
    return this.diskCache;
  }

  /**
   * Returns the absolute cache path if the file exists, otherwise the argument unchanged.
   */
  public String getCachedPath(String paramString)
  {
    File localFile = this.diskCache.getFile(paramString);
    String path = paramString;
    if (localFile.exists())
      path = localFile.getAbsolutePath();
    return path;
  }

  public void notifyAd(AdInfo paramAdInfo)
  {
    for (AdListener localAdListener : (Iterable<AdListener>)this.listeners)
    {
      // Null entries in the listener list are skipped.
      if (localAdListener != null)
        localAdListener.onAdReady(paramAdInfo);
    }
  }

  // keeps only the most recently added listener
  public void addListener(AdListener paramAdListener)
  {
    if (!this.listeners.contains(paramAdListener))
    {
      this.listeners.clear();
      this.listeners.add(paramAdListener);
    }
  }

  public void removeListener(AdListener paramAdListener)
  {
    if (this.listeners.contains(paramAdListener))
      this.listeners.remove(paramAdListener);
  }

  /**
   * Blocks on the network. Listeners are notified only when an ad came back.
   */
  public void dispatchAd()
  {
    AdInfo localAdInfo = loadAd();
    if (localAdInfo != null)
      notifyAd(localAdInfo);
  }

  /**
   * Before initialization it returns null and leaves lastAd alone. After that lastAd is replaced,
   * even by null.
   */
  public AdInfo loadAd()
  {
    AdInfo localAdInfo;
    if (!initialized)
    {
      localAdInfo = null;
    }
    else
    {
      this.lastAd = requestAd();
      localAdInfo = this.lastAd;
    }
    return localAdInfo;
  }

  /**
   * Only the first call dispatches. firstLoad is cleared even when that dispatch produced no ad.
   */
  public void fetchOnce()
  {
    if (this.firstLoad)
      dispatchAd();
    this.firstLoad = false;
  }
}
