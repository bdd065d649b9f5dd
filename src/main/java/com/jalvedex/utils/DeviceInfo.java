package com.jalvedex.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/** Facts about the device and its network that the SDK sends to its server and pages. */
public final class DeviceInfo {
   public static String deviceModel;
   public static String androidId;
   /** The device's id for the server: the Android id, or an id made once and kept when there is none. */
   public static String deviceUid;
   public static String phoneNumber;
   public static String wifiMac;
   /** Set when a file could be created on external storage. */
   public static boolean sdcardWritable = false;

   /**
    * Set by init, which getNetworkType, supportsMarket and supportsPicasa need to have run.
    */
   private static Context context;

   private DeviceInfo() {
   }

   public static void init(Context c) {
      context = c;
      deviceModel = Build.MODEL;
      androidId = StringUtils.getAndroidId(c);
      deviceUid = androidId;
      // A null or empty Android id falls back to a random UUID kept in the "ppy_device"
      // preferences, so the id stays the same across launches.
      if (TextUtils.isEmpty(deviceUid)) {
         SharedPreferences prefs = c.getSharedPreferences("ppy_device", 0);
         deviceUid = prefs.getString("duid", null);
         if (deviceUid == null) {
            deviceUid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before init returns.
            prefs.edit().putString("duid", deviceUid).commit();
         }
      }
   }

   /** Reads the phone number and the Wi-Fi MAC address once the rest of the SDK has started. */
   public static void postInit(Context c) {
      phoneNumber = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
      wifiMac = ((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
   }

   /** 0 no network, 1 Wi-Fi, 2 slow (2G) mobile data, 3 faster mobile data. */
   public static int getNetworkType() {
      NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
      // No active network, or one that is not yet connected, counts as 0.
      if (info == null || !info.isConnected())
         return 0;
      if (info.getType() == ConnectivityManager.TYPE_WIFI)
         return 1;
      // The subtypes listed here count as slow. Every other subtype, including an unknown one,
      // gives 3.
      switch (info.getSubtype()) {
         case TelephonyManager.NETWORK_TYPE_GPRS:
         case TelephonyManager.NETWORK_TYPE_EDGE:
         case TelephonyManager.NETWORK_TYPE_CDMA:
         case TelephonyManager.NETWORK_TYPE_1xRTT:
         case TelephonyManager.NETWORK_TYPE_IDEN:
            return 2;
         default:
            return 3;
      }
   }

   public static boolean isNetworkAvailable() {
      return getNetworkType() != 0;
   }

   public static boolean isLargeScreen(Context c) {
      // The masked sizes rank small < normal < large < xlarge, so the test also accepts xlarge.
      return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }

   /** True when an app on the device opens market: links. */
   public static boolean supportsMarket() {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
      // The intent is only resolved, never started. This app's own package just makes the link
      // well formed.
      return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
   }

   /** True when the device has a Google account to upload photos to Picasa with. */
   public static boolean supportsPicasa() {
      return AccountManager.get(context).getAccountsByType("com.google").length > 0;
   }

   /** Puts the phone's model, system and screen into info (a new object when info is null) and returns it. */
   public static JSONObject getSystemInfo(JSONObject info, Context c) {
      // An object passed in is changed in place.
      if (info == null)
         info = new JSONObject();
      DisplayMetrics metrics = c.getResources().getDisplayMetrics();
      try {
         info.put("model", Build.MODEL);
         info.put("manufacturer", Build.MANUFACTURER);
         info.put("release", Build.VERSION.RELEASE);
         info.put("sdk", Build.VERSION.SDK_INT);
         info.put("width", metrics.widthPixels);
         info.put("height", metrics.heightPixels);
         info.put("density", metrics.densityDpi);
         info.put("locale", Locale.getDefault().toString());
      } catch (JSONException e) {
         // Keys put before a failure stay in info.
         Logger.error(e, "Failed to put system info");
      }
      return info;
   }

   /** Puts the phone's telephony facts into info (a new object when info is null) and returns it. */
   public static JSONObject getTeleInfo(JSONObject info, Context c) {
      if (info == null)
         info = new JSONObject();
      TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
      try {
         // A null value from the TelephonyManager leaves its key out of info.
         info.put("device_id", tm.getDeviceId());
         info.put("subscriber_id", tm.getSubscriberId());
         info.put("line1", tm.getLine1Number());
         info.put("operator", tm.getNetworkOperator());
         info.put("operator_name", tm.getNetworkOperatorName());
         info.put("sim_operator", tm.getSimOperator());
         info.put("country", tm.getNetworkCountryIso());
         info.put("phone_type", tm.getPhoneType());
         info.put("network_type", tm.getNetworkType());
      } catch (JSONException e) {
         Logger.error(e, "Failed to put tele info");
      }
      return info;
   }
}
