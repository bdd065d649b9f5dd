package com.jalvedex.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Small string, number, list and reflection helpers shared by the SDK. */
public final class StringUtils {
   /** Classes found by classExists, kept for newInstance; emptied by clearCache. */
   private static final HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();

   private StringUtils() {
   }

   /**
    * Uses the default locale, so the output can differ per device. For example, %.1f of 1.5 gives
    * "1,5" in a German locale.
    */
   public static String format(String format, Object... args) {
      return String.format(format, args);
   }

   public static boolean isEmpty(CharSequence text) {
      return text == null || text.length() == 0;
   }

   public static boolean isNotEmpty(CharSequence text) {
      return !isEmpty(text);
   }

   public static boolean equal(Object a, Object b) {
      // Null equals only null; otherwise a's equals decides.
      return a == null ? b == null : a.equals(b);
   }

   /** The value's text, or null for null. */
   public static String asString(Object value) {
      return value == null ? null : value.toString();
   }

   /** Strict UTF-8 decoding; null or undecodable bytes give defaultValue. */
   public static String decodeString(byte[] bytes, String defaultValue) {
      if (bytes != null) {
         try {
            // A fresh decoder reports bad input instead of replacing it with U+FFFD. Bytes such as
            // a lone 0xC3 therefore give defaultValue.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
         } catch (CharacterCodingException e) {
         }
      }
      return defaultValue;
   }

   public static byte[] toBytes(String text) {
      // Null text throws NullPointerException, unlike asString.
      return text.getBytes(StandardCharsets.UTF_8);
   }

   public static String arrayToString(Object[] array) {
      return Arrays.toString(array);
   }

   public static int toInt(Object value) {
      return toInt(value, 0);
   }

   /** A Number's int value or the parsed text; anything else gives defaultValue. */
   public static int toInt(Object value, int defaultValue) {
      if (value instanceof Number) {
         // intValue truncates and wraps: 3.9 gives 3, and 4294967301L gives 5.
         return ((Number) value).intValue();
      }
      if (value != null) {
         try {
            // parseInt does not trim and rejects decimals, so " 12" and "12.0" both give
            // defaultValue.
            return Integer.parseInt(value.toString());
         } catch (NumberFormatException e) {
         }
      }
      return defaultValue;
   }

   /** The element at index, or null when the index is outside the list. */
   public static Object itemAt(List list, int index) {
      // A null list throws NullPointerException.
      return index >= 0 && index < list.size() ? list.get(index) : null;
   }

   public static int intAt(List list, int index) {
      return intAtOr(list, index, 0);
   }

   public static int intAtOr(List list, int index, int defaultValue) {
      return toInt(itemAt(list, index), defaultValue);
   }

   public static synchronized boolean classExists(String className) {
      // Only classes that were found are kept, so a missing class is looked up again on every
      // call.
      if (!classes.containsKey(className)) {
         try {
            // Class.forName also runs the class's static initializers.
            classes.put(className, Class.forName(className));
         } catch (ClassNotFoundException e) {
            return false;
         }
      }
      return true;
   }

   /** A new instance through the no-argument constructor, or null when that fails. */
   public static synchronized Object newInstance(String className) {
      try {
         // Holding the class lock across classExists and get keeps clearCache from emptying the
         // map in between.
         return classExists(className) ? classes.get(className).getDeclaredConstructor().newInstance() : null;
      } catch (Exception e) {
         Logger.error(e, "Failed to instantiate %s", className);
         return null;
      }
   }

   public static synchronized void clearCache() {
      classes.clear();
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   public static String getAndroidId(Context context) {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   }
}
