package com.jalvedex.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
