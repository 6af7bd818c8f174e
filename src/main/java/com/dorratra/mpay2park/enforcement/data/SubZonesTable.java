/*
 * Stores sub-zones in the local SQLite table and reads them back by parent parking zone or by id.
 * refreshItems clears the table and inserts a supplied list in one transaction. The list and
 * single-item reads close their cursor and database. getItemsCursorByParentId returns an open
 * cursor for the caller to close.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubZonesTable extends Database {
	public static final String TABLE_NAME = "SubZones";
	public static final String NAME_COLUMN = "name";
	public static final String SPACES_AMOUNT_COLUMN = "parking_spaces_amount";
	public static final String PARKING_ZONE_ID_COLUMN = "parking_zone_id";
	
	
	public SubZonesTable(Context _context) {
		super(_context);				
	}
	
	/**
	 * The cursor and database stay open, and the caller must close the cursor. Results are ordered
	 * by _id.
	 */
	public Cursor getItemsCursorByParentId(int parentId) {
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				PARKING_ZONE_ID_COLUMN + " = ?",
				new String[] { Integer.toString(parentId) },
				null, null,
				BaseColumns._ID);
				
		return cursor;		
	}
	
	/**
	 * This takes a long parentId while the cursor variant takes an int. Both are bound as decimal
	 * text, which SQLite compares numerically with parking_zone_id. A zone with no sub-zones gives
	 * an empty list.
	 */
	public List<SubZone> getItemsByParentId(long parentId) {				
		List<SubZone> itemsResult = new ArrayList<SubZone>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				PARKING_ZONE_ID_COLUMN + " = ?",
				new String[] { Long.toString(parentId) },
				null, null,
				BaseColumns._ID);
		
		if(cursor.moveToFirst()){
			do{
				SubZone item = new SubZone();
				// Maps the same columns as fillItemByCursor, so a column change must be made in
				// both places.
				item.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				item.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
				item.parkingSpacesAmount = cursor.getInt(cursor.getColumnIndex(SPACES_AMOUNT_COLUMN));
				item.parkingZoneId = cursor.getInt(cursor.getColumnIndex(PARKING_ZONE_ID_COLUMN));
						
				itemsResult.add(item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;
	}
	
	@Override
	public void refreshItems(List<?> items) {
		// Null or empty input returns early and leaves the stored sub-zones untouched.
		if(items == null || items.isEmpty()) {			
			return;
		}
		
		// This runs before beginTransaction, so it falls outside the rollback that an
		// SQLiteException triggers.
		super.clearTable(TABLE_NAME);
		
		@SuppressWarnings("unchecked")
		List<SubZone> subZonesItems = (List<SubZone>) items;
		SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			ContentValues cValues = new ContentValues();
			
			for(SubZone item : subZonesItems)
			{
				// Ids come from the items, so a duplicate id makes insert return -1 and that
				// sub-zone is skipped.
				cValues.put(BaseColumns._ID, item.id);
				cValues.put(NAME_COLUMN, item.name);
				cValues.put(SPACES_AMOUNT_COLUMN, item.parkingSpacesAmount);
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
	
	/**
	 * At most one row can match the primary key, and the result is null when the id is absent.
	 */
	public SubZone getById(long itemId) {
		SubZone result = null;		
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();		
		
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				BaseColumns._ID + " = ?",
				new String[] { Long.toString(itemId) },
				null, null,
				NAME_COLUMN);
		
		if(cursor.moveToFirst()) {
			result = new SubZone();
			fillItemByCursor(cursor, result);
		}
		
		cursor.close();
		db.close();
		
		return result;
	}
	
	private SubZone fillItemByCursor(Cursor cursor, SubZone item) {
		if(item == null) {
			item = new SubZone();
		}
		
		item.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		item.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
		item.parkingSpacesAmount = cursor.getInt(cursor.getColumnIndex(SPACES_AMOUNT_COLUMN));
		item.parkingZoneId = cursor.getInt(cursor.getColumnIndex(PARKING_ZONE_ID_COLUMN));
				
		return item;
	}
		
	public void clear() {				
		super.clearTable(TABLE_NAME);
	}
}
