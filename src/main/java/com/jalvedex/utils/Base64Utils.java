package com.jalvedex.utils;

import android.util.Base64;

/** Base64 text to bytes, for payloads the server sends as text. */
public final class Base64Utils {
   private Base64Utils() {
   }

   public static byte[] decode(String text) {
      // DEFAULT accepts line breaks in the text; malformed input throws IllegalArgumentException.
      return Base64.decode(text, Base64.DEFAULT);
   }
}
