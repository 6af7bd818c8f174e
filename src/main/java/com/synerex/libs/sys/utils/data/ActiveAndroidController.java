package com.synerex.libs.sys.utils.data;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Configuration;

/**
 * The Class ActiveAndroidController.
 */
public class ActiveAndroidController {
	
	/**
	 * Sets the database name before call database filed as "Database"(Application->Database);
	 *
	 * @param _mDataBaseFile file name include path DB
	 * @param _mContext context
	 * @return the database name
	 */
	public static boolean setDatabaseName(String _mDataBaseFile,Context _mContext){
		boolean flagResult = false;
		// Any open instance is disposed first so that initialize opens the newly named database.
		if (Cache.isInitialized()){
			ActiveAndroid.dispose();
		}
		// With a null context the old database stays disposed and false is returned.
		if (_mContext != null) {
			Configuration.Builder cb = new Configuration.Builder(_mContext);
			cb.setDatabaseName(_mDataBaseFile);
			ActiveAndroid.initialize(cb.create());
		    flagResult =  true;
		}
		return flagResult;
	}
	
	/**
	 * Dispose.
	 */
	public static void dispose() {
		if (Cache.isInitialized()) {
			ActiveAndroid.dispose();
		}
	}

}
