/*
 * Dialog that shows a grid of icons listed in a JSON config and, on a tap, calls a page JavaScript
 * function with the icon's index and URL. The constructor parses the config and fills drawables
 * and requests side by side, one slot per icon, from the disk cache or by starting a download. It
 * then builds the grid and adapter. Download callbacks hand off to runnables run on the UI thread,
 * and dismiss cancels pending requests and empties both lists.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.CacheEntry;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageLoader;
import com.jalvedex.web.WebImageRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconPickerDialog extends CustomDialog implements View.OnClickListener, WebCallback {
    /**
     * Pending download per icon index, or null when the icon came from the cache; kept the same
     * length as drawables.
     */
    ArrayList requests = new ArrayList();
    /**
     * Decoded icon per index, or null while its download is pending.
     */
    ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    private JSONObject config;
    IconPickerAdapter adapter;
    private GridView grid;
    int iconHeight;
    int iconWidth;
    private PPYWebView webView;

    public IconPickerDialog(Context context, PPYWebView web, String configJson) {
        super(context);
        this.webView = web;
        // If parsing yields null, no icons are loaded and iconWidth and iconHeight stay at the int
        // default of 0.
        this.config = Codec.parseJson(configJson);
        if (this.config != null) {
            // Missing size keys fall back to 120 wide by 60 high.
            this.iconWidth = Codec.getInt(this.config, "width", 120);
            this.iconHeight = Codec.getInt(this.config, "height", 60);
            JSONArray icons = Codec.getJSONArray(this.config, "icons");
            WebImageLoader loader = CacheManager.getDiskCache();
            if (icons != null) {
                for (int i = 0; i < icons.length(); i++) {
                    String url = Codec.getStringAt(icons, i);
                    WebImageRequest req = new WebImageRequest();
                    req.setCallback(this);
                    // Each URL is looked up against the web view's page URL; a non-null entry
                    // means a cached copy was found.
                    CacheEntry result = loader.loadCached(url, this.webView.getPapayaUrl(), req);
                    if (result != null) {
                        this.drawables.add(Drawable.createFromStream(result.getInputStream(), "icon"));
                        // The null request keeps the index in step with drawables, so both lists
                        // share positions.
                        this.requests.add(null);
                    } else {
                        this.drawables.add(null);
                        this.requests.add(req);
                        // Fresh downloads are marked non-cacheable before they start.
                        req.setCacheable(false);
                        req.start(true);
                    }
                }
            }
        }
        this.grid = (GridView) LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("picdlgview"), null);
        // The column count follows the icon width.
        this.grid.setNumColumns(GridView.AUTO_FIT);
        this.grid.setColumnWidth(this.iconWidth);
        this.grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.adapter = new IconPickerAdapter(this, context);
        this.grid.setAdapter(this.adapter);
        setView(this.grid);
        setTitle(PapayaApp.getStringByName("group_id"));
    }

    @Override // com.jalvedex.web.WebCallback
    public void onRequestFinished(WebImageRequest req) {
        // The result is not applied here; it is wrapped in a runnable and handed to
        // DensityUtils.runOnUiThread.
        DensityUtils.runOnUiThread(new IconPickerLoadRunnable(this, req));
    }

    @Override // com.jalvedex.web.WebCallback
    public void onRequestFailed(WebImageRequest req, int error) {
        DensityUtils.runOnUiThread(new IconPickerFailRunnable(this, req));
    }

    @Override
    public void dismiss() {
        // Cancels each pending download and removes this dialog as its callback, so late results
        // no longer reach it. Both lists are then cleared before the dialog closes.
        Iterator it = this.requests.iterator();
        while (it.hasNext()) {
            WebImageRequest r = (WebImageRequest) it.next();
            if (r != null) {
                r.cancel();
                r.setCallback(null);
            }
        }
        this.requests.clear();
        this.drawables.clear();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Without an action key nothing is sent, but the dialog still closes.
        String action = Codec.getString(this.config, "action");
        if (action != null) {
            JSONArray icons = Codec.getJSONArray(this.config, "icons");
            // The clicked cell's tag must hold its icon index as an Integer.
            int icon = ((Integer) view.getTag()).intValue();
            String url = Codec.getStringAt(icons, icon);
            // The icon URL is resolved against the page URL; if that returns null, the raw
            // configured URL is used.
            String resolved = CacheManager.getDiskCache().resolveUrl(url, this.webView.getPapayaUrl(), null);
            if (resolved == null) {
                resolved = url;
            }
            // Action pick, index 2 and resolved URL u give pick(2, 'u'), with u passed through
            // Codec.escape.
            this.webView.runJavascript(StringUtils.format("%s(%d, '%s')", action, Integer.valueOf(icon), Codec.escape(resolved)));
        }
        dismiss();
    }
}
