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

public class AdManager
{
  private static AdManager instance = null;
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

  private String buildRequestParams(boolean paramBoolean)
  {
    String str1 = ((TelephonyManager)PapayaApp.getApplication().getSystemService("phone")).getDeviceId();
    if (StringUtils.isEmpty(str1))
      str1 = "unknown";
    String str2 = StringUtils.getAndroidId(PapayaApp.getApplication());
    Object localObject1 = ((WifiManager)PapayaApp.getApplication().getSystemService("wifi")).getConnectionInfo().getMacAddress();
    Object localObject2 = String.valueOf(System.currentTimeMillis());
    String str3 = PapayaConfig.source;
    String str4 = PapayaApp.getApplication().getPackageName();
    Object localObject3 = Codec.encodeString(paramBoolean ? CheckinPackageStore.getInstance().getUninstalledPackagesJson() : "[]");
    // the signature is computed over the values before they are encoded
    String str5 = FileUtils.hash("SIGNATURE_SALT" + str1 + str2 + (String)localObject1 + (String)localObject2 + str3 + str4);
    str4 = Codec.encodeString(str4);
    str3 = Codec.encodeString(str3);
    str1 = Codec.encodeString(str1);
    str2 = Codec.encodeString(str2);
    localObject1 = Codec.encodeString((String)localObject1);
    localObject2 = Codec.encodeString((String)localObject2);
    return StringUtils.format("dui=%s&and=%s&mac=%s&sal=%s&pac=%s&sig=%s&sou=%s&ide=%s", new Object[] { URLEncoder.encode(str1).replace("+", "%20"), URLEncoder.encode(str2).replace("+", "%20"), URLEncoder.encode((String)localObject1).replace("+", "%20"), URLEncoder.encode((String)localObject2).replace("+", "%20"), URLEncoder.encode((String)localObject3).replace("+", "%20"), URLEncoder.encode(str5).replace("+", "%20"), URLEncoder.encode(str3).replace("+", "%20"), URLEncoder.encode(str4).replace("+", "%20") });
  }

  private AdInfo requestAd()
  {
    AdInfo localAdInfo;
    try
    {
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
          int i = localBufferedReader.read(arrayOfChar);
          if (i == -1)
            break;
          localStringBuilder.append(arrayOfChar, 0, i);
        }
        String str1 = localStringBuilder.toString();
        Logger.debug("result:%s", new Object[] { str1 });
        JSONObject localJSONObject = new JSONObject(str1);
        localAdInfo = new AdInfo();
        localAdInfo.setAdId(localJSONObject.getInt("id"));
        String str2 = localJSONObject.optString("img", null);
        localAdInfo.setUrl(localJSONObject.optString("url"));
        localAdInfo.setPackageName(localJSONObject.optString("package"));
        if (localJSONObject.optInt("need_packages", 0) == 1)
          new Thread(new AdRequestTask(this)).start();
        if ((str2 != null) && (!this.diskCache.getFile(str2).exists()))
        {
          try
          {
            this.diskCache.put(str2, IoUtils.readStream(new URL(str2).openStream()));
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
        localAdInfo.setImage(str2);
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
      String str = buildRequestParams(true);
      localOutputStream.write(str.getBytes());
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

  public String getCachedPath(String paramString)
  {
    File localFile = this.diskCache.getFile(paramString);
    String str = paramString;
    if (localFile.exists())
      str = localFile.getAbsolutePath();
    return str;
  }

  public void notifyAd(AdInfo paramAdInfo)
  {
    for (AdListener localAdListener : (Iterable<AdListener>)this.listeners)
    {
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

  public void dispatchAd()
  {
    AdInfo localAdInfo = loadAd();
    if (localAdInfo != null)
      notifyAd(localAdInfo);
  }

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

  public void fetchOnce()
  {
    if (this.firstLoad)
      dispatchAd();
    this.firstLoad = false;
  }
}
