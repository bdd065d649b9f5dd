package com.jalvedex.utils;

import android.graphics.Bitmap;

import com.jalvedex.social.internal.SettingsHolder;
import com.melronia.ggnes.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

/**
 * File and stream helpers of the SDK: hashing, key/value files, decompression and bitmaps.
 * Closing, whole-file and whole-stream reads are com.melronia.ggnes.IoUtils.
 */
public final class FileUtils {
   private FileUtils() {
   }

   /** Hex MD5 of the text's UTF-8 bytes. */
   public static String hash(String text) {
      return IoUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
   }

   /** The signature of a url for the server: the hash of the url followed by the SDK's API key. */
   public static String sign(String url) {
      // For example, url "a?b=1" with API key K hashes "a?b=1K". A change to either gives a
      // different signature.
      return hash(url + SettingsHolder.getInstance().getApiKey());
   }

   /** Reads the whole stream as UTF-8 text. */
   public static String readString(InputStream in) {
      return new String(IoUtils.readStream(in), StandardCharsets.UTF_8);
   }

   /** Reads key=value lines (java.util.Properties syntax, UTF-8) into the map. */
   public static void readMap(InputStream in, Map<String, String> map) {
      Properties props = new Properties();
      try {
         // After a failed read, the properties loaded before the failure are still copied.
         props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      } catch (IOException e) {
         Logger.error(e, "Failed to read map");
      }
      for (String name : props.stringPropertyNames()) {
         // Keys already in the map are overwritten, and the map's other keys are kept.
         map.put(name, props.getProperty(name));
      }
   }

   /** The map as the key=value text that readMap reads back. */
   public static String mapToString(Map<String, String> map) {
      Properties props = new Properties();
      props.putAll(map);
      StringWriter out = new StringWriter();
      try {
         // store writes a timestamp comment line first, which readMap skips.
         props.store(out, null);
      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
      return out.toString();
   }

   /** A file name made of the text's letters, digits, '.', '_' and '-', other characters as '_'. */
   public static String toFileName(String text) {
      // For example, "a b/c.png" gives "a_b_c.png".
      return text.replaceAll("[^A-Za-z0-9._-]", "_");
   }

   public static boolean delete(File file) {
      return file.delete();
   }

   public static boolean saveBitmap(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
      try (FileOutputStream out = new FileOutputStream(file)) {
         // compress returns false when the bitmap cannot be encoded. The file has already been
         // created by then.
         return bitmap.compress(format, quality, out);
      } catch (IOException e) {
         Logger.error(e, "Failed to save bitmap to %s", file);
         return false;
      }
   }

   // The server side compresses with plain zlib (java.util.zip Deflater format), so both
   // decompress methods inflate with InflaterInputStream.

   /** The inflated bytes, or null on failure. */
   public static byte[] decompress(InputStream src) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A failed inflate gives null, not the bytes written so far.
      return inflate(src, out) ? out.toByteArray() : null;
   }

   /** Inflates the stream into the file; false on failure, or when there is no stream. */
   public static boolean decompress(InputStream src, File dest) {
      if (src == null) {
         return false;
      }
      try (OutputStream out = new FileOutputStream(dest)) {
         return inflate(src, out);
      } catch (IOException e) {
         Logger.error(e, "Failed to write %s", dest);
         return false;
      }
   }

   private static boolean inflate(InputStream src, OutputStream out) {
      // Closing the inflater stream also closes src, so callers need not close it.
      try (InputStream in = new InflaterInputStream(src)) {
         byte[] buf = new byte[8192];
         int n;
         while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
         }
         return true;
      } catch (IOException e) {
         Logger.error(e, "Failed to decompress");
         return false;
      }
   }
}
