package com.jalvedex.utils;

import com.jalvedex.PapayaApp;
import com.melronia.ggnes.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

/**
 * The socket protocol's object encoding, and a small store of encoded values in the app's files
 * directory. Each value is a tag byte and then its body (big-endian, as DataOutputStream writes):
 * 0 null; 1 Integer (4 bytes); 2 Long (8 bytes); 3 String (int length, UTF-8 bytes);
 * 4 byte[] (int length, bytes); 5 Boolean (1 byte); 6 list (int count, then each element),
 * read back as a Vector.
 */
public final class Serializer {
   private Serializer() {
   }

   public static byte[] serialize(Object value) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         write(new DataOutputStream(bytes), value);
      } catch (IOException e) {
         // Writing to a byte array does not fail with an IOException. Unsupported types throw
         // IllegalArgumentException, which passes through here unchanged.
         throw new IllegalStateException(e);
      }
      return bytes.toByteArray();
   }

   private static void write(DataOutputStream out, Object value) throws IOException {
      // Each tag written here must match a case in read, or the value cannot be read back.
      if (value == null) {
         out.writeByte(0);
      } else if (value instanceof Integer) {
         out.writeByte(1);
         out.writeInt((Integer) value);
      } else if (value instanceof Long) {
         out.writeByte(2);
         out.writeLong((Long) value);
      } else if (value instanceof String) {
         // The length is the UTF-8 byte count, not the char count. "é" is 1 char but 2 bytes, so
         // it is written as length 2.
         byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
         out.writeByte(3);
         out.writeInt(utf8.length);
         out.write(utf8);
      } else if (value instanceof byte[]) {
         byte[] data = (byte[]) value;
         out.writeByte(4);
         out.writeInt(data.length);
         out.write(data);
      } else if (value instanceof Boolean) {
         out.writeByte(5);
         out.writeBoolean((Boolean) value);
      } else if (value instanceof List) {
         List<?> list = (List<?>) value;
         out.writeByte(6);
         out.writeInt(list.size());
         for (Object element : list) {
            write(out, element);
         }
      } else {
         // Types such as Short, Double or Map end up here.
         throw new IllegalArgumentException("cannot serialize " + value.getClass().getName());
      }
   }

   /** Returns null, and logs, when the bytes are not one well-formed value. */
   public static Object deserialize(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         Object value = read(in);
         // Bytes left over after one value count as malformed. Two values written back to back
         // therefore read as null.
         if (in.available() > 0) {
            throw new IOException(in.available() + " trailing bytes");
         }
         return value;
      } catch (IOException e) {
         Logger.error(e, "Failed to deserialize %d bytes", data.length);
         return null;
      }
   }

   private static Object read(DataInputStream in) throws IOException {
      // readByte is signed, so a tag byte 0xFF reads as -1 and lands in the default case.
      int tag = in.readByte();
      switch (tag) {
      case 0:
         return null;
      case 1:
         return in.readInt();
      case 2:
         return in.readLong();
      case 3:
         return new String(readBytes(in), StandardCharsets.UTF_8);
      case 4:
         return readBytes(in);
      case 5:
         return in.readBoolean();
      case 6:
         // A negative count yields an empty list. A count larger than the elements actually
         // present ends in EOFException, which deserialize turns into null.
         int count = in.readInt();
         Vector<Object> list = new Vector<Object>();
         for (int i = 0; i < count; i++) {
            list.add(read(in));
         }
         return list;
      default:
         throw new IOException("unknown tag " + tag);
      }
   }

   private static byte[] readBytes(DataInputStream in) throws IOException {
      int length = in.readInt();
      // The length is checked against the bytes left before allocating. A corrupt length such as
      // 2147483647 then fails at once instead of reserving that much memory.
      if (length < 0 || length > in.available()) {
         throw new IOException("bad length " + length);
      }
      byte[] data = new byte[length];
      in.readFully(data);
      return data;
   }

   private static File file(String key) {
      // The key is used as a file name in the app's files directory. A key containing a separator
      // names a path below that directory.
      return new File(PapayaApp.getApplication().getFilesDir(), key);
   }

   public static boolean exists(String key) {
      return file(key).exists();
   }

   /** The stored bytes, or null when nothing is stored under the key. */
   public static byte[] load(String key) {
      return exists(key) ? IoUtils.readFile(file(key)) : null;
   }

   public static boolean save(String key, byte[] data) {
      // FileOutputStream replaces any earlier value stored under the key.
      try (FileOutputStream out = new FileOutputStream(file(key))) {
         out.write(data);
         return true;
      } catch (IOException e) {
         Logger.error(e, "Failed to save %s", key);
         return false;
      }
   }

   public static void delete(String key) {
      // The result of delete is ignored, so deleting a missing key does nothing.
      file(key).delete();
   }
}
