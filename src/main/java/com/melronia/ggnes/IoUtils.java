/*
 * Static helpers for parsing, hashing and reading whole files or streams into memory. readFile
 * opens a stream and passes it to readStream, which drains it in 1 KB chunks and closes it in a
 * finally block through closeQuietly.
 */
package com.melronia.ggnes;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IoUtils {
	private IoUtils() {}

	/**
	 * Any exception, including the one for null or non-numeric text, yields defaultValue; for
	 * example "12x" returns defaultValue.
	 */
	public static int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static String md5Hex(byte[] data) {

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(data);
			byte[] md5sum = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < md5sum.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). Single-digit
				// results such as "a" are padded to "0a", so each byte gives two hex chars and the
				// result is 32 chars long.
				String hex = Integer.toHexString(0xFF & md5sum[i]);
				if (hex.length() == 1)
					hexString.append('0').append(hex);
				else  hexString.append(hex);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the platform has no MD5 digest, so callers may receive null.
		return null;

	}

	/**
	 * Closes 'closeable', returning false if closing threw an IOException.
	 * Does nothing if 'closeable' is null.
	 */
	public static boolean closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
                return false;
			}
		}
        return true;
	}

	/**
	 * Returns null if the file cannot be opened; otherwise returns whatever readStream returns.
	 */
	public static byte[] readFile(File file) {
        InputStream is=null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return readStream(is);
    }

    public static byte[] readStream(InputStream is) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int count;
		try {
			while ((count = is.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
            Log.d("papaya","1!!!!here"+String.valueOf(out.size()));
            return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(is);
		}

		// On a read error the partial data is dropped and an empty array is returned, so callers
		// cannot tell this apart from an empty stream.
		return new byte[0];
    }
}
