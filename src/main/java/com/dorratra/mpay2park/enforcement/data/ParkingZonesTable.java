/*
 * Keeps parking zones in the local SQLite table: refreshItems replaces its contents from a list,
 * and the query methods read rows back by client, by id or by text search. Each list-returning
 * query maps rows through fillItemByCursor and closes both cursor and database before returning.
 * The two getAllItemsCursor overloads instead hand back an open cursor. Unfiltered reads order by
 * _id, while client-filtered reads and searches order by number.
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

public class ParkingZonesTable extends Database {
	public static final String TABLE_NAME = "ParkingZones";	
	public static final String NUMBER_COLUMN = "number";
	public static final String CLIENT_ID_COLUMN = "client_id";
	public static final String LATITUDE_COLUMN = "latitude";
	public static final String LONGITUDE_COLUMN = "longitude";
	public static final String ADDRESS_COLUMN = "address";
	public static final String CITY_COLUMN = "city";
	public static final String STATE_COLUMN = "state";
	public static final String ZIPCODE_COLUMN = "zipcode";
	public static final String COUNTRY_COLUMN = "country";
	public static final String NAME_COLUMN = "name";	
	public static final String SOON_EXPIRE_COLUMN = "soon_expire_time";
			
	public ParkingZonesTable(Context _context) {
		super(_context);				
	}	
	
	/**
	 * The cursor is returned still open and the database is left open, so the caller owns the
	 * cursor and must close it. An empty column array selects every column.
	 */
	public Cursor getAllItemsCursor() {				
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				null,
				null,
				null, null,
				BaseColumns._ID);
				
		return cursor;		
	}
	
	/**
	 * Works like the overload above but is limited to one client and ordered by number, which is a
	 * TEXT column, so "10" sorts before "9".
	 */
	public Cursor getAllItemsCursor(int clientId) {				
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				CLIENT_ID_COLUMN + " = ?",
				new String[] { Integer.toString(clientId) },
				null, null,
				NUMBER_COLUMN);
				
		return cursor;		
	}	
	
	/**
	 * Rows are ordered by _id, and an empty table gives an empty list, never null.
	 */
	public List<ParkingZone> getAllItems() {				
		List<ParkingZone> itemsResult = new ArrayList<ParkingZone>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				null,
				null,
				null, null,
				BaseColumns._ID);
		
		if(cursor.moveToFirst()){
			do{
				ParkingZone item = new ParkingZone();
				fillItemByCursor(cursor, item);
				itemsResult.add(item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;
	}
	
	/**
	 * clientId is bound as a string, and SQLite converts it to a number when comparing it with the
	 * INTEGER client_id column.
	 */
	public List<ParkingZone> getAllItems(int clientId) {				
		List<ParkingZone> itemsResult = new ArrayList<ParkingZone>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
				
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				CLIENT_ID_COLUMN + " = ?",
				new String[] { Integer.toString(clientId) },
				null, null,
				NUMBER_COLUMN);
		
		if(cursor.moveToFirst()){
			do{
				ParkingZone item = new ParkingZone();
				fillItemByCursor(cursor, item);
				itemsResult.add(item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;
	}
	
	/**
	 * _id is the primary key, so at most one row matches and the ORDER BY name has no effect. A
	 * missing id returns null.
	 */
	public ParkingZone getById(long itemId) {
		ParkingZone result = null;		
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();		
		
		Cursor cursor = db.query(TABLE_NAME,
				new String[] {  },
				BaseColumns._ID + " = ?",
				new String[] { Long.toString(itemId) },
				null, null,
				NAME_COLUMN);
		
		if(cursor.moveToFirst()) {
			result = new ParkingZone();
			fillItemByCursor(cursor, result);
		}
		
		cursor.close();
		db.close();
		
		return result;
	}
	
	public List<ParkingZone> search(String stringSrch) {				
		List<ParkingZone> itemsResult = new ArrayList<ParkingZone>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
		
		// The term is wrapped in % so it matches anywhere in a column. A % or _ inside the term
		// also acts as a wildcard, and a null term becomes the text "null".
		String pattern = "%" + stringSrch + "%";
				
		// The same pattern is bound once for each LIKE. SQLite's LIKE ignores ASCII case, and a
		// NULL column never matches.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME +
				" WHERE " + 
				NUMBER_COLUMN + " LIKE ? OR " +
				NAME_COLUMN + " LIKE ? OR " +
				ADDRESS_COLUMN + " LIKE ? OR " +
		        CITY_COLUMN + " LIKE ? OR " +
				ZIPCODE_COLUMN + " LIKE ?" +				
		        " order by " + NUMBER_COLUMN,
		        new String[] { pattern, pattern, pattern, pattern, pattern });
		
		if(cursor.moveToFirst()){
			do{
				ParkingZone item = new ParkingZone();
				fillItemByCursor(cursor, item);
				itemsResult.add(item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;
	}
	
	public List<ParkingZone> search(String stringSrch, int clientId) {				
		List<ParkingZone> itemsResult = new ArrayList<ParkingZone>();						
		
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
		
		String pattern = "%" + stringSrch + "%";
				
		// clientId is an int, so writing it straight into the SQL cannot change the statement's
		// shape. The parentheses keep the whole OR chain under the client filter; without them AND
		// would bind only to the number test.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME +
				" WHERE " + 
				CLIENT_ID_COLUMN + " = " + Integer.toString(clientId) +
				" AND ( " +
				NUMBER_COLUMN + " LIKE ? OR " +
				NAME_COLUMN + " LIKE ? OR " +
				ADDRESS_COLUMN + " LIKE ? OR " +
		        CITY_COLUMN + " LIKE ? OR " +
				ZIPCODE_COLUMN + " LIKE ?)" +				
		        " order by " + NUMBER_COLUMN,
		        new String[] { pattern, pattern, pattern, pattern, pattern });
		
		if(cursor.moveToFirst()){
			do{
				ParkingZone item = new ParkingZone();
				fillItemByCursor(cursor, item);
				itemsResult.add(item);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return itemsResult;
	}
	
	
	/**
	 * Every field is read by column name, so the column order in the CREATE statement does not
	 * matter. A null item is replaced by a new one, which is returned.
	 */
	private ParkingZone fillItemByCursor(Cursor cursor, ParkingZone item) {
		if(item == null) {
			item = new ParkingZone();
		}
		
		item.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		item.number = cursor.getString(cursor.getColumnIndex(NUMBER_COLUMN));
		item.clientId = cursor.getInt(cursor.getColumnIndex(CLIENT_ID_COLUMN));
		item.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE_COLUMN));
		item.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE_COLUMN));
		item.address = cursor.getString(cursor.getColumnIndex(ADDRESS_COLUMN));
		item.city = cursor.getString(cursor.getColumnIndex(CITY_COLUMN));
		item.state = cursor.getString(cursor.getColumnIndex(STATE_COLUMN));
		item.zipcode = cursor.getString(cursor.getColumnIndex(ZIPCODE_COLUMN));
		item.country = cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN));
		item.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));	
		item.soonExpireTime = cursor.getInt(cursor.getColumnIndex(SOON_EXPIRE_COLUMN));
		
		return item;
	}
	
	@Override
	public void refreshItems(List<?> items) {
		// A null or empty list returns before clearing, so the stored zones stay as they were.
		if(items == null || items.isEmpty()) {			
			return;
		}
		
		// clearTable runs before this method's transaction begins, so the rollback below does not
		// include it.
		super.clearTable(TABLE_NAME);
		
		@SuppressWarnings("unchecked")
		List<ParkingZone> parkingZonesItems = (List<ParkingZone>) items;
		SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			ContentValues cValues = new ContentValues();
						
			for(ParkingZone item : parkingZonesItems)
			{
				// Ids come from the items, so a duplicate id makes insert return -1 and that zone
				// is skipped.
				cValues.put(BaseColumns._ID, item.id);
				cValues.put(NUMBER_COLUMN, item.number);
				cValues.put(CLIENT_ID_COLUMN, item.clientId);
				cValues.put(LATITUDE_COLUMN, item.latitude);
				cValues.put(LONGITUDE_COLUMN, item.longitude);
				cValues.put(ADDRESS_COLUMN, item.address);
				cValues.put(CITY_COLUMN, item.city);
				cValues.put(STATE_COLUMN, item.state);
				cValues.put(ZIPCODE_COLUMN, item.zipcode);
				cValues.put(COUNTRY_COLUMN, item.country);
				cValues.put(NAME_COLUMN, item.name);	
				cValues.put(SOON_EXPIRE_COLUMN, item.soonExpireTime);
								
				db.insert(TABLE_NAME, null, cValues);
				
				// Clearing lets one ContentValues be reused for every row.
				cValues.clear();
			}
		
			// This is reached only when no SQLiteException was thrown; without it, endTransaction
			// rolls every insert back.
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
