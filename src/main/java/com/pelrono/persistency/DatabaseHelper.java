/*
 * Keeps one table of destination addresses, each unique, with a last-used time. onCreate seeds the
 * default address when the database is first made. insert replaces any row with the same address,
 * which refreshes its time and id. getLocalDestinations reads rows newest first. The public
 * methods are synchronized, so calls on one helper from several threads run one at a time.
 */
package com.pelrono.persistency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrono.entities.Destination;

import java.util.ArrayList;

/**
 * Local history of tested destination addresses, most recently used first. Every method gets the
 * database itself, so the helper still works after close().
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "destinations.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "destinations";
    private static final String COL_ID = "_id";
    private static final String COL_ADDRESS = "address";
    private static final String COL_LAST_USED = "last_used";
    private static final String DEFAULT_ADDRESS = "www.nce-default.example";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on address is what lets CONFLICT_REPLACE find and remove the
        // earlier row for the same address.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_ADDRESS + " TEXT NOT NULL UNIQUE, " + COL_LAST_USED + " INTEGER)");
        // Uses the db passed in, because SQLiteOpenHelper throws if getWritableDatabase is called
        // again from inside onCreate.
        insert(db, DEFAULT_ADDRESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replacing the row gives it a new _id, so an address used again moves to the top.
     */
    private static void insert(SQLiteDatabase db, String address) {
        ContentValues values = new ContentValues();
        values.put(COL_ADDRESS, address);
        values.put(COL_LAST_USED, System.currentTimeMillis());
        // Example: the default gets _id 1, then a gets 2 and b gets 3. Using a again deletes row 2
        // and inserts _id 4. AUTOINCREMENT never reuses ids, so the order becomes a, b, default.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void insertNewTarget(String address) {
        insert(getWritableDatabase(), address);
    }

    public synchronized void insertDefoultAdress() {
        insert(getWritableDatabase(), DEFAULT_ADDRESS);
    }

    public synchronized ArrayList<Destination> getLocalDestinations() {
        ArrayList<Destination> list = new ArrayList<Destination>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {COL_ID, COL_ADDRESS}, null, null,
                null, null, COL_LAST_USED + " DESC, " + COL_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                Destination destination = new Destination();
                destination.Id = cursor.getInt(0);
                destination.Address = cursor.getString(1);
                destination.isTitle = false;
                list.add(destination);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteTarget(String address) {
        // Matches the address exactly through a bound argument. An address not in the table
        // deletes nothing.
        getWritableDatabase().delete(TABLE, COL_ADDRESS + " = ?", new String[] {address});
    }

    public synchronized void clearAll() {
        // Removes every row, including the seeded default. onCreate does not run again, so only
        // insertDefoultAdress brings the default back.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
