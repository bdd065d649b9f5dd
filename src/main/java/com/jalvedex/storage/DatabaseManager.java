/*
 * Process-wide registry that opens, caches and closes Database instances, keyed by scope and then
 * by name. Scopes up to 3 are in memory. Higher scopes are files named from the scope, the session
 * user id and a hash of the user id plus the name; scope 6 leaves the user id out of the readable
 * prefix. It listens to the social service connection: scope-3 databases are closed and dropped
 * when the connection is lost. initialize deletes leftover scope-4 files at startup.
 * executeRequest and setVisibility read Vector messages whose fields sit at fixed positions.
 */
package com.jalvedex.storage;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ConnectionListener;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Shutdownable;
import com.jalvedex.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Management for database related operations
 * */
public class DatabaseManager implements ConnectionListener, Shutdownable {
    private static DatabaseManager instance;
    /**
     * Maps an Integer scope to a HashMap of name to Database; getScopeMap creates the inner maps
     * on demand.
     */
    private HashMap databasesByScope = new HashMap();

    private DatabaseManager() {
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null)
            instance = new DatabaseManager();
        return instance;
    }

    protected Database openDatabase(String name, int scope) {
        Database database = null;
        // scopes up to 3 are kept in memory, higher scopes are stored in files
        if (scope <= 3) {
            // Scopes below 3 still get an in-memory database here, but a warning is logged.
            if (scope != 3)
                Logger.warn("DB with scope below connection SHOULD be managed at other places, %s, %d", name, Integer.valueOf(scope));
            database = Database.openInMemory();
            database.setName(name);
            database.setScope(scope);
            registerDatabase(database);
        } else {
            String hashedName = FileUtils.hash(SocialSession.getInstance().getUserId() + "." + name);
            String fileName;
            // For example, scope 5, user 42 and name "chat" give "5.42.<hash>.db", while scope 6
            // gives "6.<hash>.db"; in both cases the hash still covers the user id.
            if (scope != 6)
                fileName = StringUtils.format("%d.%d.%s.db", Integer.valueOf(scope), Integer.valueOf(SocialSession.getInstance().getUserId()), hashedName);
            else
                fileName = StringUtils.format("%d.%s.db", new Object[]{
                        Integer.valueOf(scope), hashedName
                });
            database = Database.open(fileName);
            database.setName(name);
            database.setScope(scope);
            // Only scope 4 reaches this branch's condition; those files use synchronous OFF, and
            // initialize deletes every 4.*.db file anyway.
            if (scope <= 4)
                database.setSynchronous(0);
            registerDatabase(database);
        }
        return database;
    }

    protected HashMap getScopeMap(int key) {
        // The int key is boxed to Integer, which matches the boxed keys used when getDatabase
        // reads and onConnectionLost removes.
        HashMap hashmap = (HashMap) databasesByScope.get(key);
        if (hashmap == null) {
            hashmap = new HashMap();
            databasesByScope.put(key, hashmap);
        }
        return hashmap;
    }

    @Override
    public synchronized void reset() {
        try {
            if (PapayaApp.socialService != null)
                PapayaApp.socialService.removeConnectionListener(this);
        } catch (Exception exception) {
            Logger.warn(exception, "Failed to removeConnectionDelegate");
        }
        try {
            for (Object scopeEntry : databasesByScope.values()) {
                HashMap scopeMap = (HashMap) scopeEntry;
                Iterator iterator = scopeMap.values().iterator();
                while (iterator.hasNext())
                    ((Database) iterator.next()).close();
            }
            databasesByScope.clear();
        } catch (Exception exception) {
            Logger.error((new StringBuilder()).append("Failed to close databases: ").append(exception).toString());
        }
    }

    public void initialize(Context context) {
        try {
            String names[] = context.databaseList();
            for (int i = 0; i < names.length; i++) {
                String dbName = names[i];
                // Names starting with "4." match openDatabase's naming for scope 4, so every
                // launch starts with empty scope-4 storage, including the session db.
                if (dbName.startsWith("4.") && dbName.endsWith(".db")){
                    if(!context.deleteDatabase(dbName)){
                        Logger.warn("Failed to delete database %s", dbName);
                    }else{
                        Logger.info("Deleted database %s", dbName);
                    }
                }
            }
            PapayaApp.socialService.addConnectionListener(this);
        } catch (Exception exception) {
            Logger.error(exception, "Failed in WebDatabaseManager.initialize");
        }
    }

    public synchronized void registerDatabase(Database database) {
        if (database == null || database.getName() == null) {
            Logger.error("db or db name is null %s", database);
            return;
        }
        HashMap hashmap = getScopeMap(database.getScope());
        // When a name is duplicated within one scope, the first registration is kept and the new
        // instance is only logged.
        if (hashmap.containsKey(database.getName()))
            Logger.warn("key already exists %s", database.getName());
        else
            hashmap.put(database.getName(), database);
    }

    /**
     * Index 1 holds the database name, 2 the scope, 3 the SQL and the optional 5 a Vector of bind
     * arguments; index 4 is not read. Scopes below 3 are ignored, so this never opens databases in
     * those scopes.
     */
    public synchronized void executeRequest(Vector request) {
        String name = (String) request.get(1);
        int scope = StringUtils.toInt(request.get(2));
        if (scope >= 3) {
            Database database = getOrOpen(name, scope);
            Object args[] = null;
            if (request.size() > 5) {
                Vector vector = (Vector) request.get(5);
                args = vector.toArray(new Object[vector.size()]);
            }
            database.execute((String) request.get(3), args);
        }
    }

    public synchronized Database getDatabase(String name, int scope) {
        HashMap hashmap = (HashMap) databasesByScope.get(scope);
        if (hashmap != null)
            return (Database) hashmap.get(name);
        else
            return null;
    }

    public synchronized void setVisibility(Vector vector) {
        // Element 1 holds alternating keys and values. For example, ["a", 1, "b", 0] stores
        // k_visible_a=1 and k_visible_b=0 with no expiry in the session db.
        Vector pairs = (Vector) vector.get(1);
        Database database = getSessionDb();
        for (int i = 0; i < pairs.size(); i += 2) {
            String key = (String) pairs.get(i);
            int visible = StringUtils.toInt(pairs.get(i + 1), 0);
            database.putInt((new StringBuilder()).append("k_visible_").append(key).toString(), visible, -1);
        }
    }

    public Database getSessionDb() {
        // The session db is scope 4, so it is file-backed but wiped by initialize at each start.
        return getOrOpen("__session__", 4);
    }

    public synchronized Database getOrOpen(String name, int scope) {
        Database database = getDatabase(name, scope);
        if (database == null)
            database = openDatabase(name, scope);
        return database;
    }

    public Database getSettingDb() {
        return getOrOpen("__setting__", 6);
    }

    @Override
    public void onConnectionEstablished() {
    }

    @Override
    public synchronized void onConnectionLost() {
        // databases of scope 3 live only as long as the connection
        HashMap hashmap = (HashMap) databasesByScope.get(3);
        if (hashmap != null) {
            Iterator iterator = hashmap.values().iterator();
            while (iterator.hasNext())
                ((Database) iterator.next()).close();
            // Removing the scope entry lets a later getOrOpen create a fresh in-memory database.
            databasesByScope.remove(Integer.valueOf(3));
        }
    }
}
