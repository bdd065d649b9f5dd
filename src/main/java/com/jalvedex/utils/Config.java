package com.jalvedex.utils;

import com.jalvedex.PapayaApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Values of the SDK's settings file assets/papaya.cfg, read on first use. */
public final class Config {
   private static Map values;

   private Config() {
   }

   /** The key's value, or null when the file lacks it. */
   public static synchronized String getValue(String key) {
      if (values == null) {
         // The map is set before the read, so a missing or unreadable file is tried only once.
         // After that every key gives null.
         values = new HashMap();
         try {
            InputStream stream = PapayaApp.getApplication().getAssets().open("papaya.cfg");
            FileUtils.readMap(stream, values);
            stream.close();
         } catch (IOException e) {
            Logger.warn(e, "Failed to read papaya.cfg");
         }
      }
      return (String) values.get(key);
   }
}
