/*
 * Keeps a list of downloads, each a save name, source URL and status, in a SQLite table. Callers
 * create a DBControl, call open to get a writable database through the nested helper, then use
 * getList, setData, setDelete or tableCheck, and finish with close. The helper builds the table on
 * first creation and drops and rebuilds it whenever the version rises, discarding stored rows.
 */
package com.telnofen.plus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnofen.plus.Data.DownloaderData;
import com.telnofen.plus.Data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class DBControl
{
	private static final String TAG = GlobalData.gi().getTAG();
	
	
	private static final String DATABASE_NAME = "cinefox";
	/**
	 * Raising this runs onUpgrade on the next open, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "f1_downloader_data";

	private final Context ctx;

	private DBHelper mDBHelper;
	private SQLiteDatabase mDB;

	private static class DBHelper extends SQLiteOpenHelper
	{

		public DBHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 어플리케이션중 DB가 업데이트 버전이 올라 갔을 경우만 동작된다
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if (newVersion > oldVersion)
			{
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}

		/**
		 * 어플리케이션 설치후 최초 DB를 생성하는 부분 테이블을 새롭게 만들거나 필드를 추가, 삭제할때 이부분을 수정해 주면 된다
		 **/
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Errors from either statement are caught and ignored, so onCreate never throws.
			try
			{
				db.execSQL("drop table if exists " + TABLE_NAME); 
			}
			catch (Exception e)
			{

			}
			
			try
			{
			 
				// Column order here fixes the indexes getList reads: 0 seq, 1 save name, 2 url, 3
				// status; rows inserted by setData take the default status.
				String sql = "CREATE TABLE " + TABLE_NAME 
						+ "(" 
						+ "seq INTEGER PRIMARY KEY AUTOINCREMENT," 
						+ "down_save_name TEXT NOT NULL," 
						+ "down_url TEXT NOT NULL," 
						+ "status TEXT DEFAULT S" 
						+ ")";

				db.execSQL(sql);
				
			}
			catch(Exception e)
			{ 
				
			}

		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{

		}

	}

	public DBControl(Context context)
	{
		this.ctx = context;
	}

	public List<DownloaderData> getList()
	{
		List<DownloaderData> list = new ArrayList<DownloaderData>();

		String sql = "SELECT * FROM "+TABLE_NAME+" order by seq asc";

		// mDB is set only by open, so open must have run first.
		Cursor cursor = mDB.rawQuery(sql, null);
		DownloaderData info = null;
		// An empty table skips the loop and returns an empty list.
		if (cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();

			do
			{
				// seq is read as text and parsed back to int.
				DownloaderData.Builder builder = new DownloaderData.Builder().setSeq(Integer.parseInt(cursor.getString(0)))
						.setDownSavename(cursor.getString(1)).setDownUrl(cursor.getString(2)).setStatus(cursor.getString(3));

				info = builder.build();

				list.add(info);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	public boolean setDelete(Integer seq)
	{
		// Returns true whether or not a row matched the given seq.
		String sql = "DELETE FROM "+TABLE_NAME+" where seq='" + seq+ "'";  
		
		mDB.execSQL(sql);

		return true;
	}

	public boolean setData(String url, String saveName)
	{
		boolean success = false;
		
		if (url == null || url.length() == 0)
		{
			return success;
		}
 
		// A null saveName becomes the text "null" through String.valueOf, both in this lookup and
		// in the insert.
		String sql = "SELECT * FROM "+TABLE_NAME+" where down_save_name=?";

		Cursor cursor = mDB.rawQuery(sql, new String[] { String.valueOf(saveName) });
		
		// A save name already present is refused; this path also closes mDB, so open must be
		// called again before further use.
		if (cursor.getCount() != 0)
		{
			cursor.close();
			mDB.close();
			return false;
		}
		
		// status is omitted and takes the column default.
		sql = "INSERT INTO "+TABLE_NAME+" (down_save_name,down_url) VALUES(?,?)";

		mDB.execSQL(sql, new Object[] { String.valueOf(saveName), url });
		
		cursor.close();

		return true;
	}

	public void close()
	{
		// Valid only after open; closes the database, frees SQLite cache memory, then closes the
		// helper.
		mDB.close();
		SQLiteDatabase.releaseMemory();
		mDBHelper.close();
	}

	public void tableCheck()
	{
		String sql = "SELECT * FROM "+TABLE_NAME+" where seq='1'";

		// A failure running this query, such as a missing table, surfaces as an SQLException; no
		// rows reach the caller.
		mDB.execSQL(sql);
	}

	public DBControl open() throws SQLException
	{
		mDBHelper = new DBHelper(ctx);
		// Creating or upgrading through DBHelper happens here on first open; returning this allows
		// new DBControl(ctx).open().
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

}
