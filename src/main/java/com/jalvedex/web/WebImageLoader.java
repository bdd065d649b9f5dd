package com.jalvedex.web;

import android.content.Context;

import com.jalvedex.utils.CacheEntry;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.melronia.ggnes.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * The SDK's disk cache: one file per key (a URL or a name) in a directory under the app's cache
 * directory. Pages reach these files as ScriptPrefix.prefix + file name.
 */
public class WebImageLoader {
	private final File cacheDir;

	public WebImageLoader(String name, Context context) {
		cacheDir = new File(context.getCacheDir(), name);
	}

	public void open() {
		cacheDir.mkdirs();
	}

	/** Opens the cache and runs the subclass's set-up; false when the directory can't be made. */
	public boolean initialize() {
		open();
		// onInit runs even when the directory could not be made.
		onInit();
		// isDirectory is checked, not mkdirs' result, because mkdirs reports false when the
		// directory already exists.
		return cacheDir.isDirectory();
	}

	protected void onInit() {
	}

	/** Whether put stores anything. */
	protected boolean shouldCache() {
		return true;
	}

	/** The file name a key is stored under. */
	protected String toCacheName(String key) {
		return FileUtils.toFileName(key);
	}

	public void close() {
		// files stay on disk for the next start
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/** The file for a key; it may not exist yet. */
	public File getFile(String key) {
		return new File(cacheDir, toCacheName(key));
	}

	/**
	 * Synchronized, so two writers through this loader never interleave in one file.
	 */
	public synchronized boolean put(String key, byte[] data) {
		if (!shouldCache())
			return false;
		FileOutputStream out = null;
		try {
			// Opening the file truncates any earlier copy stored for the key.
			out = new FileOutputStream(getFile(key));
			out.write(data);
			return true;
		} catch (Exception e) {
			Logger.warn(e, "Failed to cache %s", key);
			return false;
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	/** The url resolved against base, or null; the request (if any) is aimed at it. */
	public String resolveUrl(String url, URL base, WebImageRequest request) {
		URL resolved = Codec.resolveUrl(url, base);
		// The request is aimed at the resolved URL, or at null when href does not resolve.
		if (request != null)
			request.requestUrl = resolved;
		return resolved == null ? null : resolved.toString();
	}

	/** The cached bytes of url, or null; on a miss the request is aimed at the resolved url. */
	public CacheEntry loadCached(String url, URL base, WebImageRequest request) {
		String resolved = resolveUrl(url, base, request);
		if (resolved != null) {
			// The key is the resolved URL's text, the same key a cacheable GET is stored under.
			File file = getFile(resolved);
			if (file.exists()) {
				// On a hit the request is left with no URL.
				request.requestUrl = null;
				return new CacheEntry(IoUtils.readFile(file));
			}
		}
		return null;
	}

	/** The page URI of a cached copy of resolvedUrl, or null when it is not cached. */
	public String getCachePath(String resolvedUrl, String originalUrl) {
		File file = getFile(resolvedUrl);
		// The URI carries only the file name, not the directory.
		return file.exists() ? ScriptPrefix.prefix + file.getName() : null;
	}
}
