/*
 * Keeps a single baseline row in an SQLite table named by DATABASE_NAME. addRecord swaps the old
 * row for the new one inside one transaction, and getRecord reads the first row back as text that
 * callers split on "--". Each call opens its own database handle and closes it before returning,
 * so no connection stays open between calls.
 */
package com.cydeNex.free.jp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one baseline record that the time-remaining estimates measure from.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "battery";
    private static final String TABLE_RECORD = "record";
    private static final String KEY_TIME = "time";
    private static final String KEY_LEVEL = "level";

    public DatabaseHandler(Context context) {
        // onUpgrade does nothing, so raising this version number would leave the existing table
        // unchanged.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or constraint, so only the delete in addRecord keeps it down to one
        // row.
        db.execSQL("CREATE TABLE " + TABLE_RECORD + " (" + KEY_TIME + " TEXT, " + KEY_LEVEL + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored record, so the given one becomes the new baseline.
     */
    public void addRecord(DBContact contact) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, contact.time);
        values.put(KEY_LEVEL, contact.level);
        // If anything throws before setTransactionSuccessful, endTransaction rolls the delete back
        // and the previous baseline survives.
        db.beginTransaction();
        try {
            db.delete(TABLE_RECORD, null, null);
            db.insert(TABLE_RECORD, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Returns the stored record as "time--level", or "no" when there is none.
     */
    public String getRecord() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_RECORD, new String[]{KEY_TIME, KEY_LEVEL}, null, null, null, null, null);
        String record = "no";
        // Only the first row is read. A stored time "1000" with level 82 returns "1000--82".
        if (cursor.moveToFirst()) {
            record = cursor.getString(0) + "--" + cursor.getInt(1);
        }
        cursor.close();
        db.close();
        return record;
    }
}
