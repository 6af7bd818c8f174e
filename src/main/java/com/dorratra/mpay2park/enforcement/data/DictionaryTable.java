package com.dorratra.mpay2park.enforcement.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The data base table for keep Dictionary items.
 */
public class DictionaryTable extends Database {

    //Tables
    /**
     * The Constant REGISTRATION_TABLE_NAME.
     */
    public static final String REGISTRATION_TABLE_NAME = "RegistrationTypes";

    /**
     * The Constant VEHICLE_TABLE_NAME.
     */
    public static final String VEHICLE_TABLE_NAME = "VehicleBodyTypes";

    /**
     * The Constant VIOLATION_TABLE_NAME.
     */
    public static final String VIOLATION_TABLE_NAME = "ViolationTypes";

    //Columns
    /**
     * The Constant DESCRIPTION_COLUMN.
     */
    public static final String DESCRIPTION_COLUMN = "description";

    /* (non-Javadoc)
     * @see com.dorratra.mpay2park.enforcement.data.Database#refreshItems(java.util.List)
     */
    @Override
    protected void refreshItems(final List<?> items) {
    }


    /**
     * Instantiates a new Dictionary table.
     *
     * @param context the application _context
     */
    public DictionaryTable(final Context context) {
        super(context);
    }

    /**
     * Gets all items of the table.
     *
     * @param tableName the table name
     * @return the list of items
     */
    public List<DictionaryType> getAllItems(final String tableName) {
        final List<DictionaryType> itemsResult = new ArrayList<DictionaryType>();
        final SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
        // An empty column array selects all columns; rows come back ordered by _id.
        final Cursor cursor = db.query(tableName, new String[]{}, null, null, null, null, ID_COLUMN);
        // An empty table gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                final DictionaryType item = new DictionaryType();
                // getColumnIndex returns -1 for a missing column, so both _id and description must
                // exist in the table.
                item.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
                item.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN));
                itemsResult.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return itemsResult;
    }

    /**
     * Gets all Items cursor from the table name.
     *
     * @param tableName the table name
     * @return the all items cursor
     */
    public Cursor getAllItemsCursor(final String tableName) {
        final SQLiteDatabase db = sQLiteHelper.getReadableDatabase();
        // The caller owns the returned cursor and must close it; the database is left open here.
        final Cursor cursor = db.query(tableName, new String[]{}, null, null, null, null, ID_COLUMN);
        return cursor;
    }

    /**
     * Refresh items.
     *
     * @param items the items
     * @param tableName the table name
     */
    public void refreshItems(final List<DictionaryType> items, final String tableName) {
        // Clearing commits in its own transaction, so if the inserts are rolled back the table
        // stays empty; null or empty items just empty it.
        super.clearTable(tableName);
        if (items != null && !items.isEmpty()) {
            final SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                // One ContentValues is reused and cleared after each row so no value carries into
                // the next.
                final ContentValues cValues = new ContentValues();
                for (final DictionaryType item : items) {
                    cValues.put(ID_COLUMN,item.id);
                    cValues.put(DESCRIPTION_COLUMN,item.description);
                    db.insert(tableName, null, cValues);
                    cValues.clear();
                }
                // This is reached only after every row is inserted; an SQLiteException skips it,
                // so endTransaction rolls back all inserts.
                db.setTransactionSuccessful();
            } catch (final SQLiteException e) {
                e.printStackTrace();
                Log.e("MPay2ParkEnforcement",e.toString());
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Clear dictionary.
     */
    public void clearDictionary() {
        // Each table is cleared in a separate transaction, so a failure partway leaves some tables
        // still filled.
        super.clearTable(VEHICLE_TABLE_NAME);
        super.clearTable(VIOLATION_TABLE_NAME);
        super.clearTable(REGISTRATION_TABLE_NAME);
    }

}
