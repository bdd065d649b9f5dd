package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvedex.CacheManager;
import com.jalvedex.utils.CacheEntry;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.web.ScriptPrefix;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import java.io.ByteArrayInputStream;

/**
 * An image view that shows the image at a URL: a local cache file (ScriptPrefix URLs, served by
 * PapayaWebContentProvider), a cache hit, or a download that is shown when it arrives. A newer
 * URL wins over a pending download.
 */
public class LazyImageView extends ImageView implements WebCallback {
	private WebImageRequest request;

	public LazyImageView(Context context) {
		super(context);
	}

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// Dropping the pending request first makes onRequestFinished ignore a download started for
		// an earlier URL.
		request = null;
		// Clears the old image so a reused view never shows a previous picture while loading.
		setImageDrawable(null);
		if (url == null)
			return;
		if (url.startsWith(ScriptPrefix.prefix)) {
			setImageURI(Uri.parse(url));
			return;
		}
		WebImageRequest req = new WebImageRequest();
		// On a miss, a download starts only when the request ends up with a URL; otherwise the
		// view stays empty.
		CacheEntry entry = CacheManager.getDiskCache().loadCached(url, null, req);
		if (entry != null) {
			setImageDrawable(DensityUtils.createDrawable(entry));
		} else if (req.getUrl() != null) {
			request = req;
			req.setCallback(this);
			req.start(true);
		}
	}

	@Override
	public void onRequestFinished(final WebImageRequest req) {
		// The check runs on the UI thread, where setImageUrl also changes request, so a late
		// result for an older URL is dropped.
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				if (req == request)
					setImageDrawable(Drawable.createFromStream(new ByteArrayInputStream(req.getData()), "image"));
			}
		});
	}

	@Override
	public void onRequestFailed(WebImageRequest req, int code) {
	}
}
