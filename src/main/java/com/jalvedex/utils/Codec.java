package com.jalvedex.utils;

import android.net.Uri;
import android.util.Base64;

import com.jalvedex.base.AppConstants;
import com.jalvedex.social.internal.SettingsHolder;
import com.melronia.ggnes.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encodings, URL builders and null-safe JSON helpers of the SDK. Request values are
 * encoded as Base64 of their UTF-8 bytes (encodeString, read back by decode); a packed request
 * carries its whole query string that way in one "payload" parameter.
 */
public final class Codec {
   private Codec() {
   }

   public static String encodeString(String text) {
      // NO_WRAP keeps the Base64 on one line, so it can stand as a single URL parameter value.
      return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
   }

   public static String decode(String text) {
      return new String(Base64Utils.decode(text), StandardCharsets.UTF_8);
   }

   /** "endpoint?k=v&..." with each key and value URL-encoded; '&' follows a base that has a query. */
   public static String buildQuery(String base, Map<String, ?> params) {
      StringBuilder sb = new StringBuilder(base);
      // A base that already holds '?' has its parameters joined with '&': "a?x=1" with {y: 2}
      // gives "a?x=1&y=2".
      char separator = base.indexOf('?') < 0 ? '?' : '&';
      for (Map.Entry<String, ?> entry : params.entrySet()) {
         sb.append(separator).append(Uri.encode(entry.getKey())).append('=')
               .append(Uri.encode(String.valueOf(entry.getValue())));
         // Only the first parameter takes the separator chosen above; every later one takes '&'.
         separator = '&';
      }
      return sb.toString();
   }

   /** "endpoint?k=v&..." becomes endpoint?payload=encodeString("k=v&..."), against the SDK base. */
   public static URL packPayload(String query) {
      int q = query.indexOf('?');
      // Without '?' there is nothing to pack, and the text is resolved as it is.
      if (q < 0) {
         return toUrl(query);
      }
      // For example, "list?id=5&n=2" becomes "list?payload=" plus the URL-encoded Base64 of
      // "id=5&n=2". Uri.encode escapes the Base64 '+', '/' and '='.
      return toUrl(query.substring(0, q) + "?payload=" + Uri.encode(encodeString(query.substring(q + 1))));
   }

   /** The path resolved against the SDK's web base URL; an absolute URL stays as it is. */
   public static URL toUrl(String path) {
      return resolveUrl(path, AppConstants.webUrl);
   }

   /** The path resolved against base (or taken as absolute when base is null); null if malformed. */
   public static URL resolveUrl(String path, URL base) {
      try {
         // A path that carries its own protocol ignores the base.
         return base == null ? new URL(path) : new URL(base, path);
      } catch (MalformedURLException e) {
         Logger.warn(e, "bad url %s (base %s)", path, base);
         return null;
      }
   }

   /** Same page: protocol, host, port, path and query equal; the #ref is ignored. */
   public static boolean isSameUrl(URL a, URL b) {
      // getFile is path plus query and leaves out the #ref. Host names compare without regard to
      // case.
      return a.getProtocol().equals(b.getProtocol()) && a.getHost().equalsIgnoreCase(b.getHost())
            && port(a) == port(b) && a.getFile().equals(b.getFile());
   }

   private static int port(URL url) {
      return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
   }
   /** Escapes text for a single- or double-quoted JavaScript string literal. */
   public static String escape(CharSequence text) {
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
         case '\\':
         case '\'':
         case '"':
            sb.append('\\').append(c);
            break;
         case '\n':
            sb.append("\\n");
            break;
         case '\r':
            sb.append("\\r");
            break;
         // Only backslash, both quotes, \n and \r are escaped; every other character passes
         // through as it is.
         default:
            sb.append(c);
         }
      }
      return sb.toString();
   }

   /** Dialog buttons as the page numbers them: positive (-1) 0, negative (-2) 1, neutral (-3) 2. */
   public static int buttonCode(int which) {
      return -1 - which;
   }

   /** The JSON object in the text, or null when it is not one. */
   public static JSONObject parseJson(String text) {
      try {
         return new JSONObject(text);
      } catch (JSONException e) {
         Logger.warn(e, "bad json %s", text);
         return null;
      }
   }

   /** The elements of a JSON array text, with null for JSON null and a Vector for a nested array. */
   public static Object[] parseArguments(String json) {
      try {
         return toVector(new JSONArray(json)).toArray();
      } catch (JSONException e) {
         Logger.warn(e, "bad arguments %s", json);
         // Text that is not a JSON array gives an empty array, never null.
         return new Object[0];
      }
   }

   private static Vector<Object> toVector(JSONArray array) {
      Vector<Object> list = new Vector<Object>(array.length());
      for (int i = 0; i < array.length(); i++) {
         Object value = array.opt(i);
         // Nested arrays are converted recursively, while nested objects stay JSONObject.
         list.add(value == JSONObject.NULL ? null : value instanceof JSONArray ? toVector((JSONArray) value) : value);
      }
      return list;
   }

   public static Object getValue(JSONObject object, String key) {
      return object == null ? null : object.opt(key);
   }

   public static String getString(JSONObject object, String key) {
      return getString(object, key, null);
   }

   /** The value as text, or the default when the object is null or the value missing or JSON null. */
   public static String getString(JSONObject object, String key, String defaultValue) {
      Object value = getValue(object, key);
      // JSONObject.NULL is tested apart from null because opt returns it for an explicit JSON
      // null.
      return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
   }

   public static int getInt(JSONObject object, String key, int defaultValue) {
      // A missing value, or one that is not a number, gives the default.
      return object == null ? defaultValue : object.optInt(key, defaultValue);
   }

   public static JSONObject getObject(JSONObject object, String key) {
      return object == null ? null : object.optJSONObject(key);
   }

   public static JSONArray getJSONArray(JSONObject object, String key) {
      return object == null ? null : object.optJSONArray(key);
   }

   public static JSONObject getJSONObjectAt(JSONArray array, int index) {
      return array == null ? null : array.optJSONObject(index);
   }

   public static String getStringAt(JSONArray array, int index) {
      Object value = array == null ? null : array.opt(index);
      return value == null || value == JSONObject.NULL ? null : value.toString();
   }

   /**
    * Built lazily under the class lock and reset by clear().
    */
   private static SecretKeySpec cipherKey;

   /** AES key of the page crypto: the MD5 of the SDK's API key, made once. */
   private static synchronized SecretKeySpec cipherKey() {
      if (cipherKey == null) {
         // The first 16 hex characters of the MD5 become 16 UTF-8 bytes, which is a 128-bit AES
         // key.
         byte[] key = IoUtils.md5Hex(SettingsHolder.getInstance().getApiKey().getBytes(StandardCharsets.UTF_8))
               .substring(0, 16).getBytes(StandardCharsets.UTF_8);
         cipherKey = new SecretKeySpec(key, "AES");
      }
      return cipherKey;
   }

   /** The text encrypted (AES with the API-key key) as Base64, for pages to keep or send. */
   public static String encrypt(String text) throws Exception {
      // A new Cipher is made on each call because Cipher instances are not thread-safe.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, cipherKey());
      return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
   }

   /** The text of an encrypt result. */
   public static String decrypt(String base64) throws Exception {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, cipherKey());
      // Failures are thrown to the caller rather than logged.
      return new String(cipher.doFinal(Base64Utils.decode(base64)), StandardCharsets.UTF_8);
   }

   /** Forgets the key, so a new API key (another session) takes effect. */
   public static synchronized void clear() {
      // Runs under the same lock as cipherKey(), so a reset cannot interleave with building the
      // key.
      cipherKey = null;
   }
}
