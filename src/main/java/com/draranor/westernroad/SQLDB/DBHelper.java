/*
 * Opens westernroad.db at version 1 and creates both tables the first time it is opened; onUpgrade
 * has no body, so the schema comes only from onCreate. Notifications are inserted, counted and
 * deleted through the helpers here, while the delete-all and update helpers take any table name.
 * Every update goes through update(), where a null id means every row. getAllDataInTable returns
 * an open Cursor, which the caller must close.
 */
package com.draranor.westernroad.SQLDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * The app's local database: the notification inbox (Notifications) and the member's coupons
 * (promoCodes). Times are kept as epoch milliseconds in text, which the screens parse.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "westernroad.db";
    private static final int DATABASE_VERSION = 1;
    public static final String NOTIFICATIONS = "Notifications";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // viewed defaults to 0, so every new notification counts as unread for
        // numberOfRows("viewed = 0").
        db.execSQL("CREATE TABLE Notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, "
                + "time TEXT, timeAgo TEXT NOT NULL DEFAULT '0', promoURL TEXT, questions TEXT, targetActivity TEXT, "
                + "transactionID TEXT, bannerImg TEXT, viewed INTEGER NOT NULL DEFAULT 0)");
        // Each promoCodes column is NOT NULL with a default, so an insert that leaves a column out
        // still succeeds.
        db.execSQL("CREATE TABLE promoCodes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL DEFAULT '', "
                + "body TEXT NOT NULL DEFAULT '', timeAgo TEXT NOT NULL DEFAULT '0', time TEXT NOT NULL DEFAULT '', "
                + "expired TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', url TEXT NOT NULL DEFAULT '', "
                + "image TEXT NOT NULL DEFAULT '', usedOn TEXT NOT NULL DEFAULT '', used INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertNotification(String title, String body, String time, String timeAgo, String promoURL,
                                      String questions, String targetActivity, String transactionID, String bannerImg) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("time", time);
        // A null timeAgo is stored as "0" because the column is NOT NULL; insert returns -1 on
        // failure, which becomes false.
        values.put("timeAgo", timeAgo == null ? "0" : timeAgo);
        values.put("promoURL", promoURL);
        values.put("questions", questions);
        values.put("targetActivity", targetActivity);
        values.put("transactionID", transactionID);
        values.put("bannerImg", bannerImg);
        return getWritableDatabase().insert(NOTIFICATIONS, null, values) != -1;
    }

    /* The number of notifications that match where, e.g. "viewed = 0". */
    public int numberOfRows(String where) {
        // The where text is raw SQL passed as it is, and a null where counts every row.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), NOTIFICATIONS, where);
    }

    public boolean deleteNotification(int id) {
        // Returns false when no row has that id.
        return getWritableDatabase().delete(NOTIFICATIONS, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteAllNotification() {
        // Returns true whether or not any rows were deleted.
        getWritableDatabase().delete(NOTIFICATIONS, null, null);
        return true;
    }

    public void deleteAllTableRecords(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /* Sets column to value in the row with that id, or in every row when id is null. */
    public boolean updateTableValue(String table, String column, String value, Integer id) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(table, values, id) > 0;
    }

    /**
     * The id is a plain int here, so unlike updateTableValue this cannot update every row, and its
     * result is dropped.
     */
    public void updateTableValueInt(String table, String column, int value, int id) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(table, values, id);
    }

    /* Marks a notification as read (1) or unread (0). */
    public boolean updateTableValue(int viewed, int id) {
        ContentValues values = new ContentValues();
        values.put("viewed", viewed);
        return update(NOTIFICATIONS, values, id) > 0;
    }

    private int update(String table, ContentValues values, Integer id) {
        // A null id updates the whole table; otherwise the id is bound as a parameter.
        return id == null ? getWritableDatabase().update(table, values, null, null)
                : getWritableDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns every column; a null orderBy leaves the order to SQLite.
     */
    public Cursor getAllDataInTable(String table, String orderBy) {
        return getReadableDatabase().query(table, null, null, null, null, null, orderBy);
    }
}
