/*
 * Wraps one SQLite database holding a single table of photo file names, each with a datetime.
 * DbHelper creates the table and seeds it with placeholder rows. The outer methods open the
 * database lazily through the helper and insert rows, list all rows newest first, look up one file
 * name by id, or delete every row. All of them share one helper, so close() ends database access
 * for every method.
 */
package com.brarevex.android.christmascounter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class StatusData {
  private static final String DATABASE = "brarevex_christmascounter.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which drops
   * all stored rows.
   */
  static final int VERSION = 1;
  
  public static final String FLOWERS_TABLE_NAME = "flowers";
  public static final String _ID = "_id";
  public static final String F_FILENAME = "f_filename";
  public static final String F_DATETIME = "f_datetime";

  
  public static Boolean DEBUG= false;
  private static final String TAG = StatusData.class.getSimpleName();
  
  private static final String GET_ALL_ORDER_BY = F_DATETIME + " DESC";
  private static final String[] DB_TEXT_COLUMNS = { F_FILENAME };
  
  final DbHelper dbHelper;
  
  class DbHelper extends SQLiteOpenHelper {
	  Context context;

		public DbHelper(Context context) {
			super(context, DATABASE, null, VERSION);
			this.context = context;
			if (DEBUG) Log.i(TAG, "DbHelper init");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			if (DEBUG) Log.i(TAG, "Creating database: " + DATABASE);
			ArrayList<String> sqlDump = new ArrayList<String>();

			sqlDump.add("CREATE TABLE IF NOT EXISTS " + FLOWERS_TABLE_NAME + " (" + _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + F_FILENAME
					+ " TEXT NOT NULL," + F_DATETIME + " DATETIME NOT NULL);");
			
			// Seeds 56 rows, photo_1 through photo_56, since the loop stops before 57. Each gets
			// the all-zero datetime that getStatusTextById treats as not yet set. With
			// AUTOINCREMENT on a fresh table they receive ids 1 to 56.
			for (int i = 1; i < 57; i++) {
				sqlDump.add("INSERT INTO " + FLOWERS_TABLE_NAME	+ " (" + F_FILENAME + ", " + F_DATETIME + ") " +	
						    "VALUES ('photo_" + i + "','0000-00-00 00:00:00');");
			}
		
			for (int i = 0; i < sqlDump.size(); i++) {
				db.execSQL(sqlDump.get(i));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (DEBUG) Log.i(TAG, "DbHelper onUpgrade");
			// Recreate the database from scratch.
			db.execSQL("drop table " + FLOWERS_TABLE_NAME);
			onCreate(db);
		}
	}
  
  
  public StatusData(Context context) {        
    dbHelper = new DbHelper(context);
    if (DEBUG) Log.i(TAG, "Initialized data");
    
    
  }
  
  public void close() {
      dbHelper.close();
    }


  /**
   * A row whose _id already exists is skipped instead of overwriting the stored one, and no error
   * is raised.
   */
  public void insertOrIgnore(ContentValues values) {
    Log.d(TAG, "insertOrIgnore on " + values);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.insertWithOnConflict(FLOWERS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
  }

  /**
   * The caller owns the returned cursor and must close it. The database is left open for it, by
   * every method here, until close().
   */
  public Cursor getStatusUpdates() {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    return db.query(FLOWERS_TABLE_NAME, null, null, null, null, null,
                    GET_ALL_ORDER_BY);
  }

  public String getStatusTextById(long id) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // The row with this id, or null when there is none or its datetime is still the
    // placeholder. The shared database stays open, as a cursor from getStatusUpdates may use it.
    Cursor cursor = db.query(FLOWERS_TABLE_NAME, StatusData.DB_TEXT_COLUMNS,
  		  _ID + " = ? AND " + F_DATETIME + "!= '0000-00-00 00:00:00'", new String[] { String.valueOf(id) },
                             null, null, null, "1");
    try {
      return cursor.moveToNext() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }
  /**
   * Removes every row, placeholders included, and nothing here reseeds them. Afterwards
   * getStatusTextById returns null for any id until rows are inserted again.
   */
  public void delete(){
	  SQLiteDatabase db = dbHelper.getWritableDatabase();
	  db.delete(FLOWERS_TABLE_NAME, null, null);
  }

}
