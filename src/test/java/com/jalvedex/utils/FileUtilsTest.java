package com.jalvedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain Application keeps the SDK's own start-up out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

   /** AppConstants reads the SDK's settings (source, server keys) from assets/papaya.cfg this way. */
   @Test
   public void readsTheShippedSettingsFile() throws Exception {
      Map<String, String> settings = new HashMap<>();
      // The readMap call fills the map that is passed in. The test app's assets must include
      // papaya.cfg.
      FileUtils.readMap(RuntimeEnvironment.getApplication().getAssets().open("papaya.cfg"), settings);
      assertEquals("social", settings.get("source"));
   }

   /** Compressed server data (command 1000) is inflated; bytes that are not zlib give null. */
   @Test
   public void decompressInflatesZlibAndRejectsOtherBytes() throws Exception {
      byte[] text = "a page the server compressed".getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      // Closing the stream finishes the deflate. Without it the packed bytes would lack their end.
      try (DeflaterOutputStream out = new DeflaterOutputStream(packed, new Deflater())) {
         out.write(text);
      }
      assertArrayEquals(text, FileUtils.decompress(new ByteArrayInputStream(packed.toByteArray())));
      // The raw text has no zlib header, so decompress must return null rather than throw.
      assertNull(FileUtils.decompress(new ByteArrayInputStream(text)));
   }
}
