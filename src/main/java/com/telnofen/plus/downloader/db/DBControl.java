/*
 * Stores queued downloads in one SQLite table, one row per save name with its URL and a status
 * column that defaults to S. Callers run open() before any query and close() after, and each
 * method works on the handle from the latest open(); DownloadService does this around getList and
 * setDelete. setData refuses an empty URL and a save name that already has a row. getList returns
 * every row in seq order, and setDelete removes the row for one seq.
 */
package com.telnofen.plus.downloader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnofen.plus.Data.GlobalData;
import com.telnofen.plus.downloader.data.DownloaderData;

import java.util.ArrayList;
import java.util.List;

public class DBControl {
    private static final String TAG = GlobalData.gi().getTAG();
    private static final String DATABASE_NAME = "cinefox";
    private static final String TABLE_NAME = "f1_downloader_data";
    /**
     * At version 1, onUpgrade's drop-and-recreate branch can't run until this value is raised
     * above 1.
     */
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase mDB;
    private DBHelper mDBHelper;
    private final Context ctx;

    /**
     * SQLiteOpenHelper calls onCreate the first time the cinefox file is opened and onUpgrade when
     * DATABASE_VERSION rises.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context ctx) {
            super(ctx, DBControl.DATABASE_NAME, null, DBControl.DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }

        public void onCreate(SQLiteDatabase db) {
            try {
                // Dropping first gives a fresh table when onUpgrade calls back in here. Errors
                // from both statements are swallowed.
                db.execSQL("drop table if exists " + DBControl.TABLE_NAME);
            } catch (Exception ignored) {

            }

            try {
                db.execSQL("CREATE TABLE " + DBControl.TABLE_NAME + "(" +
                        "seq INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "down_save_name TEXT NOT NULL," +
                        "down_url TEXT NOT NULL," +
                        "status TEXT DEFAULT S" + ")");
            } catch (Exception ignored) {
            }
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version above 1 discards all queued rows rather than migrating them.
            if (newVersion > 1) {
                db.execSQL("DROP TABLE IF EXISTS " + DBControl.TABLE_NAME);
                onCreate(db);

            }
        }
    }

    public DBControl(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Builds a new helper on each call. getWritableDatabase creates the table on first use and can
     * throw SQLException if the file can't be opened.
     */
    public DBControl open() throws SQLException {
        this.mDBHelper = new DBHelper(this.ctx);
        this.mDB = this.mDBHelper.getWritableDatabase();
        return this;
    }

    public void tableCheck() {

        String sSQL = "SELECT * FROM " + TABLE_NAME + " where seq='1'";
        mDB.execSQL(sSQL);

    }

    /**
     * Closes the handle, asks SQLite to free cache memory, then closes the helper; open() must run
     * again before the next query.
     */
    public void close() {
        this.mDB.close();
        SQLiteDatabase.releaseMemory();
        this.mDBHelper.close();
    }

    /**
     * Returns true only when a row was inserted. It returns false for a null or empty URL or when
     * down_save_name already has a row, so the save name works as a unique key. A null save name
     * is stored as the text "null" through String.valueOf.
     */
    public boolean setData(String down_url, String down_save_name) {
        StringBuffer sSQL;
        if(down_url == null || down_url.length()==0){return false;}
        String save_name = String.valueOf(down_save_name);
        sSQL = new StringBuffer();
        sSQL.append("SELECT * FROM ").append(TABLE_NAME).append(" where down_save_name=?");
        Cursor cur = mDB.rawQuery(sSQL.toString(), new String[]{save_name});
        // Zero matching rows means the name is new. The insert leaves seq to AUTOINCREMENT and
        // status to its default.
        if (cur.getCount() == 0) {
            sSQL = new StringBuffer();
            sSQL.append("INSERT INTO ").append(TABLE_NAME)
                    .append(" (down_save_name,down_url) ")
                    .append("VALUES")
                    .append("(?,?)");
            mDB.execSQL(sSQL.toString(), new Object[]{save_name, down_url});
            cur.close();
            return true;
        } else {
            cur.close();
            mDB.close();
            return false;
        }
    }

    public List<DownloaderData> getList() {
        StringBuffer sSQL;

        // Columns are read by position in table order: seq, down_save_name, down_url, status. An
        // empty table returns an empty list.
        List<DownloaderData> resultList = new ArrayList();
        sSQL = new StringBuffer();
        sSQL.append("SELECT * FROM ").append(TABLE_NAME).append(" order by seq asc");
        Cursor cur = mDB.rawQuery(sSQL.toString(), null);
        if (cur != null) {
            if (cur != null && cur.getCount() != 0) {
                // The count check guarantees a first row, so the do-while can read before it
                // advances.
                cur.moveToFirst();
                do {
                    DownloaderData response = new DownloaderData.Builder()
                            .setSeq(Integer.parseInt(cur.getString(0)))
                            .setDownSavename(cur.getString(1))
                            .setDownUrl(cur.getString(2))
                            .setStatus(cur.getString(3))
                            .build();
                    resultList.add(response);
                } while (cur.moveToNext());
            }
        }

        cur.close();
        return resultList;
    }

    /**
     * The quoted seq is compared as text, which the INTEGER column's affinity turns back into a
     * number, so '5' matches row 5. A null seq becomes 'null' and deletes nothing. Returns true
     * once the statement runs.
     */
    public boolean setDelete(Integer seq) {
        StringBuffer sSQL;
        sSQL = new StringBuffer();
        sSQL.append("DELETE FROM ").append(DBControl.TABLE_NAME).append(" where seq='").append(seq).append("'");
        mDB.execSQL(sSQL.toString());
        return true;
    }

}
