package com.jalvedex.checkin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's packages and which of them are check-in apps. Packages are added as they are found
 * installed; startSyncAll() sends the installed list to the server, which answers with the check-in
 * type (and plugin priority) of the packages it knows.
 */
public class CheckinPackageStore {
	private static CheckinPackageStore instance;
	private SQLiteDatabase db;
	private boolean synced;

	public static synchronized CheckinPackageStore getInstance() {
		if (instance == null) {
			instance = new CheckinPackageStore();
		}
		return instance;
	}

	public static synchronized void release() {
		if (instance != null && instance.db != null) {
			instance.db.close();
		}
		instance = null;
	}

	public synchronized void prepare() {
		if (db == null) {
			db = PapayaApp.getApplication().openOrCreateDatabase("ppy_checkin_packages.db", 0, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS packages (package TEXT PRIMARY KEY, label TEXT, "
					+ "type INTEGER DEFAULT 0, plugin INTEGER, installed INTEGER DEFAULT 1)");
		}
	}

	public boolean isSynced() {
		return synced;
	}

	private JSONArray queryNames(String where, String[] args) {
		prepare();
		JSONArray names = new JSONArray();
		Cursor c = db.query("packages", new String[] { "package" }, where, args, null, null, null);
		while (c.moveToNext()) {
			names.put(c.getString(0));
		}
		c.close();
		return names;
	}

	public JSONArray getPackagesByType(int type) {
		return queryNames("installed=1 AND type=?", new String[] { String.valueOf(type) });
	}

	public boolean hasPackage(String pkg) {
		return queryNames("type>0 AND package=?", new String[] { pkg }).length() > 0;
	}

	public String getUninstalledPackagesJson() {
		return queryNames("type>0 AND installed=0", null).toString();
	}

	public synchronized void addOrUpdatePackage(String pkg, String label) {
		prepare();
		ContentValues values = new ContentValues();
		values.put("label", label);
		values.put("installed", 1);
		if (db.update("packages", values, "package=?", new String[] { pkg }) == 0) {
			values.put("package", pkg);
			db.insert("packages", null, values);
		}
	}

	public synchronized void removePackage(String pkg) {
		prepare();
		ContentValues values = new ContentValues();
		values.put("installed", 0);
		db.update("packages", values, "package=?", new String[] { pkg });
	}

	public synchronized Map<String, Integer> getPlugins() {
		prepare();
		Map<String, Integer> plugins = new HashMap<String, Integer>();
		Cursor c = db.query("packages", new String[] { "package", "plugin" }, "plugin IS NOT NULL",
				null, null, null, null);
		while (c.moveToNext()) {
			plugins.put(c.getString(0), c.getInt(1));
		}
		c.close();
		return plugins;
	}

	/**
	 * POSTs the installed packages to games/json_cg_checkin_packages on a worker thread and stores
	 * the [{package, type, plugin?}] reply.
	 */
	public void startSyncAll() {
		new Thread() {
			@Override
			public void run() {
				try {
					String pac = Codec.encodeString(queryNames("installed=1", null).toString());
					HttpURLConnection conn = (HttpURLConnection) new URL(PapayaConfig.baseUrl
							+ "games/json_cg_checkin_packages").openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(("pac=" + URLEncoder.encode(pac, "UTF-8")).getBytes());
					os.flush();
					if (conn.getResponseCode() == 200) {
						JSONArray reply = new JSONArray(FileUtils.readString(conn.getInputStream()));
						synchronized (CheckinPackageStore.this) {
							for (int i = 0; i < reply.length(); i++) {
								JSONObject item = reply.getJSONObject(i);
								ContentValues values = new ContentValues();
								values.put("type", item.getInt("type"));
								if (item.has("plugin")) {
									values.put("plugin", item.getInt("plugin"));
								}
								db.update("packages", values, "package=?",
										new String[] { item.getString("package") });
							}
						}
						synced = true;
					}
				} catch (Exception e) {
					Logger.warn("package sync failed: %s", e);
				}
			}
		}.start();
	}
}
