package com.dorratra.mpay2park.enforcement.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The Class Database the common methods for data bases .
 */
public abstract class Database {

    /**
     * The Constant DATABASE_NAME.
     */
    public static final String DATABASE_NAME = "mpay2park_enforcement.db";

    /**
     * The Constant ID_COLUMN.
     */
    public static final String ID_COLUMN = BaseColumns._ID;

    /**
     * The Constant DATABASE_VERSION.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Images are kept in this folder under the app's files directory.
     */
    private static final String IMAGE_FOLDER = "images";

    //DB commands
    /**
     * The Constant DB_EXEC_CLEAR_TABLE.
     */
    private static final String DB_EXEC_CLEAR_TABLE = "delete from %s";

    /**
     * The application Context.
     */
    private Context context;

    /**
     * The SQLiteHelper.
     */
    protected SQLiteHelper sQLiteHelper;


	/**
	 * Instantiates a new Database.
	 *
	 * @param context the application _context
	 */
	public Database(final Context context) {
		sQLiteHelper = new SQLiteHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
		this.context =context;
	}

	/**
	 * Gets the absolute path of images folder.
	 *
	 * @return the images storage absolute path
	 */
	public String getImagesStorage(){
		final String picturePath = context.getFilesDir().getAbsolutePath()+ File.separator+ IMAGE_FOLDER;
		// check folder, if not exist create it
		final File pictureFolder = new File(picturePath);
		// If a plain file named images already exists, mkdir fails and the returned path is not a
		// directory.
		if (!pictureFolder.exists() ||  !pictureFolder.isDirectory()) {
			pictureFolder.mkdir();
		}
		return picturePath;
	}

	/**
	 * Gets the file name by id and mask. Use fir detect picture name in images folder.
	 *
	 * @param TableName the Table name
	 * @param id the id in the table
	 * @return the file name by id and mask
	 */
	public String getFileNameById(String TableName, int id){
		// For table "ViolationTypes" and id 7 this gives "ViolationTypes_7".
		return TableName + "_"+ Integer.toString(id);
	}

	/**
	 * Save bitmap to file.
	 *
	 * @param _image the base64Image
	 * @param _imageName the image name
	 */
	@SuppressLint("NewApi")
	public void saveBitmapBase64ToFile(String _image,String _imageName){
		// Null or empty input writes nothing; decode and write failures are only logged.
		if (_image!=null && _image.length()>0){
			String pathFileSave = "";
			FileOutputStream outpStream = null;
			try{
				// An existing file with the same name is overwritten.
				pathFileSave = getImagesStorage()+ File.separator + _imageName;
				outpStream = new FileOutputStream(new File(pathFileSave));
				byte[] decodedString = Base64.decode(_image, Base64.DEFAULT);
			    outpStream.write(decodedString);
			    outpStream.flush();
			}catch (Exception e) {
				e.printStackTrace();
				Log.e("MPay2ParkEnforcement",getClass().getName() + " Error save to file : " + pathFileSave);
			}finally {
				try {
					if (outpStream != null) outpStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Delete file.
	 *
	 * @param _fileName the file name for delete
	 */
	protected void deleteFile(final String _fileName){
		final File file = new File(_fileName);
		// Missing paths and directories are ignored.
		if (file.exists() && file.isFile()){
			file.delete();
		}
	}

	/**
	 * Refresh items.
	 *
	 * @param items the items for refresh
	 */
	protected abstract void refreshItems(List<?> items);

    /**
	 * Clear table.
	 *
	 * @param _tableName the table name
	 */
	protected void clearTable(final String _tableName) {
		final SQLiteDatabase db = sQLiteHelper.getWritableDatabase();
		db.beginTransaction();
		// The table name is formatted straight into the SQL, so it must be one of the known table
		// names.
		db.execSQL(String.format(DB_EXEC_CLEAR_TABLE, _tableName));
		db.setTransactionSuccessful();
		db.endTransaction();
		// The database is closed after every clear, so callers reopen it through sQLiteHelper.
		db.close();
	}

}
