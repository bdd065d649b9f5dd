/*
 * Wraps an Android SQLiteDatabase, held either in memory (null path) or in a named app database
 * file. At construction it creates a kv table for key/value pairs, each with an update time and a
 * lifetime in seconds. Writes go through execute, saveValue and createTable, and reads go through
 * query and getString. These methods are synchronized, and most of them log failures and return
 * false, -1 or null instead of throwing. Subclasses extend the schema by overriding createKvTable,
 * which the constructor calls last; name and scope are tags that DatabaseManager sets.
 */
package com.jalvedex.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

import java.io.Closeable;

/**
 * The database utility is contained within Database
 * */
public class Database implements Closeable {
    /**
     * Scope tag assigned by DatabaseManager, which uses it to group databases and decide their
     * storage.
     */
    int scope;
    private String name;
    SQLiteDatabase db;
    private String path;
    private boolean inMemory;

    protected Database(String path) {
        this(path, true);

    }

    /**
     * If opening fails, the file is deleted either way. With recreateOnFailure it is then reopened
     * once; without it the error is rethrown wrapped in a RuntimeException. The one-argument
     * constructor passes true.
     */
    protected Database(String path, boolean recreateOnFailure) {
        super();
        this.path = path;
        if (path == null) {
            // A null path gives a private in-memory database whose contents are lost when it is
            // closed.
            db = SQLiteDatabase.create(null);
            inMemory = true;
        } else {
            inMemory = false;
            try {
                db = PapayaApp.getApplication().openOrCreateDatabase(path, 0, null);
            } catch (Exception exception) {
                // the file is treated as corrupted: delete it and open a fresh one
                Logger.error(exception, (new StringBuilder()).append("Failed to open ").append(path).toString());
                FileUtils.delete(PapayaApp.getApplication().getDatabasePath(path));
                Logger.debug((new StringBuilder()).append("deleted corrupted db ").append(path).toString());
                if (!recreateOnFailure)
                    throw new RuntimeException(exception);
                // This second open is not guarded, so if it also fails the exception propagates
                // out of the constructor.
                db = PapayaApp.getApplication().openOrCreateDatabase(path, 0, null);
            }
        }
        // Called from the constructor, so a subclass override runs before that subclass's own
        // constructor body and field initializers.
        createKvTable();
    }

    /**
     * Converts bind arguments to strings for rawQuery. Because null bindings are reported as
     * unsupported, a null element becomes an empty string; for example {5, null} becomes {"5",
     * ""}.
     */
    public static String[] toStringArgs(Object args[]) {
        if (args == null)
            return null;

        String strings[] = new String[args.length];
        for (int i = 0; i < args.length; i++)
            if (args[i] == null) {
                Logger.warn("null binding is not supported on Android, %s", StringUtils.arrayToString(args));
                strings[i] = "";
            } else {
                strings[i] = args[i].toString();
            }
        return strings;
    }

    public static Database openInMemory() {
        return new Database(null);
    }

    public static Database open(String path) {
        return new Database(path);
    }

    public int getInt(String key, int defValue) {
        String value = getString(key);
        return StringUtils.toInt(value, defValue);
    }

    protected void createKvTable() {
        createTable("create table if not exists kv (key text, value text, utime integer, life integer, primary key(key))");
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the int as text, stamped with the current time in seconds. life is the time to live
     * in seconds, or -1 for no expiry (see getString).
     */
    public void putInt(String key, int value, int life) {
        long utime = System.currentTimeMillis() / 1000L;
        saveValue(key, String.valueOf(value), utime, life);
    }

    public void putString(String key, String value, int life) {
        long utime = System.currentTimeMillis() / 1000L;
        saveValue(key, value, utime, life);
    }

    public synchronized void saveValue(String key, String value, long utime, int life) {
        if (db != null)
            try {
                // REPLACE overwrites any existing row with the same primary key, so each key holds
                // one value.
                db.execSQL("REPLACE INTO kv (key, value, utime, life) VALUES (?, ?, ?, ?)", new Object[]{
                        key, value, Long.valueOf(utime), Integer.valueOf(life)
                });
            } catch (Exception exception) {
                Logger.error("Failed to kvSave (%s, %s), %d, %d", key, value, Long.valueOf(utime), Integer.valueOf(life));
            }
    }

    public synchronized boolean execute(String sql, Object... args) {
        boolean success = false;
        if (db != null)
            try {
                if (args == null)
                    args = new Object[0];
                db.execSQL(sql, args);
                success = true;
            } catch (SQLException sqlexception) {
                Logger.error(sqlexception, "failed to update %s, args %s", sql, StringUtils.arrayToString(args));
            }
        return success;
    }

    public String getName() {
        return name;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public synchronized boolean createTable(String sql) {
        if (db != null)
            try {
                db.execSQL(sql);
                return true;
            } catch (SQLException sqlexception) {
                Logger.error(sqlexception, "Failed to create table with sql %s", sql);
            }
        return false;
    }

    /**
     * Returns every column as a string in a rows-by-columns array, and zero rows give an empty
     * array. If the query itself fails the result is null. If reading fails midway, a partly
     * filled array is returned.
     */
    public synchronized Object[][] query(String sql, Object args[]) {
        Object result[][] = null;
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, toStringArgs(args));
            } catch (Exception exception) {
                Logger.error(exception, "Failed to rawQuery %s: %s", sql, StringUtils.arrayToString(args));
            }
            if (cursor != null)
                try {
                    int columnCount = cursor.getColumnCount();
                    int rowCount = cursor.getCount();
                    result = new Object[rowCount][columnCount];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        for (int k = 0; k < columnCount; k++)
                            result[i][k] = cursor.getString(k);

                        i++;
                    }
                } catch (Exception exception) {
                    Logger.error(exception, "Failed to execute newQueryResult");
                } finally {
                    cursor.close();
                }
        }
        return result;
    }

    public int getScope() {
        return scope;
    }

    public synchronized int countRows(String tableName) {
        if (db != null)
            try {
                // Table names cannot be bound as parameters, so the name is appended to the SQL
                // text.
                String sql = (new StringBuilder()).append("select count(1) from ").append(tableName).toString();
                SQLiteStatement statement = db.compileStatement(sql);
                try {
                    return (int) statement.simpleQueryForLong();
                } finally {
                    statement.close();
                }
            } catch (SQLException sqlexception) {
                Logger.error(sqlexception, "failed to execute countForTable %s", tableName);
            }
        // -1 means there is no database or the query failed, which keeps it distinct from a real
        // count of zero.
        return -1;
    }

    /**
     * mode is SQLite's synchronous level; DatabaseManager passes 0 (OFF) for scope-4 files.
     */
    public void setSynchronous(int mode) {
        String sql = (new StringBuilder()).append("PRAGMA synchronous=").append(mode).toString();
        execute(sql, new Object[0]);
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public synchronized String getString(String key) {
        String value = null;
        if (key == null) {
            return null;
        }
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // A row matches only if life is -1 or utime+life is still after the current second.
            // For example, utime 1000 with life 60 stops matching once now reaches 1060. Expired
            // rows are filtered out, not deleted.
            String sql = StringUtils.format("SELECT value FROM kv WHERE key=? AND ( life = -1 OR (utime +life) > %d)", new Object[]{
                    Long.valueOf(System.currentTimeMillis() / 1000L)
            });
            cursor = db.rawQuery(sql, new String[]{
                    key
            });
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(0);
            }

        } catch (Exception exception) {
            Logger.error(exception, "Failed to execute newKV %s", key);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
}
