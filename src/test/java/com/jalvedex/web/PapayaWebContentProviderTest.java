package com.jalvedex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalvedex.CacheManager;
import com.melronia.ggnes.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PapayaWebContentProviderTest {

   /** A stored value reads back, a second save replaces it, removal leaves "" and a missing key gives -1. */
   @Test
   public void storesReadsAndRemovesValues() {
      assertEquals("", PapayaWebContentProvider.loadValue("k"));
      assertEquals(1, PapayaWebContentProvider.saveValue("k", "v1"));
      assertEquals(1, PapayaWebContentProvider.saveValue("other", "x"));
      assertEquals(1, PapayaWebContentProvider.saveValue("k", "v2"));
      assertEquals("v2", PapayaWebContentProvider.loadValue("k"));
      assertEquals("x", PapayaWebContentProvider.loadValue("other"));
      assertEquals(1, PapayaWebContentProvider.removeValue("k"));
      assertEquals("", PapayaWebContentProvider.loadValue("k"));
      assertEquals(-1, PapayaWebContentProvider.removeValue("k"));
      assertEquals("x", PapayaWebContentProvider.loadValue("other"));
   }

   /** Pages read cached files through the provider's URIs; paths that climb out of the cache are refused. */
   @Test
   public void servesOnlyCachedFiles() throws Exception {
      PapayaWebContentProvider provider = Robolectric.setupContentProvider(PapayaWebContentProvider.class,
            "com.jalvedex.web.papayawebContentprovider");
      CacheManager.getDiskCache().put("http://host/img.png", new byte[] {1, 2, 3});
      String uri = CacheManager.getDiskCache().getCachePath("http://host/img.png", "img.png");
      try (InputStream in = new FileInputStream(provider.openFile(Uri.parse(uri), "r").getFileDescriptor())) {
         assertArrayEquals(new byte[] {1, 2, 3}, IoUtils.readStream(in));
      }
      assertNull(provider.openFile(Uri.parse(ScriptPrefix.prefix + "missing"), "r"));
      assertTrue(new File(CacheManager.getDiskCache().getCacheDir().getParentFile(), "secret").createNewFile());
      assertNull(provider.openFile(Uri.parse(ScriptPrefix.prefix + "../secret"), "r"));
   }
}
