/*
 * Holds the "base" SQLite database, at schema version 1, with two bean tables: cached HTTP API
 * responses and log data. Lookups use the executor's read path and return a value; update and
 * insert go through execute and return nothing to the caller. Tables are created in onCreate, and
 * onUpgrade creates them again only when upgrading from a version below 1.
 */
package com.zenletia.internal.sdk.base;

import android.database.sqlite.SQLiteDatabase;

import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.BaseDatabase;
import com.zenletia.sdk.base.db.DbExecutor;
import com.zenletia.sdk.base.logging.BeanTable;

import java.util.List;

public class CacheDatabase extends BaseDatabase {

    private BeanTable<HttpApiCache> httpApiCacheTable = new BeanTable<HttpApiCache>(HttpApiCache.class, null);
    private BeanTable<LogData> logDataTable = new BeanTable<>(LogData.class, null);

    /**
     * Lazily creates the singleton under the class lock. BaseSdkLib.onStart registers it with
     * DatabaseRegistry.
     */
    public static CacheDatabase getInstance() {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = new CacheDatabase();
                }
            }
        }
        return instance;
    }

    private static CacheDatabase instance;

    public CacheDatabase() {
        super("base", 1);
    }

    public HttpApiCache findHttpApiCache(final String functionName, final String version, final String channel) {
        return getExecutor().read(new DbExecutor.Task<HttpApiCache>() {
            @Override
            public HttpApiCache run(SQLiteDatabase db) {
                // The query passes column/value pairs: mainKey matches functionName, extKey
                // matches version, and assetName matches channel. The first matching row is
                // returned, or null when the list is empty or null.
                List<HttpApiCache> list = httpApiCacheTable.query(db, 1, 0, new Object[]{httpApiCacheTable.instance.mainKey, functionName, httpApiCacheTable.instance.extKey, version, httpApiCacheTable.instance.assetName, channel});
                return list != null && list.size() > 0 ? list.get(0) : null;
            }
        });
    }

    public void updateHttpApiCache(final long id, final int state, final String data) {
        getExecutor().execute(new DbExecutor.Task<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                // For the row with this id, state is written into the version column and data into
                // the data column.
                httpApiCacheTable.update(db, id, httpApiCacheTable.instance.version, state, httpApiCacheTable.instance.data, data);
                return null;
            }
        });
    }

    public void insertHttpApiCache(final HttpApiCache cache) {
        getExecutor().execute(new DbExecutor.Task<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                httpApiCacheTable.insert(db, cache);
                return null;
            }
        });
    }

    private void createTables(SQLiteDatabase db) {
        // Uses the database handed to onCreate or onUpgrade instead of one obtained by the
        // executor, since the open helper is already inside that callback.
        getExecutor().execute(db, new DbExecutor.Task<Void>() {
            @Override
            public Void run(SQLiteDatabase db) {
                httpApiCacheTable.createTable(db, true);
                logDataTable.createTable(db, true);
                return null;
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With schema version 1, this branch only runs when upgrading from version 0.
        if (oldVersion < 1) {
            createTables(db);
        }
    }
}
