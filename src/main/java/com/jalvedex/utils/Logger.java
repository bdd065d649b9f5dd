package com.jalvedex.utils;

import android.util.Log;

/** The SDK's log: printf-style messages at Android's levels, under one tag. */
public final class Logger {
   public static final String TAG = "Papaya";
   /** Set for debug builds; callers check it before building costly debug messages. */
   public static boolean debugEnabled = false;

   private Logger() {
   }

   private static String format(String format, Object... args) {
      // With no args the text is logged as it is, so a '%' in it needs no escaping. With args,
      // String.format throws on a malformed pattern.
      return args == null || args.length == 0 ? format : String.format(format, args);
   }

   public static void verbose(String format, Object... args) {
      Log.v(TAG, format(format, args));
   }

   public static void debug(String format, Object... args) {
      Log.d(TAG, format(format, args));
   }

   public static void debug(Throwable t, String format, Object... args) {
      Log.d(TAG, format(format, args), t);
   }

   public static void info(String format, Object... args) {
      Log.i(TAG, format(format, args));
   }

   public static void info(Throwable t, String format, Object... args) {
      Log.i(TAG, format(format, args), t);
   }

   public static void warn(String format, Object... args) {
      Log.w(TAG, format(format, args));
   }

   public static void warn(Throwable t, String format, Object... args) {
      Log.w(TAG, format(format, args), t);
   }

   public static void error(String format, Object... args) {
      Log.e(TAG, format(format, args));
   }

   public static void error(Throwable t, String format, Object... args) {
      Log.e(TAG, format(format, args), t);
   }

   /** Logs the calling method as one that does nothing yet. */
   public static void notImplemented() {
      // Index 0 is this method and index 1 is its caller.
      StackTraceElement caller = new Throwable().getStackTrace()[1];
      Log.w(TAG, "not implemented: " + caller.getClassName() + "." + caller.getMethodName());
   }
}
