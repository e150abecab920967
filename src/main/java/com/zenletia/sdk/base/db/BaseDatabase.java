/*
 * Subclasses supply the database name and version and override onCreate and onUpgrade, which the
 * helper forwards to. Each instance owns one DbExecutor, built in the constructor.
 */
package com.zenletia.sdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database of the SDK; it is opened when registered with DatabaseRegistry.
 */
public abstract class BaseDatabase {

    private final String name;
    private final int version;
    private final DbExecutor executor;
    private SQLiteOpenHelper helper;

    public BaseDatabase(String name, int version) {
        this.name = name;
        this.version = version;
        this.executor = new DbExecutor(this);
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                BaseDatabase.this.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                BaseDatabase.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
        // Opening the writable database here runs onCreate or onUpgrade at registration time
        // rather than on the first query. Calling getDatabase before open fails, because helper is
        // still null.
        helper.getWritableDatabase();
    }

    public String getName() {
        return name;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public DbExecutor getExecutor() {
        return executor;
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
