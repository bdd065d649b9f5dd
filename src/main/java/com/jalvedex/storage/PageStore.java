/*
 * Database subclass that adds a page table (name, content, type, version) alongside the inherited
 * kv table, which stores the current version under k_version. savePageContent stamps each page
 * with the current version, while savePageType writes version -1. getPageContent can exclude those
 * -1 rows by requesting versioned pages only.
 */
package com.jalvedex.storage;

import android.database.Cursor;

import com.jalvedex.utils.Logger;

public class PageStore extends Database {
    public PageStore(String path) {
        super(path);
    }

    public synchronized String getPageContent(String name, boolean versionedOnly) {
        String content = null;
        if (db != null) {
            Cursor cursor = db.rawQuery((new StringBuilder()).append("SELECT content FROM page WHERE name=?").append(versionedOnly ? " and version > -1" : "").toString(), new String[]{
                    name
            });
            if (cursor != null) {
                try {
                    if (cursor.moveToNext())
                        content = cursor.getString(0);
                } catch (Exception exception) {
                    Logger.warn(exception, "Failed to newPageContent %s", name);
                } finally {
                    cursor.close();
                }
            }
        }
        return content;
    }

    @Override
    protected void createKvTable() {
        // The base constructor calls this hook, so the page table exists whenever a PageStore is
        // opened.
        super.createKvTable();
        createPageTable();
    }

    public void setVersion(int version) {
        putInt("k_version", version, -1);
    }

    public void savePageContent(String name, String content) {
        if (name != null && content != null) {
            String sql = "REPLACE INTO page (name, content, version) VALUES (?, ?, ?)";
            execute(sql, new Object[]{
                    name, content, Integer.valueOf(getVersion())
            });
        }
    }

    public void savePageType(String name, int type) {
        // REPLACE rewrites the whole row, so this drops any content stored under the name and
        // marks the page as unversioned.
        execute("REPLACE INTO page (name, type, version) VALUES(?, ?, -1)", new Object[]{
                name, Integer.valueOf(type)
        });
    }

    protected void createPageTable() {
        String sql = "create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))";
        createTable(sql);
    }

    public int getVersion() {
        // Returns 0 until setVersion has stored a value.
        return getInt("k_version", 0);
    }
}
