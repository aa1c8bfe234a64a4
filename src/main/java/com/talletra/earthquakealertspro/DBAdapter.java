/*
 * Stores quakes in a local SQLite table, latestquake, with every data column as text. The
 * constructor only creates the helper; open() must run before any insert, update, delete, query or
 * transaction call, since those use the db field it sets, and close() releases it. Quakes are
 * inserted with a separate quake_id and are removed or looked up by that id, but changed by place.
 * Batches can be wrapped in the begin, successful and end transaction calls, and clearTable wipes
 * the table.
 */
package com.talletra.earthquakealertspro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {        
    public static final String KEY_ROWID = "_id";
    public static final String KEY_MAG = "mag";
    public static final String KEY_PLACE = "place";
    public static final String KEY_TIME = "time";
    public static final String KEY_DEPTH = "depth";
    public static final String KEY_QUAKEID = "quake_id";

    private static final String TAG = "DBAdapter";
    
    
    /**
     * Every data column is not null, so an insert with any null value is rejected; _id is assigned
     * by SQLite.
     */
    private static final String DATABASE_CREATE =
            "create table latestquake (_id integer primary key autoincrement, "                        
            + "mag text not null, place text not null, time text not null, "
            + "depth text not null, quake_id text not null);";
            
    private static final String DATABASE_NAME = "QUAKES";
    private static final String DATABASE_TABLE_QUAKES = "latestquake";   
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 3;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
            
    private final Context context; 
    
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
				e.printStackTrace();
			}
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");            				
                   				
            // There is no migration: the table is dropped and rebuilt empty, so every stored quake
            // is lost on an upgrade.
            db.execSQL("DROP TABLE IF EXISTS latestquake");
            onCreate(db);
        }
    }    
    
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        // Creates or upgrades the database file on first use through the helper's onCreate or
        // onUpgrade; returning this lets a caller chain open() onto the constructor.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the database behind db; open() must be called again before further use.
        DBHelper.close();
    }
    
    //---insert a quake into the database---
    public long insertQuake(String mag,String place, String time, String depth, String quake_id)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAG, mag);
        initialValues.put(KEY_PLACE, place);
        initialValues.put(KEY_TIME, time);
        initialValues.put(KEY_DEPTH, depth);
        initialValues.put(KEY_QUAKEID, quake_id);
        // Returns the new row id, or -1 when the insert fails, such as on a null value.
        return db.insert(DATABASE_TABLE_QUAKES, null, initialValues);
    }
    
    //---updates a quake, matched by place---
    public boolean updateQuake(long rowId, String mag, String place,
        String depth, String time, String feed_id ) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_MAG, mag);
        args.put(KEY_PLACE, place);
        args.put(KEY_TIME, time);
        args.put(KEY_DEPTH, depth);
        // sqlEscapeString quotes the value and doubles inner quotes, e.g. a'b becomes 'a''b'. A
        // null place yields place=NULL, which matches no row in SQL, so the result is false; true
        // means at least one row changed.
        return db.update(DATABASE_TABLE_QUAKES, args, KEY_PLACE + "="
            + (place == null ? "NULL" : DatabaseUtils.sqlEscapeString(place)), null) > 0;
    }
    
    //---deletes a particular quake---
    public boolean deleteQuake(String quake_id) 
    {
        // Every row with this quake_id is removed; quoting and null handling work as in
        // updateQuake.
        return db.delete(DATABASE_TABLE_QUAKES, KEY_QUAKEID + "="
            + (quake_id == null ? "NULL" : DatabaseUtils.sqlEscapeString(quake_id)), null) > 0;
    }

    //---retrieves all the quakes---
    public Cursor getAllQuakes() 
    {
        // There is no selection or order, so all rows return in the order SQLite produces; the
        // caller closes the cursor.
        return db.query(DATABASE_TABLE_QUAKES, new String[] {
        		KEY_ROWID, 
        		KEY_MAG,
            KEY_PLACE,
            KEY_TIME,
            KEY_DEPTH,
            KEY_QUAKEID}, 
        		null, 
        		null, 
            null, 
            null, 
            null);
    }

    //---retrieves a particular quake---
    public Cursor getQuake(String quake_id) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLE_QUAKES, new String[] {
                		KEY_ROWID,
                		KEY_MAG, 
                		KEY_PLACE,
                		KEY_TIME,
                		KEY_DEPTH,
                		KEY_QUAKEID }, 
                		KEY_QUAKEID + "="
                		+ (quake_id == null ? "NULL" : DatabaseUtils.sqlEscapeString(quake_id)), 
                        null,
                        null, 
                        null, 
                        null, 
                        null);
        // Moved to the first row so a caller can read a match at once; with no match moveToFirst
        // fails and the cursor is empty.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Calls go begin, then setTransactionSuccessful after the writes, then endTransaction; ending
     * without the successful mark rolls the writes back.
     */
    public void beginTransaction() {
		db.beginTransaction();
		
     }
     
    public void setTransactionSuccessful() {
    	db.setTransactionSuccessful();
	}
    
    public void endTransaction() {
		db.endTransaction();		
	}   

     /**
      * Removes every row but keeps the table.
      */
     public boolean clearTable(){
  	   return db.delete(DATABASE_TABLE_QUAKES, null, null) > 0;
     }
     
}
