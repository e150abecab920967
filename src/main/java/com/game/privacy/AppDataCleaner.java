package com.game.privacy;

import android.content.Context;

import java.io.File;

/**
 * Wipes the app's cache, files and databases before the process exits on refusal. It takes no
 * Context, so it asks the framework for the running Application.
 */
public class AppDataCleaner {
    public static void clean() {
        try {
            // ActivityThread.currentApplication is reached by reflection. Any failure ends the
            // wipe silently, possibly after some directories were already emptied.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context == null) {
                return;
            }
            deleteChildren(context.getCacheDir());
            deleteChildren(context.getFilesDir());
            // The parent of any database path is the databases directory, so "x" need not exist.
            deleteChildren(context.getDatabasePath("x").getParentFile());
        } catch (Exception e) {
        }
    }

    /**
     * Empties dir depth-first but keeps dir itself. A plain file lists as null and returns at
     * once.
     */
    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteChildren(file);
            file.delete();
        }
    }
}
