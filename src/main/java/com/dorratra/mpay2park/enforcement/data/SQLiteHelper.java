/*
 * Creates the app's local SQLite schema and rebuilds it when the version changes. onCreate issues
 * seven CREATE TABLE IF NOT EXISTS statements. When the version rises, onUpgrade drops the same
 * seven tables and calls onCreate, so all locally stored rows are lost on an upgrade.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * name, factory and version go straight to SQLiteOpenHelper, which calls onCreate on first
	 * open and onUpgrade when version is higher than the stored one.
	 */
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {		
		super(context, name, factory, version);		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String script;
		
		Log.d("DEBUG", "SQLiteHelper->onCreate: called");
		
		// create ParkingZones table
		script = "CREATE TABLE IF NOT EXISTS ParkingZones (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"number TEXT" + ", " +
				"client_id INTEGER" + ", " +
				"latitude DOUBLE" + ", " +
				"longitude DOUBLE" + ", " +
				"address TEXT" + ", " +
				"city TEXT" + ", " +
				"state TEXT" + ", " +
				"name TEXT" + ", " +
				"soon_expire_time INTEGER" + ", " +				
				"zipcode TEXT" + ", " +
				"country TEXT" + ");";
		db.execSQL(script);
		
		// create SubZones table
		script = "CREATE TABLE IF NOT EXISTS SubZones (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"name TEXT" + ", " +
				"parking_spaces_amount INTEGER" + ", " +
				"parking_zone_id BIGINT NOT NULL" + ");";
		db.execSQL(script);
		
		// create ParkingSpaces table
		script = "CREATE TABLE IF NOT EXISTS ParkingSpaces (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"number TEXT" + ", " +
				"parking_zone_id BIGINT NOT NULL" + ", " +
				"sub_zone_id BIGINT NOT NULL" + ");";
		db.execSQL(script);	
		
		// create VehicleBodyTypes table
		script = "CREATE TABLE IF NOT EXISTS VehicleBodyTypes (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"description TEXT" + ");";
		db.execSQL(script);	
		
		// create ViolationTypes table
		script = "CREATE TABLE IF NOT EXISTS ViolationTypes (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"description TEXT" + ");";
		db.execSQL(script);		
		
		// create RegistrationTypes table
		script = "CREATE TABLE IF NOT EXISTS RegistrationTypes (" + 
				BaseColumns._ID + " INTEGER primary key NOT NULL" + ", " +
				"description TEXT" + ");";
		db.execSQL(script);	
		
		// create LprScanned table
		script = "CREATE TABLE IF NOT EXISTS LprScanned (" + 
				BaseColumns._ID + " INTEGER primary key AUTOINCREMENT" + ", " +	
				"parking_zone_id BIGINT NOT NULL" + ", " +
				"ls TEXT" + ", " +
				"ln TEXT" + ", " +
				"timestamp BIGINT" + ", " +		
				"token TEXT" + ");";
		db.execSQL(script);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String script;
		
		// The guard skips the drop-and-recreate when the new version is equal to or lower than the
		// old one.
		if(newVersion > oldVersion) {
			Log.d("DEBUG", "SQLiteHelper->onUpgrade: called");
			
			script = "DROP TABLE IF EXISTS ParkingZones";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS SubZones";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS ParkingSpaces";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS VehicleBodyTypes";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS ViolationTypes";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS RegistrationTypes";
			db.execSQL(script);
			
			script = "DROP TABLE IF EXISTS LprScanned";
			db.execSQL(script);
			
			// Recreating through onCreate keeps the upgrade schema identical to a fresh install,
			// and the recreated tables start empty.
			onCreate(db);
		}
	}
}
