/*
 * Keeps string key-value pairs in one file in the disk cache, found by the string form of
 * CONTENT_URI. saveValue and removeValue each read the whole map, change it, then rewrite the file
 * under a non-blocking file lock. Both are static synchronized, so they run one at a time within a
 * process. loadValue reads the same file without either lock. As a ContentProvider, it serves
 * read-only file descriptors for URIs under ScriptPrefix.prefix, resolved inside the cache
 * directory, and its other operations return fixed 0, null or false.
 */
package com.jalvedex.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalvedex.CacheManager;
import com.jalvedex.utils.FileUtils;
import com.melronia.ggnes.IoUtils;
import com.jalvedex.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class PapayaWebContentProvider extends ContentProvider {
	/**
	 * Its string form is the disk-cache key for the store file, so all three static methods read
	 * and write the same file.
	 */
	public static final Uri CONTENT_URI= Uri.parse("content://com.jalvedex.web.papayawebContentprovider/PapayaSQLite");
	/**
	 * Returns 1 once the pair is written, or 0 if creating, reading, locking or writing fails.
	 * Because the whole map is rewritten, a key that already exists gets the new value: {a=1} with
	 * saveValue("a","2") stores {a=2}.
	 */
	public static synchronized int saveValue(String key,String value){
		File file = CacheManager.getDiskCache().getFile(CONTENT_URI.toString());
		// Creating the file first gives the FileInputStream below a file to open on first use.
		if(!file.exists()){
			if(Logger.debugEnabled)Logger.verbose("the provider file is NOT exist!!");
			try {
				Logger.verbose("new a file");
				file.createNewFile();
			} catch (IOException e1) {
				Logger.error(e1,"error in create new file");
				return 0;
			}
		}
		Map<String,String> tmp = new HashMap<String,String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The read happens before the lock is taken: saves and removals in this process wait
			// for each other, but a write by another process between this read and the lock below
			// is overwritten.
			FileUtils.readMap(fis, tmp);// 读出原来所有的键值对
		} catch (FileNotFoundException e) {
			Logger.error(e, "error in read file");
			return 0;
		}finally{
			IoUtils.closeQuietly(fis);
		}
		tmp.put(key, value);
		FileOutputStream fos = null ;
		FileLock fl = null;
		try {
			// Append mode does not empty the file when it is opened, so the stored pairs survive
			// until truncate(0) runs with the lock held.
			fos = new FileOutputStream(file, true);
			FileChannel channel = fos.getChannel();
			// tryLock does not wait: if another holder has the file locked, this returns 0 without
			// writing, and the stored pairs stay as they were. The file is emptied only once the
			// lock is held.
			fl = channel.tryLock();
			if (fl == null) {
				channel.close();
				IoUtils.closeQuietly(fos);
				return 0;
			}
			// After truncating, an append-mode write starts at offset 0, so the file then holds
			// exactly the serialized map.
			channel.truncate(0);
			fos.write(FileUtils.mapToString(tmp).getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.error(e, "error in outputstream");
			return 0;
		}finally{
			if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                    Logger.error(e, "io erro in filelock release");
                }
            }
			IoUtils.closeQuietly(fos);
		}
		return 1;
	}
	/**
	 * Returns the value for key, or "" when the key is absent or an IOException other than
	 * FileNotFoundException occurs (result is still ""), or null when the file cannot be opened.
	 * Being unsynchronized, it can run while a save or removal is rewriting the file.
	 */
	public static String loadValue(String key){
		File file = CacheManager.getDiskCache().getFile(CONTENT_URI.toString());
		// A failed creation is only logged here, and the FileInputStream below then throws
		// FileNotFoundException, which yields null.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e1) {
				Logger.error(e1,"error in create new file");
			}
		}
		String result = "";
		try {
			InputStream is = new FileInputStream(file);
			Map<String,String> map = new HashMap<String,String>();
			FileUtils.readMap(is, map);
			is.close();
			if(map.containsKey(key)){
				result = map.get(key);
			}else
				result ="";
		} catch (FileNotFoundException e) {
			Logger.error(e,"error in read file");
			result = null;
		} catch (IOException e) {
			Logger.error(e, "error in inputstrame");
		}
		return result;
	}
	
	/**
	 * Returns 1 after rewriting without the key, -1 when the key is absent, and 0 when creating,
	 * reading, locking or writing fails.
	 */
	public static synchronized int removeValue(String key){
		File file = CacheManager.getDiskCache().getFile(CONTENT_URI.toString());
		if(!file.exists()){
			try {
				Logger.verbose("new a file");
				file.createNewFile();
			} catch (IOException e1) {
				Logger.error(e1,"error in create new file");
				return 0;
			}
		}
		Map<String,String> tmp = new HashMap<String,String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			FileUtils.readMap(fis, tmp);// 读出原来所有的键值对
		} catch (FileNotFoundException e) {
			Logger.error(e, "error in read file");
			return 0;
		}finally{
			IoUtils.closeQuietly(fis);
		}
		// An absent key returns -1 before the output stream is opened, so the file is not
		// rewritten.
		if(!tmp.containsKey(key))
			return -1;
		else
			tmp.remove(key);
		FileOutputStream fos = null ;
		FileLock fl = null;
		try {
			fos = new FileOutputStream(file, true);
			FileChannel channel = fos.getChannel();
			fl = channel.tryLock();
			if (fl == null) {
				channel.close();
				IoUtils.closeQuietly(fos);
				return 0;
			}
			channel.truncate(0);
			String string = FileUtils.mapToString(tmp);
			if(Logger.debugEnabled){
				Logger.verbose("string from map is %s", string);
			}
			fos.write(string.getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.error(e, "error in outputstream");
			return 0;
		}finally{
			if (fl != null) {
                try {
                    fl.release();
                } catch (IOException e) {
                    Logger.error(e, "io erro in filelock release");
                }
            }
			IoUtils.closeQuietly(fos);
		}
		return 1;
	}
	/**
	 * Nothing here touches the store, which is reached through the static methods.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * For a URI of the form ScriptPrefix.prefix + "img/a.png", it opens cacheDir/img/a.png
	 * read-only.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Asset URIs set a path but keep isAsset true, so only URIs under ScriptPrefix.prefix are served.
		// Any other URI returns null.
		boolean isAsset = true;
		String path = null;
		try {
			String uriString = uri.toString();
			if (uriString.startsWith("file:///android_asset/")) {
				path = uriString.substring("file:///android_asset/".length());
				isAsset = true;
			} else if (uriString.startsWith(ScriptPrefix.prefix)) {
				path = uriString.substring(ScriptPrefix.prefix.length());
				isAsset = false;
			}
			// only paths under the cache scheme are served, from the cache directory
			if (path != null && !isAsset) {
				File cacheDir = new File(String.valueOf(CacheManager.getDiskCache()
						.getCacheDir()));
				File cacheFile = new File(cacheDir, path);
				// Canonical paths resolve ".." and links. The trailing separator makes a sibling
				// such as /x/cache2 fail the prefix test for /x/cache/, so a path like
				// "../cache2/f" returns null.
				String basePath = cacheDir.getCanonicalPath();
				if (!basePath.endsWith(File.separator))
					basePath = basePath + File.separator;
				if (!cacheFile.getCanonicalPath().startsWith(basePath)) {
					Logger.warn("cache file is outside the cache directory %s", cacheFile);
					return null;
				}
				// A missing file is only warned about here. ParcelFileDescriptor.open then throws
				// FileNotFoundException, which the catch below turns into null.
				if (!cacheFile.exists())
					Logger.warn("cache file doesn't exist %s", cacheFile);
				return ParcelFileDescriptor.open(cacheFile,
						ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} catch (Exception e) {
			Logger.warn(e, "openFile failed %s", uri);
		}
		return null;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
