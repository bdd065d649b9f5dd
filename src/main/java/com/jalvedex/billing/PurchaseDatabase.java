/*
 * Persists sent verification purchases as (url, paymentSecret) rows in a private SQLite database
 * per app id and config key. savePurchase runs when a purchase is sent, deletePurchase runs when
 * the server confirms it, and loadPurchases rebuilds Purchase objects for resending. paymentSecret
 * is the primary key.
 */
package com.jalvedex.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Config;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

/**
 * Stores sent purchases (verification url and payment secret) in sqlite until
 * the server has confirmed them.
 */
public class PurchaseDatabase {
  private int appId;
  SQLiteDatabase database;

  protected PurchaseDatabase(int appId) {
    this.appId = appId;
    // The database is opened and its table created in the constructor, so every later call can
    // assume the table exists.
    database = PapayaApp.getApplication().openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
    createTable();
  }

  /**
   * For appId 42 and a config value "v1", the name is "inappbilling.42.v1.db".
   */
  private String getDatabaseName() {
    String key = Config.getValue("papaya_inappbilling_server_verify");
    return StringUtils.format("inappbilling.%d.%s.db", appId, key);
  }

  void createTable() {
    executeSql("create table if not exists papaya_inappbilling_history (url text, paymentSecret integer,primary key(paymentSecret))");
  }

  /**
   * REPLACE overwrites any row with the same paymentSecret, so saving a purchase twice keeps one
   * row. Errors are logged, not thrown.
   */
  public void savePurchase(Purchase purchase) {
    if (database != null) {
      try {
        String sql = StringUtils.format("REPLACE INTO %s (%s, %s) VALUES (?, ?)",
            IAB_HISTORY_TABLE, COLUMN_URL, COLUMN_ID);
        database.execSQL(sql, new Object[] { purchase.getUrl().toString(),
            purchase.getPaymentSecret() });
      } catch (Exception e) {
        Logger.error("Failed to save (%d, %s), %s", purchase.getPaymentSecret(), purchase.getUrl(), e);
      }
    }
  }

  /**
   * Returns false when the database is null or the SQL fails.
   */
  public boolean deletePurchase(Long paymentSecret) {
    String sql = StringUtils.format("delete from %s where %s=?", IAB_HISTORY_TABLE, COLUMN_ID);
    boolean result = executeSqlWithArgs(sql, paymentSecret);
    Logger.debug("delete sql: %s, ret: %s", sql, result);
    return result;
  }

  synchronized public boolean executeSql(String sql) {
    boolean success = false;
    if (database != null) {
      try {
        database.execSQL(sql);
        success = true;
      } catch (SQLException e) {
        Logger.error(e, "Failed to create table with sql %s", sql);
      }
    }
    return success;
  }

  synchronized public boolean executeSqlWithArgs(String sql, Object... args) {
    boolean success = false;
    if (database != null) {
      try {
        // A null varargs array is replaced by an empty one, because the bind-argument form of
        // execSQL does not accept null.
        if (args == null) {
          args = new Object[0];
        }
        database.execSQL(sql, args);
        success = true;
      } catch (SQLException e) {
        Logger.error(e, "failed to update %s, args %s", sql, StringUtils.arrayToString(args));
      }
    }
    return success;
  }

  /**
   * Column 0 is the secret and column 1 the url, which the constructor takes in the reverse order.
   * Returns null when the cursor is null; if reading fails midway, the later array slots stay
   * null.
   */
  public Purchase[] loadPurchases() {
    Purchase[] purchases = null;
    Cursor cursor = database.query(IAB_HISTORY_TABLE, new String[] { "paymentSecret", "url"},
        null, null, null, null, null);
    if (cursor != null) {
      try {
        purchases = new Purchase[cursor.getCount()];
        int idx = 0;
        while (cursor.moveToNext()) {
          Purchase purchase = new Purchase(cursor.getString(1), cursor.getLong(0));
          purchases[idx] = purchase;
          idx++;
        }
      } catch (Exception e) {
        Logger.error(e, "Failed to get purchase lists.");
      } finally {
        cursor.close();
      }
    }
    return purchases;
  }

  private static final String IAB_HISTORY_TABLE  = "papaya_inappbilling_history";
  private static final String COLUMN_URL         = "url";
  private static final String COLUMN_ID          = "paymentSecret";

}
