package com.jalvedex.utils;

import com.jalvedex.PapayaApp;

import java.io.IOException;
import java.io.InputStream;

/** A zlib-compressed file bundled in the app's assets; FileUtils.decompress reads what open() gives. */
public class CompressedFile {
   private final String name;

   public CompressedFile(String name) {
      this.name = name;
   }

   /** The raw (still compressed) asset stream, or null when the asset cannot be opened. */
   public InputStream open() {
      try {
         // The caller owns the stream and closes it. On a null return, decompress(src, dest) gives
         // false.
         return PapayaApp.getApplication().getAssets().open(name);
      } catch (IOException e) {
         Logger.error(e, "Failed to open asset %s", name);
         return null;
      }
   }
}
