package com.jalvedex.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A hit in the disk cache: the bytes stored for one resource. */
public final class CacheEntry {
   private final byte[] data;

   public CacheEntry(byte[] data) {
      this.data = data;
   }

   /** A new stream over the bytes on each call. */
   public InputStream getInputStream() {
      // Each call gives a stream starting at the first byte, so an entry can be read more than
      // once.
      return new ByteArrayInputStream(data);
   }
}
