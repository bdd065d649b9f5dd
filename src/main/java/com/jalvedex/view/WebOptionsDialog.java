/*
 * Fills a supplied CustomDialog with a list of options from a JSON config. When one is tapped, it
 * pushes the option's value and text back into the web page through JavaScript. Construction sets
 * the title, list view and each option's icon, taken from the disk cache or requested over the
 * network. icons and requests line up with the options array by index and are shared with the
 * adapter and the UI-thread runnables that handle download results. Tapping an option or
 * cancelling the dialog cancels pending downloads and clears both lists.
 */
package com.jalvedex.view;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvedex.CacheManager;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.CacheEntry;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageLoader;
import com.jalvedex.web.WebImageRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebOptionsDialog implements AdapterView.OnItemClickListener, WebCallback,
        DialogInterface.OnCancelListener {
    private ListView listView;
    private PPYWebView webView;
    private JSONObject config;
    private CustomDialog dialog;
    /**
     * Pending icon download per option index, null when none is pending.
     */
    ArrayList requests = new ArrayList();
    /**
     * Loaded icon per option index, null when the option has no icon or it has not loaded yet.
     */
    ArrayList<Drawable> icons = new ArrayList<Drawable>();
    WebOptionsAdapter adapter;
    /**
     * Option objects from the config's options key; when null the list is empty.
     */
    JSONArray options;

    public WebOptionsDialog(CustomDialog cd, PPYWebView web, JSONObject config) {
        this.dialog = cd;
        this.webView = web;
        this.config = config;
        buildDialog();
    }

    /**
     * Stops every pending download and removes this object as its callback, then empties both
     * lists.
     */
    private void releaseRequests() {
        Iterator it = this.requests.iterator();
        while (it.hasNext()) {
            WebImageRequest req = (WebImageRequest) it.next();
            if (req != null) {
                req.cancel();
                req.setCallback(null);
            }
        }
        this.requests.clear();
        this.icons.clear();
    }

    private void buildDialog() {
        String title = Codec.getString(this.config, "title");
        if (title == null) {
            // Without a title key, the web_selector_title string resource is used.
            title = this.dialog.getContext().getString(ResourceHelper.getStringId("web_selector_title"));
        }
        this.dialog.setTitle(title);
        this.dialog.setIcon(ResourceHelper.getDrawableId("alert_icon_check"));
        LayoutInflater inflater = (LayoutInflater) this.dialog.getContext().getSystemService("layout_inflater");
        this.listView = (ListView) inflater.inflate(ResourceHelper.getLayoutId("list_dialog"), null);
        this.options = Codec.getJSONArray(this.config, "options");
        URL baseURL = this.webView.getPapayaUrl();
        if (this.options != null) {
            WebImageLoader loader = CacheManager.getDiskCache();
            int i = 0;
            while (i < this.options.length()) {
                // A null slot is added for each option before anything else, separators included,
                // so icons and requests keep the options' indices.
                this.icons.add(null);
                this.requests.add(null);
                JSONObject option = Codec.getJSONObjectAt(this.options, i);
                // Separators and options with an empty icon keep their null slots.
                if (!"separator".equals(Codec.getString(option, "type"))) {
                    String icon = Codec.getString(option, "icon");
                    if (!StringUtils.isEmpty(icon)) {
                        WebImageRequest req = new WebImageRequest();
                        req.setCallback(this);
                        CacheEntry result = loader.loadCached(icon, baseURL, req);
                        if (result != null) {
                            Drawable drawable = DensityUtils.createDrawable(result);
                            this.icons.set(i, drawable);
                        } else if (req.getUrl() != null) {
                            this.requests.set(i, req);
                            req.start(true);
                        }
                    }
                }
                i++;
            }
        }
        this.adapter = new WebOptionsAdapter(this, inflater);
        this.listView.setAdapter(this.adapter);
        this.listView.setBackgroundResource(android.R.color.background_light);
        this.listView.setOnItemClickListener(this);
        // Cancelling the dialog, for example with the back key, also releases the downloads.
        this.dialog.setOnCancelListener(this);
        this.dialog.setView(this.listView);
    }

    public CustomDialog getDialog() {
        return this.dialog;
    }

    @Override // com.jalvedex.web.WebCallback
    public void onRequestFinished(WebImageRequest req) {
        // Download results are applied by runnables handed to DensityUtils.runOnUiThread, not in
        // the callback itself.
        DensityUtils.runOnUiThread(new WebOptionsIconUpdater(this, req));
    }

    @Override // com.jalvedex.web.WebCallback
    public void onRequestFailed(WebImageRequest req, int error) {
        DensityUtils.runOnUiThread(new RequestRemover(this, req));
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        releaseRequests();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes straight into options, the same array the list shows.
        JSONObject option = Codec.getJSONObjectAt(this.options, position);
        if (this.webView != null) {
            Object value = Codec.getValue(option, "value");
            String text = Codec.getString(option, "text");
            String icon = Codec.getString(option, "icon");
            // The config names the page variables for value and text and the function to call; any
            // of them may be absent.
            String valueID = Codec.getString(this.config, "valueid");
            String textID = Codec.getString(this.config, "textid");
            String action = Codec.getString(this.config, "action");
            // String values are quoted and passed through Codec.escape; other values are written
            // as they print, so value 3 with valueid sel gives sel=3.
            if (!(valueID == null || value == null)) {
                if (value instanceof String) {
                    this.webView.runJavascript(StringUtils.format("%s='%s'", valueID, Codec.escape((String) value)));
                } else {
                    this.webView.runJavascript(StringUtils.format("%s=%s", valueID, value));
                }
            }
            if (textID != null) {
                // When the option has no text, the icon string is written instead.
                if (text != null) {
                    this.webView.runJavascript(StringUtils.format("%s='%s'", textID, Codec.escape(text)));
                } else if (icon != null) {
                    this.webView.runJavascript(StringUtils.format("%s='%s'", textID, Codec.escape(icon)));
                }
            }
            if (!(action == null || value == null)) {
                if (value instanceof String) {
                    this.webView.runJavascript(StringUtils.format("%s('%s')", action, Codec.escape((String) value)));
                } else {
                    this.webView.runJavascript(StringUtils.format("%s(%s)", action, value));
                }
            }
        }
        // The dialog closes and downloads are released even when webView is null.
        this.dialog.dismiss();
        releaseRequests();
    }
}
