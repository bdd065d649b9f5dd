package com.jalvedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class StringUtilsTest {

   /** AppConstants and the plug-in loaders build optional classes by name only when they are present. */
   @Test
   public void classesAreBuiltByNameOnlyWhenPresent() {
      assertTrue(StringUtils.classExists("java.util.Vector"));
      assertTrue(StringUtils.newInstance("java.util.Vector") instanceof Vector);
      assertFalse(StringUtils.classExists("com.jalvedex.NoSuchPlugin"));
      // A class that is missing gives null, not an exception.
      assertNull(StringUtils.newInstance("com.jalvedex.NoSuchPlugin"));
   }

   /** Server commands are lists: missing or non-numeric fields read as the default, not as a crash. */
   @Test
   public void commandFieldsOutsideTheListReadAsDefaults() {
      List<Object> command = Arrays.asList(24, "7", "x");
      assertEquals(24, StringUtils.intAt(command, 0));
      // A numeric string also reads as a number: "7" gives 7.
      assertEquals(7, StringUtils.intAt(command, 1));
      // The text "x" is not a number and index 3 is past the end. Both give the default -1.
      assertEquals(-1, StringUtils.intAtOr(command, 2, -1));
      assertEquals(-1, StringUtils.intAtOr(command, 3, -1));
      // An index past the end gives null.
      assertNull(StringUtils.itemAt(command, 5));
   }

   /** Bytes that are not UTF-8 give the fallback (a reply body that cannot be read counts as "{}"). */
   @Test
   public void decodeStringFallsBackOnBadBytes() {
      assertEquals("ok", StringUtils.decodeString("ok".getBytes(), "{}"));
      // The byte 0xff never occurs in UTF-8, so these bytes always fail to decode.
      assertEquals("{}", StringUtils.decodeString(new byte[] {(byte) 0xff, (byte) 0xfe}, "{}"));
      // Null input also gives the fallback.
      assertEquals("{}", StringUtils.decodeString(null, "{}"));
   }
}
