package com.jalvedex.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jalvedex.CacheManager;
import com.melronia.ggnes.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PapayaWebContentProviderTest {

   /** A stored value reads back, a second save replaces it, removal leaves "" and a missing key gives -1. */
   @Test
   public void storesReadsAndRemovesValues() {
      // A key that was never saved loads as "".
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

   /** While another process holds the store's file locked, a save and a removal give 0 and the stored pairs stay. */
   @Test
   public void lockedStoreKeepsItsPairs() throws Exception {
      assertEquals(1, PapayaWebContentProvider.saveValue("k", "v1"));
      // The store is a single file in the disk cache, named after the content URI.
      File file = CacheManager.getDiskCache().getFile(PapayaWebContentProvider.CONTENT_URI.toString());
      // A second JVM is needed, because a file lock belongs to the whole JVM and cannot hold off a
      // caller in the same process.
      Process holder = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
            System.getProperty("java.class.path"), Holder.class.getName(), file.getPath()).start();
      try {
         // The save is tried only after the holder reports that it has the lock.
         assertEquals("locked", new BufferedReader(new InputStreamReader(holder.getInputStream())).readLine());
         assertEquals(0, PapayaWebContentProvider.saveValue("other", "x"));
         assertEquals(0, PapayaWebContentProvider.removeValue("k"));
      } finally {
         // The holder is ended and awaited, so the lock is released before the store is read
         // again.
         holder.destroy();
         holder.waitFor();
      }
      assertEquals("v1", PapayaWebContentProvider.loadValue("k"));
   }

   /** The other process: locks the file it is given and keeps the lock until it is ended. */
   public static class Holder {
      public static void main(String[] args) throws Exception {
         try (FileChannel channel = FileChannel.open(Paths.get(args[0]), StandardOpenOption.WRITE);
               FileLock lock = channel.lock()) {
            System.out.println("locked");
            // Blocks on stdin to keep the lock until the process is destroyed.
            System.in.read();
         }
      }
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
      // A file that isn't in the cache gives null.
      assertNull(provider.openFile(Uri.parse(ScriptPrefix.prefix + "missing"), "r"));
      // The file really exists just outside the cache, so the null that follows comes from the
      // path check, not from a missing file.
      assertTrue(new File(CacheManager.getDiskCache().getCacheDir().getParentFile(), "secret").createNewFile());
      assertNull(provider.openFile(Uri.parse(ScriptPrefix.prefix + "../secret"), "r"));
   }
}
