/*
 * Keeps one listening record per user and file in an SQLite table, view_file, through a private
 * SQLiteOpenHelper that creates the table the first time the database is opened. open() stores the
 * writable database in the db field, which every query method uses, so those methods need open()
 * to have run first. close() closes the helper and the database it handed out. SELECT_ViewFile
 * reads the first row that matches a user and a file, and INSERT_ViewFile adds a row from every
 * field of a record. UPDATE_ViewFile_final rewrites the fields that change after a listen, in
 * every row that matches the pair.
 */
package garvidor.companyapp.training.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import garvidor.companyapp.training.Base_Partion.Training.Model.Obj_ViewFile;

/**
 * The app's local SQLite database. Callers bracket each call with {@link #open()} and
 * {@link #close()}.
 */
public class DbAdapter {

    private static final String DATABASE_NAME = "companyapp.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_VIEW_FILE = "view_file";
    /**
     * Shared by select and update; the bound arguments must come in the order user, then file.
     */
    private static final String WHERE_USER_AND_FILE = "id_user = ? AND id_file = ?";

    /**
     * These column names must match the strings used in the cursor reads and in the ContentValues
     * below. The autoincrement id is the only column that no method reads or writes.
     */
    private static final String CREATE_VIEW_FILE = "CREATE TABLE " + TABLE_VIEW_FILE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, id_file TEXT, count_view INTEGER, id_user TEXT, "
            + "source TEXT, time TEXT, type_file TEXT, start_date TEXT, end_date TEXT, "
            + "count_complete TEXT, percent_watch TEXT, arrayWatchTime TEXT, isSend TEXT)";

    private final DatabaseHelper helper;
    /**
     * Null until the first open(); each later open() sets it again.
     */
    private SQLiteDatabase db;

    public DbAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DbAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the database that db points to. The field keeps its value but
        // cannot be used until the next open().
        helper.close();
    }

    /**
     * The record of that user and file; an empty one, every field unset, where there is none.
     */
    public Obj_ViewFile SELECT_ViewFile(String id_user, String id_file) {
        Obj_ViewFile item = new Obj_ViewFile();
        try (Cursor cursor = db.query(TABLE_VIEW_FILE, null, WHERE_USER_AND_FILE,
                new String[]{id_user, id_file}, null, null, null)) {
            // Only the first matching row is read. With no match, every String field stays null
            // and count_view stays 0.
            if (cursor.moveToFirst()) {
                item.setId_file(cursor.getString(cursor.getColumnIndexOrThrow("id_file")));
                item.setCount_view(cursor.getInt(cursor.getColumnIndexOrThrow("count_view")));
                item.setId_user(cursor.getString(cursor.getColumnIndexOrThrow("id_user")));
                item.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
                item.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
                item.setType_file(cursor.getString(cursor.getColumnIndexOrThrow("type_file")));
                item.setStart_date(cursor.getString(cursor.getColumnIndexOrThrow("start_date")));
                item.setEnd_date(cursor.getString(cursor.getColumnIndexOrThrow("end_date")));
                item.setCount_complete(cursor.getString(cursor.getColumnIndexOrThrow("count_complete")));
                item.setPercent_watch(cursor.getString(cursor.getColumnIndexOrThrow("percent_watch")));
                item.setArrayWatchTime(cursor.getString(cursor.getColumnIndexOrThrow("arrayWatchTime")));
                item.setIsSend(cursor.getString(cursor.getColumnIndexOrThrow("isSend")));
            }
        }
        return item;
    }

    public long INSERT_ViewFile(Obj_ViewFile item) {
        ContentValues values = new ContentValues();
        values.put("id_file", item.getId_file());
        values.put("count_view", item.getCount_view());
        values.put("id_user", item.getId_user());
        values.put("source", item.getSource());
        values.put("time", item.getTime());
        values.put("type_file", item.getType_file());
        values.put("start_date", item.getStart_date());
        values.put("end_date", item.getEnd_date());
        values.put("count_complete", item.getCount_complete());
        values.put("percent_watch", item.getPercent_watch());
        values.put("arrayWatchTime", item.getArrayWatchTime());
        values.put("isSend", item.getIsSend());
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert(TABLE_VIEW_FILE, null, values);
    }

    /**
     * Leaves id_file, count_view, id_user, type_file and both dates as they were.
     */
    public int UPDATE_ViewFile_final(String id_user, String id_file, String percent_watch, String arrayWatchTime,
                                     String count_complete, String isSend, int time, String source) {
        ContentValues values = new ContentValues();
        values.put("percent_watch", percent_watch);
        values.put("arrayWatchTime", arrayWatchTime);
        values.put("count_complete", count_complete);
        values.put("isSend", isSend);
        // The column is TEXT, so the int is stored in decimal, for example 3000 as "3000".
        values.put("time", String.valueOf(time));
        values.put("source", source);
        // Returns how many rows matched. 0 means no record exists for that pair, and nothing was
        // written.
        return db.update(TABLE_VIEW_FILE, values, WHERE_USER_AND_FILE, new String[]{id_user, id_file});
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_VIEW_FILE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
