/*
 * Stores license-plate scans per parking zone in the SQLite table LprScanned, ideally one row per
 * zone, state and plate. insert first looks for a matching row through get and reuses its _id, so
 * the replace overwrites that row instead of adding another. deleteByPeriod prunes rows by
 * timestamp, and both get overloads rebuild LprScanned objects row by row through fillByCursor.
 * Each method opens its own handle from sQLiteHelper and closes it before returning. Writes run in
 * a transaction that commits only if setTransactionSuccessful was reached.
 */
package com.dorratra.mpay2park.enforcement.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LprScannedTable extends Database {
	public static final String TABLE_NAME = "LprScanned"; //$NON-NLS-1$

	public static final String PARK_ZONE_ID_COLUMN = "parking_zone_id"; //$NON-NLS-1$
	public static final String LSTATE_COLUMN = "ls"; //$NON-NLS-1$
	public static final String LNUMBER_COLUMN = "ln"; //$NON-NLS-1$
	public static final String TIMESTAMP_COLUMN = "timestamp"; //$NON-NLS-1$
	public static final String TOKEN_COLUMN = "token"; //$NON-NLS-1$

	public LprScannedTable(Context context) {
		super(context);
	}

	/**
	 * Insert to DB, replacing an existing row for the same zone, state and plate
	 * 
	 * @param item
	 * @return row id or -1
	 */
	public long insert(LprScanned item) {
		long id = -1;
		if (item != null) {
			// Rows come back ordered by _id, so when duplicates exist the oldest one is reused and
			// the others stay in the table.
			List<LprScanned> items = get(item.parkingZoneId, item.ls, item.ln);
			checkMoreOne(items);
			if (items != null && items.size() > 0) {
				LprScanned itemTemp = items.get(0);
				id = itemTemp.id;
				// Carrying the found _id into the item makes fillByItem write it, so replace
				// overwrites that row; with no match the item's own id decides.
				item.id = id;
			}
			SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues content = fillByItem(item);
				// replace gives the row id or -1; an exception leaves id at the value found by the
				// lookup, or -1 if there was none.
				id = db.replace(TABLE_NAME, null, content);
				db.setTransactionSuccessful();
				content.clear();
			} catch (SQLiteException e) {
				e.printStackTrace();
				Log.e("MPay2ParkEnforcement", e.toString()); //$NON-NLS-1$
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return id;
	}

	/**
	 * Fill from LprScannedItem to ContentValues
	 * 
	 * @param item
	 * @return null if item is null
	 */
	private ContentValues fillByItem(LprScanned item) {
		ContentValues content = null;
		if (item != null) {
			content = new ContentValues();
			// A negative id leaves _id out, so SQLite assigns a new row id.
			if (item.id >= 0) {
				content.put("_id", item.id); //$NON-NLS-1$
			}
			content.put(PARK_ZONE_ID_COLUMN, item.parkingZoneId);
			content.put(LSTATE_COLUMN, item.ls);
			content.put(LNUMBER_COLUMN, item.ln);
			content.put(TIMESTAMP_COLUMN, item.timestamp);
			content.put(TOKEN_COLUMN, item.token);
		}
		return content;
	}

	/**
	 * Fill from Cursor to LprScannedItem
	 * 
	 * @param cursor
	 * @param item
	 * @return null if cursor is null or empty
	 */
	private LprScanned fillByCursor(Cursor cursor, LprScanned item) {
		LprScanned result = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// The passed item is filled in place when given, otherwise a new one is made; only
				// the cursor's current row is read, so the caller must position it first.
				result = item;
				if (result == null) {
					result = new LprScanned();
				}
				result.id = cursor.getLong(cursor.getColumnIndex("_id")); //$NON-NLS-1$
				result.parkingZoneId = cursor.getLong(cursor.getColumnIndex(PARK_ZONE_ID_COLUMN));
				result.ls = cursor.getString(cursor.getColumnIndex(LSTATE_COLUMN));
				result.ln = cursor.getString(cursor.getColumnIndex(LNUMBER_COLUMN));
				result.timestamp = cursor.getLong(cursor.getColumnIndex(TIMESTAMP_COLUMN));
				result.token = cursor.getString(cursor.getColumnIndex(TOKEN_COLUMN));
			}
		}
		return result;
	}

	/**
	 * Print Warning message if there is more than one item
	 * 
	 * @param items
	 */
	private void checkMoreOne(List<LprScanned> items) {
		if (items != null) {
			if (items.size() > 1) {
				// Only logs; insert still uses the first item.
				Log.w("MPay2ParkEnforcement", new StringBuilder(getClass().getName()).append("->checkMoreOne() items.size() > 1 ").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	protected void refreshItems(List<?> items) {}

	/**
	 * Removes item from LprScanned table
	 * 
	 * @param id of item from LprScanned table
	 * @return true if no error occurred
	 */
	public boolean delete(long id) {
		boolean result = false;
		SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Returns true even when no row has that id, since the affected-row count is ignored.
			db.delete(TABLE_NAME, "_id = ?", new String[] {Long.toString(id)}); //$NON-NLS-1$
			db.setTransactionSuccessful();
			result = true;
		}
		catch(SQLiteException e) {
			e.printStackTrace();
			Log.e("MPay2ParkEnforcement",e.toString()); //$NON-NLS-1$
			result = false;
		}
		finally {
			db.endTransaction();
			db.close();
		}
		return result;	
	}

	public boolean deleteByPeriod(long periodTime) {
		boolean result = false;
		SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Removes rows whose timestamp is strictly below periodTime; addScanLpr writes
			// System.currentTimeMillis values, so periodTime must be in the same milliseconds.
			db.delete(TABLE_NAME, TIMESTAMP_COLUMN +" < ?", new String[] {Long.toString(periodTime)}); //$NON-NLS-1$
			db.setTransactionSuccessful();
			result = true;
		}
		catch(SQLiteException e) {
			e.printStackTrace();
			Log.e("MPay2ParkEnforcement",e.toString()); //$NON-NLS-1$
			result = false;
		}
		finally {
			db.endTransaction();
			db.close();
		}
		return result;	
	}

	public List<LprScanned> get(long parkingZoneId, String ls, String ln) {
		List<LprScanned> items = null;
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
		String selection = new StringBuilder().append(PARK_ZONE_ID_COLUMN).append(" = ?")
				.append(" AND ").append(LSTATE_COLUMN).append(" = ?")
				.append(" AND ").append(LNUMBER_COLUMN).append(" = ?")
				.toString();
		// An empty column array selects every column, which fillByCursor needs; the result is
		// null, not an empty list, when nothing matches.
		Cursor cursor = db.query(TABLE_NAME, new String[] {}, selection, new String[] {Long.toString(parkingZoneId), ls, ln}, null, null, "_id"); //$NON-NLS-1$
		if (cursor.moveToFirst()) {
			items = new ArrayList<LprScanned>();
			do {
				LprScanned item = fillByCursor(cursor, null);
				items.add(item);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return items;
	}


	public List<LprScanned> get(int parkingZoneId) {
		List<LprScanned> items = null;
		SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
		String selection = new StringBuilder().append(PARK_ZONE_ID_COLUMN).append(" = ?")
				.toString();
		// Same null-on-empty result as the three-key lookup; Long.toString of the int id still
		// matches rows stored as long, so zone 7 finds rows saved as 7.
		Cursor cursor = db.query(TABLE_NAME, new String[] {}, selection, new String[] {Long.toString(parkingZoneId)}, null, null, "_id"); //$NON-NLS-1$
		if (cursor.moveToFirst()) {
			items = new ArrayList<LprScanned>();
			do {
				LprScanned item = fillByCursor(cursor, null);
				items.add(item);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return items;
	}	
}
