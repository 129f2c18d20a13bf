/*
 * Wraps one SQLite file holding the header, canvas, palette, share and colorpicker tables, which
 * the nested helper creates or upgrades. Callers must call open() before any insert, update,
 * delete or query, because the database field stays null until open() assigns it, and they call
 * close() when done. Insert methods return the new row id cast to int, or -1 when SQLite rejects
 * the row. The header and share tables are kept to one row each, because their save methods delete
 * every row before inserting. Query methods return cursors over all columns, and the caller must
 * close each cursor.
 */
package com.bellanex.pixel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NoteDatabase {

    protected final Context context;
    protected NoteOpenHelper helper;
    protected SQLiteDatabase database;

    public NoteDatabase(Context context) {
        this.context = context;
        this.helper = new NoteOpenHelper(context);
    }

    /**
     * getWritableDatabase creates the file through onCreate, or brings it to the current version
     * through onUpgrade, the first time it is called. Returning this lets a caller write new
     * NoteDatabase(ctx).open() in one expression.
     */
    public NoteDatabase open() {
        this.database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the database that open() obtained. PaletteStore reads and
     * closes its cursor before it calls this.
     */
    public void close() {
        helper.close();
    }

    /**
     * Both date columns get createDate, so a new canvas starts with its create and update dates
     * equal. The result is the new _id, or -1 on failure.
     */
    public int insertCanvas(int w, int h, byte[] image, String title, String createDate) {
        ContentValues values = new ContentValues();
        values.put("size_w", w);
        values.put("size_h", h);
        values.put("data", image);
        values.put("title", title);
        values.put("create_date", createDate);
        values.put("update_date", createDate);
        return (int)this.database.insert("canvas", null, values);
    }

    /**
     * Returns the number of rows changed: 1 when a canvas has this _id, 0 when none does.
     */
    public int updateCanvasTitle(int id, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return this.database.update("canvas", values, "_id = " + id, null);
    }

    /**
     * Only data and update_date change, so title and create_date keep their stored values.
     */
    public int updateCanvasData(int id, byte[] image, String updateDate) {
        ContentValues values = new ContentValues();
        values.put("data", image);
        values.put("update_date", updateDate);
        return this.database.update("canvas", values, "_id = " + id, null);
    }

    public void deleteCanvas(int id) {
        this.database.delete("canvas", "_id = " + id, null);
    }

    /**
     * Stores one colour blob. PaletteStore passes four bytes, r, g, b and 0xff, and reads back the
     * first three.
     */
    public int insertColorPicker(byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        return (int)this.database.insert("colorpicker", null, values);
    }

    public void deleteColorPicker(int id) {
        this.database.delete("colorpicker", "_id = " + id, null);
    }

    /**
     * Returns at most one row, because _id is the primary key. A null projection returns every
     * column.
     */
    public Cursor queryCanvas(int id) {
        String[] projection = null;
        String selection = "_id = " + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return this.database.query(
                "canvas",
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
                );
    }

    /**
     * No orderBy is given, so rows come back in no guaranteed order.
     */
    public Cursor queryColorPicker() {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return this.database.query(
                "colorpicker",
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
                );
    }

    public Cursor queryCanvases() {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return this.database.query(
                "canvas",
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
                );
    }

    /**
     * Deleting all rows first keeps the header table to a single row, so queryHeader sees only the
     * latest values.
     */
    public int saveHeader(int startupCount, int startupVersionCode) {
        this.database.delete("header", null, null);
        ContentValues values = new ContentValues();
        values.put("startup_count", startupCount);
        values.put("startup_version_code", startupVersionCode);
        return (int)this.database.insert("header", null, values);
    }

    /**
     * Uses the same delete-then-insert pattern as saveHeader, so the share table holds one row.
     */
    public int saveShare(int size, int count) {
        this.database.delete("share", null, null);
        ContentValues values = new ContentValues();
        values.put("size", size);
        values.put("count", count);
        return (int)this.database.insert("share", null, values);
    }

    public Cursor queryHeader() {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return this.database.query(
                "header",
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
                );
    }

    public Cursor queryShare() {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        return this.database.query(
                "share",
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
                );
    }

    private static class NoteOpenHelper extends SQLiteOpenHelper {

        public NoteOpenHelper(Context context) {
            // The version number is 7. An older file goes through onUpgrade when it is opened. A
            // new file goes through onCreate, which must build the full version-7 schema by
            // itself.
            super(context, "mynote.db", null, 7);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The header and share tables have no _id column, so their rows are only ever replaced
            // wholesale or read in full.
            db.execSQL("CREATE TABLE header (" +
                    "startup_count INTEGER NOT NULL," +
                    "startup_version_code INTEGER" +
                    ");");
            db.execSQL("CREATE TABLE canvas (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "size_w INTEGER NOT NULL," +
                    "size_h INTEGER NOT NULL," +
                    "data BLOB," +
                    "title TEXT," +
                    "create_date TEXT," +
                    "update_date TEXT" +
                    ");");
            db.execSQL("CREATE TABLE palette (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "size INTEGER NOT NULL," +
                    "data BLOB" +
                    ");");
            db.execSQL("CREATE TABLE share (" +
                    "size INTEGER NOT NULL," +
                    "count INTEGER NOT NULL" +
                    ");");
            db.execSQL("CREATE TABLE colorpicker (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "data BLOB" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block runs when an upgrade crosses that version's boundary, in ascending order.
            // From 4 to 7 all three blocks run: add the colorpicker table, then the canvas
            // columns, then the header column. From 6 to 7 only the last block runs.
            if (oldVersion <= 4 && 4 < newVersion) {
                db.execSQL("CREATE TABLE colorpicker (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "data BLOB" +
                        ");");
            }
            if (oldVersion <= 5 && 5 < newVersion) {
                db.execSQL("ALTER TABLE canvas ADD COLUMN title TEXT;");
                db.execSQL("ALTER TABLE canvas ADD COLUMN create_date TEXT;");
                db.execSQL("ALTER TABLE canvas ADD COLUMN update_date TEXT;");
            }
            if (oldVersion <= 6 && 6 < newVersion) {
                db.execSQL("ALTER TABLE header ADD COLUMN startup_version_code INTEGER;");
            }
        }

    }

}
