package com.jalvedex.web;

import com.jalvedex.CacheManager;
import com.jalvedex.utils.Codec;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares a page's HTML for the web view: src attributes are resolved against the page URL
 * (resolve), and with the cache on, resources already in the disk cache are read from there.
 */
public final class HtmlConverter {
	/**
	 * Matches only quoted values: group 1 is " src='", group 2 the value, group 3 the closing
	 * quote.
	 */
	private static final Pattern SRC = Pattern.compile("(\\ssrc\\s*=\\s*[\"'])([^\"']*)([\"'])", Pattern.CASE_INSENSITIVE);

	private HtmlConverter() {
	}

	public static String convert(String html, URL base, boolean resolve, boolean cacheEnabled) {
		// Null in, null out.
		if (html == null)
			return null;
		Matcher m = SRC.matcher(html);
		StringBuffer sb = new StringBuffer(html.length());
		while (m.find()) {
			String src = m.group(2);
			// Script-prefix and data: values are left untouched.
			if (!src.startsWith(ScriptPrefix.prefix) && !src.startsWith("data:")) {
				// When resolve is off or resolution fails, the value stays as written.
				URL url = resolve ? Codec.resolveUrl(src, base) : null;
				if (url != null)
					src = url.toString();
				String cached = cacheEnabled && CacheManager.getDiskCache() != null
						? CacheManager.getDiskCache().getCachePath(src, m.group(2)) : null;
				if (cached != null)
					src = cached;
			}
			// quoteReplacement keeps a $ or \ in a URL from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src + m.group(3)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
