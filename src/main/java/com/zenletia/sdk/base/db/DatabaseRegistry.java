/*
 * Singleton that holds the application context. init must come before register, because register
 * opens the database with the stored context, which stays null until init runs.
 */
package com.zenletia.sdk.base.db;

import android.content.Context;

/**
 * Opens the SDK databases with the application context given to init.
 */
public class DatabaseRegistry {

    private static DatabaseRegistry instance;
    private Context context;

    public static synchronized DatabaseRegistry getInstance() {
        if (instance == null) {
            instance = new DatabaseRegistry();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(BaseDatabase database) {
        database.open(context);
    }
}
