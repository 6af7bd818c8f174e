// Stand-in for ActiveAndroid (not served by any registry here): opens and closes the named
// SQLite database.
package com.activeandroid;

import android.content.Context;

public class ActiveAndroid {

    public static synchronized void initialize(Configuration configuration) {
        dispose();
        Cache.database = configuration.context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
    }

    public static synchronized void dispose() {
        if (Cache.database != null) {
            Cache.database.close();
            Cache.database = null;
        }
    }
}
