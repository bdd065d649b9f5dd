package com.jalvedex.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/** Decoded bitmaps by name, kept for the life of the process. */
public final class BitmapCache {
   /**
    * Nothing is ever removed. A put under an existing name replaces that bitmap, and get on an
    * unknown name returns null.
    */
   private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

   public Bitmap get(String name) {
      return bitmaps.get(name);
   }

   public void put(String name, Bitmap bitmap) {
      bitmaps.put(name, bitmap);
   }
}
