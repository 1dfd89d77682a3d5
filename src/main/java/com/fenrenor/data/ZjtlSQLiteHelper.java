/*
 * Lazily created singleton over one private SQLite database that stores a music flag, the last
 * server id and a login count. Each table is read as one row: rows are inserted only when a table
 * is empty, and updates have no WHERE clause. init must run before any other method, because it
 * opens the database and creates the tables; until then mSQLiteDatabase stays null. Most methods
 * swallow exceptions and fall back to default values.
 */
package com.fenrenor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ZjtlSQLiteHelper {
	private static ZjtlSQLiteHelper Instance = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private static final String DATABASE_NAME = "zjtl.db";

	/**
	 * Synchronized, so concurrent first calls create only one instance; the instance holds no
	 * database until init runs.
	 */
	public static synchronized ZjtlSQLiteHelper getInstance() {
		if (Instance == null) {
			Instance = new ZjtlSQLiteHelper();
		}
		return Instance;
	}

	private ZjtlSQLiteHelper() {

	}

	public void init(Context mContext) {
		createDataBase(mContext);
		createTable();
	}

	private void createDataBase(Context mContext) {
		mSQLiteDatabase = mContext.openOrCreateDatabase(DATABASE_NAME,
				Context.MODE_PRIVATE, null);
	}

	private void createTable() {
		Log.v("GameSQLiteHelper", "GameSQLiteHelper onCreate");
		try {
			// "if not exists" lets init run on every launch without failing on tables that already
			// exist.
			mSQLiteDatabase
					.execSQL("create table if not exists tb_setup(music integer)");
			mSQLiteDatabase
					.execSQL("create table if not exists tb_last_server(server_id integer)");
			mSQLiteDatabase
			.execSQL("create table IF NOT EXISTS tb_logincount (logincount integer)");	
		} catch (Exception e) {
			
		}
	}

	private void execSql(String sql) {
		try {
			mSQLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first stored id, or 0 when the table is empty or the query throws; an empty
	 * table is also seeded with a 0 row, so updateLastLoginServer then has a row to change.
	 */
	public int getLastLoginServer() {
		int server_id = 0;
		try {
			Cursor result = mSQLiteDatabase
					.rawQuery("select server_id from tb_last_server", null);
			int sqlcount = result.getCount();
			result.moveToFirst();
			if (!result.isAfterLast()) {
				server_id = result.getInt(0);
				result.close();
			} else {
				result.close();
				if (sqlcount <= 0) {
					mSQLiteDatabase
							.execSQL("insert into tb_last_server (server_id) values (0)");
				}
			}
		} catch (Exception e) {
			
		}
		
		return server_id;
	}

	/**
	 * Rewrites every row, and stores nothing if the table is still empty; unlike the other
	 * writers, its exceptions reach the caller.
	 */
	public void updateLastLoginServer(int server_id) {
		mSQLiteDatabase.execSQL("update tb_last_server set server_id="
				+ server_id);
	}

	/**
	 * Returns the stored count, or 0 on an empty table or an error; an empty table is seeded with
	 * 0.
	 */
	public int getLoginCount() {
		int count = 0;
		try {
			Cursor result = mSQLiteDatabase.rawQuery("select logincount from tb_logincount", null);
			int sqlcount = result.getCount();
			result.moveToFirst();
			if (!result.isAfterLast()) {
				count = result.getInt(0);
				result.close();
			} else {
				result.close();
				if (sqlcount > 0) 
					updateLoginCount(count);
				else 
					insertLoginCount(count);
			}
		} catch (Exception e) {
		}
		
		return count;
	}
	
	/**
	 * Counts the rows first: if any exist, all of them are updated; otherwise one is inserted.
	 * This path therefore never adds a second row.
	 */
	public void setLoginCount(int count) {
		try {
			Cursor result = mSQLiteDatabase.rawQuery("select logincount from tb_logincount", null);
			int sqlcount = result.getCount();
			result.close();
			if (sqlcount > 0)
				updateLoginCount(count);
			else
				insertLoginCount(count);
		} catch (Exception e) {
		}
		
	}
	
	private void updateLoginCount(int count) {
		try {
			String sql = "update tb_logincount set logincount=" + count;
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
		}
	}
	
	private void insertLoginCount(int count) {
		try {
			String sql = "insert into tb_logincount(logincount) values(" + count + ")";
			mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
		}
	}
	
	// 读取配置
	public boolean getMusic() {
		// Copies the last row's value into GlobalInfo.music and returns true; if no row was read,
		// it inserts 1, resets music to 1 and returns false, so false means the default was just
		// created.
		int count = 0;
		boolean bResult = true;
		try {
			Cursor result = mSQLiteDatabase.rawQuery(
					"select music from tb_setup", null);
			result.moveToFirst();
			while (!result.isAfterLast()) {
				count++;
				GlobalInfo.music = result.getInt(0);
				result.moveToNext();
			}
			result.close();
		} catch (Exception e) {
		}
		if (count <= 0) {
			try {
				mSQLiteDatabase.execSQL("insert into tb_setup (music) values (1)");
				GlobalInfo.music = 1;
				bResult = false;
			} catch (Exception e) {
			}
		}
		return bResult;
	}

	public boolean setMusic(int music) {
		try {
			// GlobalInfo.music changes only when the update succeeds; the return value is always
			// false.
			mSQLiteDatabase.execSQL("update tb_setup set music=" + music);
			GlobalInfo.music = music;
		} catch (Exception e) {
		}
		return false;
	}
	
}
