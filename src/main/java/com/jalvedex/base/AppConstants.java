/*
 * Holds process-wide configuration in static fields, filled in two stages. The static block sets
 * fixed defaults and creates the singleton, using the PapayaConfig subclass when that class
 * exists. Later, init(Context) reads package info, display size, language and the papaya.cfg
 * asset. Server addresses come first from configureForRegion, called on the singleton so a
 * subclass can override it, and then from papaya.cfg keys, which win. Until init runs, host,
 * baseUrl, socialUrl and webUrl are null.
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppConstants {
   /**
    * Read by the static block when the class loads, so debugEnabled, retries and productionMode
    * see only this initial value; configureForRegion reads it again on each call.
    */
   public static boolean debug = false;
   public static final int retries;
   public static final boolean debugEnabled;
   public static String language;
   public static String source;
   public static int iconSize;
   public static int versionCode;
   public static String host;
   /**
    * socialUrl is built as baseUrl + "social/" with no separator added, so a base_url from
    * papaya.cfg needs its own trailing slash.
    */
   public static String baseUrl;
   public static String socialUrl;
   /**
    * URL form of socialUrl; when the string is malformed the failure is only logged and the
    * previous value stays.
    */
   public static URL webUrl;
   public static CharSequence appLabel;
   public static String versionName;
   public static String packageName;
   public static int retryCount;
   public static String tabAppsLabel;
   public static String moreAppsTab;
   public static String platform;
   private static AppConstants instance;
   public static boolean productionMode;
   public static String staticGamesDir;
   public static int clientType = 6;
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Null when papaya.cfg is missing or has no picasa_url key.
    */
   public static String picasaUrl;

   protected AppConstants() {
   }

   // Uses com.jalvedex.base.PapayaConfig instead when that class is present.
   private static AppConstants loadInstance() {
      // The static block is the first caller, so every later call returns that same object.
      if(instance == null) {
         if(StringUtils.classExists("com.jalvedex.base.PapayaConfig")) {
            instance = (AppConstants)StringUtils.newInstance("com.jalvedex.base.PapayaConfig");
         } else {
            instance = new AppConstants();
         }
      }

      return instance;
   }

   /**
    * Must run before anything reads the server fields; it also needs SettingsHolder ready, since
    * both the language setting and the region come from it.
    */
   public static void init(Context context) {
      ResourceHelper.init(context);
      packageName = context.getPackageName();
      screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      screenHeight = context.getResources().getDisplayMetrics().heightPixels;

      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
         versionCode = packageInfo.versionCode;
         versionName = packageInfo.versionName;
         ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
         appLabel = context.getPackageManager().getApplicationLabel(applicationInfo);
         String lang = SettingsHolder.getInstance().getSettings().getLanguage();
         // "auto" takes the language from the app's "lang" string resource, which Android resolves
         // for the device locale; any other setting is used as is.
         if("auto".equals(lang)) {
            language = context.getResources().getString(ResourceHelper.getStringId("lang"));
         } else {
            language = lang;
         }

         Logger.info("lang: setting %s, selected %s", new Object[]{lang, language});
      } catch (Exception ex) {
         // Any failure above skips the rest of the block, so versionName, appLabel or language can
         // keep their earlier values.
         Logger.error(ex, "Failed to getApplicationInfo");
      }

      // Stays empty when the asset can't be opened, so every override below is skipped and
      // picasaUrl becomes null.
      Map props = new HashMap();
      try {
         InputStream stream = context.getAssets().open("papaya.cfg");
         FileUtils.readMap(stream, props);
         stream.close();
         source = (String)props.get("source");
         Logger.info("source %s", new Object[]{source});
      } catch (IOException ex) {
         // With no readable papaya.cfg, source becomes "corona" or "social" depending on
         // SocialSettings.corona.
         source = SocialSettings.corona?"corona":"social";
         Logger.warn(ex, "open asserts set.cfg !");
      }

      tabAppsLabel = context.getString(ResourceHelper.getStringId("tab_apps"));
      // Virtual call, so a PapayaConfig instance can replace the region defaults before the cfg
      // overrides apply.
      instance.configureForRegion(SettingsHolder.getInstance().getSettings().getRegion());
      // The server keys of papaya.cfg, when given, replace the region defaults.
      if(props.containsKey("host")) {
         // Only host changes here; socialUrl and webUrl keep following the region's baseUrl unless
         // base_url is also given.
         host = (String)props.get("host");
      }
      if(props.containsKey("base_url")) {
         baseUrl = (String)props.get("base_url");
         socialUrl = baseUrl + "social/";
         try {
            webUrl = new URL(socialUrl);
         } catch (Exception ex) {
            Logger.error("invalid base_url in papaya.cfg: %s", new Object[]{baseUrl});
         }
      }
      // Picasa's upload address (PicasaUploader), given only by papaya.cfg.
      picasaUrl = (String)props.get("picasa_url");
   }

   /**
    * Sets host, baseUrl, socialUrl, webUrl and the SocialSettings package name, secret file and
    * scope for the region. CHINA appends ".cn" to the package name and "_cn" to the secret file.
    * Other regions keep the defaults and, outside debug, take host and baseUrl from
    * SocialSettings. Debug picks the pre-release hosts on port 8080.
    */
   protected void configureForRegion(Region region) {
      if(region == Region.CHINA) {
         SocialSettings.packageName = SocialSettings.defaultPackage + ".cn";
         SocialSettings.secretFile = "__ppy_secret_cn";
         if(debug) {
            host = "precn.server.example";
            baseUrl = "http://precn.server.example:8080/";
         } else {
            host = "cn.server.example";
            baseUrl = "http://cn.server.example/";
         }

         socialUrl = baseUrl + "social/";
      } else {
         SocialSettings.packageName = SocialSettings.defaultPackage;
         SocialSettings.secretFile = "__ppy_secret";
         if(debug) {
            host = "pre3.server.example";
            baseUrl = "http://pre3.server.example:8080/";
         } else {
            host = SocialSettings.host;
            baseUrl = SocialSettings.baseUrl;
         }

         socialUrl = baseUrl + "social/";
      }

      try {
         webUrl = new URL(socialUrl);
      } catch (Exception ex) {
         Logger.error("invalid url string for default_web_url: %s", new Object[]{socialUrl});
      }

      // Example: with corona set, a region whose scope is "X" yields "X_Corona"; without it, just
      // "X".
      SocialSettings.scope = region.scope + (SocialSettings.corona?"_Corona":"");
   }

   static {
      // debug's initializer has already run, so this reads false, giving debugEnabled false,
      // retries 4 and productionMode true.
      debugEnabled = debug;
      retries = debug?3:4;
      iconSize = 144;
      versionCode = 0;
      versionName = null;
      tabAppsLabel = "Apps";
      moreAppsTab = "static_moreapps";
      platform = "android";
      // Creates the singleton during class loading, so init can call instance.configureForRegion
      // directly.
      instance = loadInstance();
      if(debug) {
         productionMode = false;
      } else {
         productionMode = true;
      }

   }
}
