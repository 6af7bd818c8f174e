/*
 * Stores parking spaces in the local SQLite table and reads them back one parking zone at a time.
 * refreshItems replaces the whole table with a supplied list inside one transaction.
 * getItemsByParkingZoneId loads one zone's spaces into a map keyed by space id. Both open their
 * database through the inherited sQLiteHelper and close it before returning.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingSpacesTable extends Database {
	public static final String TABLE_NAME = "ParkingSpaces";
	public static final String NUMBER_COLUMN = "number";
	public static final String PARKING_ZONE_ID_COLUMN = "parking_zone_id";
	public static final String SUBZONE_ID_COLUMN = "sub_zone_id";
			
	              				
	public ParkingSpacesTable(Context _context) {
		super(_context);				
	}
	
	@SuppressLint("UseSparseArrays")
	public Map<Integer, ParkingSpace> getItemsByParkingZoneId(int parkingZoneId) {				
		// A HashMap keeps no order, so iterating the result does not follow the ORDER BY number of
		// the query below.
		Map<Integer, ParkingSpace> itemsResult = new HashMap<Integer, ParkingSpace>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		// An empty column array selects every column. The zone id is bound as text, which SQLite
		// compares numerically with the integer column.
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				PARKING_ZONE_ID_COLUMN + " = ?",
				new String[] { Integer.toString(parkingZoneId) },
				null, null,
				NUMBER_COLUMN);
		
		// moveToFirst is false when no row matches, so the map comes back empty rather than null.
		if(cursor.moveToFirst()){
			do{
				ParkingSpace item = new ParkingSpace();
				
				item.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				item.number = cursor.getString(cursor.getColumnIndex(NUMBER_COLUMN));
				item.subzoneId = cursor.getInt(cursor.getColumnIndex(SUBZONE_ID_COLUMN));
				item.parkingZoneId= cursor.getInt(cursor.getColumnIndex(PARKING_ZONE_ID_COLUMN));
						
				itemsResult.put(item.id, item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;	
	}
	
	@Override
	public void refreshItems(List<?> items) {
		// A null or empty list returns before the delete, so the table keeps its previous rows.
		if(items == null || items.isEmpty()) {			
			return;
		}
		
		@SuppressWarnings("unchecked")
		List<ParkingSpace> parkingSpaceItems = (List<ParkingSpace>) items;
		SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			// The old rows go in the same transaction, so a failed refresh keeps them.
			db.delete(TABLE_NAME, null, null);
			
			ContentValues cValues = new ContentValues();
			
			for(ParkingSpace item : parkingSpaceItems)
			{
				// The id comes from each item rather than being generated, so a duplicate id makes
				// insert return -1 and that space is skipped.
				cValues.put(BaseColumns._ID, item.id);
				cValues.put(NUMBER_COLUMN, item.number);
				cValues.put(SUBZONE_ID_COLUMN, item.subzoneId);
				cValues.put(PARKING_ZONE_ID_COLUMN, item.parkingZoneId);
				
				db.insert(TABLE_NAME, null, cValues);
				
				cValues.clear();
			}
		
			db.setTransactionSuccessful();
		} catch(SQLiteException exc) {
			exc.printStackTrace();
			Log.e("MPay2ParkEnforcement", exc.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	public void clear() {				
		super.clearTable(TABLE_NAME);
	}
}
