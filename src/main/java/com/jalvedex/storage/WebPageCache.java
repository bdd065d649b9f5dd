/*
 * Process-wide store of web page HTML. loadPage looks a name up first among bundled asset files,
 * then in an in-memory map for reserved names starting with two underscores, and otherwise in a
 * PageStore database that openPageDb opens, or has StorageHolder extract, in production mode.
 * Versions sync through requestUpdate, whose response in onRequestFinished rewrites page types,
 * and through applyClientUpdate, which writes page content. The status field tracks an outstanding
 * update request, and setStatus(2) posts a reload when one ends.
 */
package com.jalvedex.storage;

import android.content.Context;

import com.jalvedex.AppBridge;
import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Resettable;
import com.jalvedex.utils.Shutdownable;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPageCache implements Resettable, Shutdownable, WebCallback {
    /**
     * Names listed here are read first from assets as web-resources/<name>.html before any other
     * source.
     */
    public static HashSet assetPageNames = new HashSet();

    /**
     * Package-private so StorageHolder can set it from its thread; null until opened, outside
     * production mode and after reset, so every use checks it.
     */
    PageStore pageDb;
    /**
     * 0 after openPageDb or reset, 1 from requestUpdate until the request ends, 2 once it finishes
     * or fails; while it is 1, checkDbVersion and requestUpdate do nothing.
     */
    private int status;
    private static WebPageCache instance = new WebPageCache();
    /**
     * Fixed at class load and read only by isKnownPage.
     */
    private static HashSet knownPageNames = new HashSet();
    /**
     * Content for reserved names, kept only in memory and emptied by reset.
     */
    private HashMap overridePages = new HashMap();
    private long updateStartTime;

    static {
        knownPageNames.add("static_gameengine");
        knownPageNames.add("static_gameengine.zh_CN");
        knownPageNames.add("static_localleaderboard");
        knownPageNames.add("static_localleaderboard.zh_CN");
        knownPageNames.add("static_welcome");
        knownPageNames.add("static_welcome.zh_CN");
    }

    private WebPageCache() {
    }

    /**
     * "__home" is reserved, "home" and null are not.
     */
    public static boolean isReservedPage(String pageName) {
        return pageName != null && pageName.startsWith("__");
    }

    /**
     * An empty name or content is dropped, so it cannot blank an existing entry; a repeated name
     * replaces the old content.
     */
    public synchronized void putOverridePage(String pageName, String pageContent) {
        if (!StringUtils.isEmpty(pageName) && !StringUtils.isEmpty(pageContent)) {
            this.overridePages.put(pageName, pageContent);
        }
    }

    /**
     * The instance is built eagerly at class load, so every call returns the same object.
     */
    public static synchronized WebPageCache getInstance() {
        WebPageCache webPageCache;
        synchronized (WebPageCache.class) {
            webPageCache = instance;
        }
        return webPageCache;
    }

    public static boolean isKnownPage(String pageName) {
        return knownPageNames.contains(pageName);
    }

    /**
     * An asset that is missing, unreadable or empty falls through to the other sources. Reserved
     * names never reach the database, and the result is null when nothing matches or no database
     * is open.
     */
    public synchronized String loadPage(String pageName, boolean versionedOnly) {
        String pageContent = null;
        synchronized (this) {
            if (assetPageNames.contains(pageName)) {
                try {
                    String localPageContent = FileUtils.readString(PapayaApp.getApplication().getResources().getAssets().open("web-resources/" + pageName + ".html"));
                    if (StringUtils.isNotEmpty(localPageContent)) {
                        return localPageContent;
                    }
                } catch (FileNotFoundException e) {
                    Logger.debug(e, "page not found in assets: %s", pageName + ".html");
                } catch (Exception e2) {
                    Logger.warn(e2, "Failed to read page content from assets: %s", pageName);
                }
            }
            if (isReservedPage(pageName)) {
                pageContent = (String) this.overridePages.get(pageName);
            } else if (this.pageDb != null) {
                pageContent = this.pageDb.getPageContent(pageName, versionedOnly);
            }
        }
        return pageContent;
    }

    @Override // com.jalvedex.utils.Resettable
    public void reset() {
        // After reset, non-asset, non-reserved pages load as null until openPageDb runs again.
        AppBridge.dismissOverlay(10);
        this.status = 0;
        if (this.pageDb != null) {
            this.pageDb.close();
            this.pageDb = null;
        }
        this.overridePages.clear();
    }

    public void setStatus(int status) {
        this.status = status;
        // Only 2 triggers a reload, and every finished or failed update request ends here.
        if (status == 2) {
            DensityUtils.runOnUiThread(new ReloadTask(this));
        }
    }

    public void openPageDb(Context context) {
        // The name carries the package and API version, so a new API version looks for a different
        // file and extracts it afresh.
        String dbName = SocialSettings.packageName + "." + SocialSettings.apiVersion + ".webpage.db";
        File dbFile = context.getDatabasePath(dbName);
        this.status = 0;
        if (AppConstants.productionMode) {
            // On first run extraction happens in the background; pageDb stays null until it
            // finishes, so loads meanwhile return null.
            if (!dbFile.exists()) {
                new StorageHolder(this, dbName, dbFile).start();
            } else {
                this.pageDb = new PageStore(dbName);
                Logger.debug("Local page db: %d pages, version %d", Integer.valueOf(this.pageDb.countRows("page")), Integer.valueOf(this.pageDb.getVersion()));
            }
        }
    }

    @Override // com.jalvedex.web.WebCallback
    public synchronized void onRequestFinished(WebImageRequest response) {
        AppBridge.dismissOverlay(10);
        Logger.debug("got update response. time: %dms", Long.valueOf(System.currentTimeMillis() - this.updateStartTime));
        if (response != null && this.pageDb != null) {
            long beginTime = System.currentTimeMillis();
            try {
                JSONObject json = Codec.parseJson(StringUtils.decodeString(response.getData(), null));
                int newVersion = json.optInt("version", -1);
                int curVersion = this.pageDb.getVersion();
                if (newVersion != -1 && curVersion != newVersion) {
                    JSONArray updates = json.optJSONArray("updates");
                    if (updates != null) synchronized (this.pageDb) { // the store's own lock first, as its readers take it
                        this.pageDb.execute("BEGIN TRANSACTION", new Object[0]);
                        int i = 0;
                        while (i < updates.length()) {
                            String pageName = updates.optString(i);
                            int pageType = updates.optInt(i + 1);
                            if (pageName != null) {
                                this.pageDb.savePageType(pageName, pageType);
                            }
                            i += 2;
                        }
                        // Set inside the transaction so the new version is written together with
                        // the page types.
                        this.pageDb.setVersion(newVersion);
                        this.pageDb.execute("END TRANSACTION", new Object[0]);
                        Logger.debug("updated db from %d to %d, %d updates", Integer.valueOf(curVersion), Integer.valueOf(newVersion), Integer.valueOf(updates.length()));
                    }
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to update pages");
            }
            Logger.debug("update total time: %d", Long.valueOf(System.currentTimeMillis() - beginTime));
        }
        // Reached after success, parse failure or a null response alike, so a reload always
        // follows.
        setStatus(2);
    }

    @Override // com.jalvedex.web.WebCallback
    public synchronized void onRequestFailed(WebImageRequest response, int errorCode) {
        AppBridge.dismissOverlay(10);
        setStatus(2);
    }

    public synchronized void savePage(String pageName, String pageContent) {
        if (isReservedPage(pageName)) {
            putOverridePage(pageName, pageContent);
        } else if (this.pageDb != null) {
            this.pageDb.savePageContent(pageName, pageContent);
        }
    }

    /**
     * Index 1 holds the server's version; fewer than two params, an update in flight or no open
     * database means no check. Example: server 12 against local 11 calls requestUpdate.
     */
    public void checkDbVersion(Vector params) {
        if (this.status != 1 && params.size() > 1 && this.pageDb != null) {
            int newVersion = StringUtils.toInt(params.get(1));
            if (this.pageDb.getVersion() != newVersion) {
                requestUpdate();
            }
        }
    }

    /**
     * args[1] is the new version and args[2] the flat row list. A failure reading the version,
     * before any write, changes nothing.
     */
    public synchronized void applyClientUpdate(JSONArray args) {
        try {
            int newVersion = args.getInt(1);
            if (this.pageDb != null) {
                Logger.debug("Begin to update client db: %d", Integer.valueOf(args.length() - 2));
                if (args.length() > 2) {
                    JSONArray rows = args.optJSONArray(2);
                    this.pageDb.execute("BEGIN TRANSACTION", new Object[0]);
                    try {
                        // Each row is a group of four: name, storage type, unused value, content
                        for (int i = 0; i < rows.length(); i += 4) {
                            String pageName = rows.getString(i);
                            int storageType = rows.getInt(i + 1);
                            rows.getInt(i + 2);
                            String pageContent = rows.getString(i + 3);
                            // Storage types 1 and 2 go to the disk cache as bytes; every other
                            // type goes to the page database. Example: rows
                            // "p",0,0,"x","q",1,0,"y" put p in the database and q in the disk
                            // cache.
                            if (storageType == 1 || storageType == 2) {
                                CacheManager.getDiskCache().put(pageName, StringUtils.toBytes(pageContent));
                            } else {
                                this.pageDb.savePageContent(pageName, pageContent);
                            }
                        }
                    } catch (Exception e) {
                        Logger.warn("Failed to update data: " + e);
                        newVersion = this.pageDb.getVersion();
                    }
                    this.pageDb.execute("END TRANSACTION", new Object[0]);
                }
                // Set whenever the database is open, even when no rows were sent; after a failed
                // row the old version stays, so the next update asks for the rows again.
                this.pageDb.setVersion(newVersion);
            }
        } catch (Exception e2) {
            Logger.warn("Failed to update database: %s", e2);
        }
    }

    public int getDbVersion() {
        // -1 means no database is open.
        if (this.pageDb == null) {
            return -1;
        }
        return this.pageDb.getVersion();
    }

    public void requestUpdate() {
        if (this.pageDb != null && this.status != 1) {
            this.updateStartTime = System.currentTimeMillis();
            // Sends the API version, package name and local database version so the server can
            // reply with changes since then.
            URL localUrl = Codec.toUrl(StringUtils.format("misc/json_update?version=%d&identifier=%s&db_version=%d", Integer.valueOf(SocialSettings.apiVersion), SocialSettings.packageName, Integer.valueOf(this.pageDb.getVersion())));
            if (localUrl != null) {
                Logger.debug("sending update request...");
                // Status 1 is set before the request starts, so checkDbVersion and further
                // requestUpdate calls skip until a callback sets 2.
                setStatus(1);
                AppBridge.showOverlayDialog(10);
                WebImageRequest request = new WebImageRequest(localUrl, false);
                // Both timeouts are 5000 ms; either callback then dismisses the overlay and sets
                // status 2.
                request.connectTimeout = 5000;
                request.readTimeout = 5000;
                request.setCacheable(false);
                request.setCallback(this);
                request.start(true);
                return;
            }
            Logger.error("invalid update url");
            return;
        }
        Logger.debug("skip sendUpdateRequest: page db %s, status %d", this.pageDb, Integer.valueOf(this.status));
    }

    public boolean isPageDbReady() {
        // True outside production mode, when no database is open, or once status is 2; false only
        // in production with an open database and status 0 or 1.
        return !AppConstants.productionMode || this.pageDb == null || this.status == 2;
    }
}
