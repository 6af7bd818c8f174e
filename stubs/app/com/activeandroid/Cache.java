// Stand-in for ActiveAndroid (not served by any registry here): holds the open database.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public class Cache {
    static SQLiteDatabase database;

    public static synchronized boolean isInitialized() {
        return database != null && database.isOpen();
    }
}
