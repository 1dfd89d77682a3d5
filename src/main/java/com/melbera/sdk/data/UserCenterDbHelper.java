/*
 * Keeps a local SQLite table of saved accounts (name, password, last-use time, email flag) behind
 * one shared instance. getInstance must run first to store the Context, then init opens a database
 * file under the app's files directory, or an in-memory database if that fails, and creates
 * tb_user. Every other method uses the static _db that init sets, so none of them works before
 * init. The writes catch their exceptions and only log them, while getUserList returns the rows
 * newest first.
 */
package com.melbera.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UserCenterDbHelper {
	private static UserCenterDbHelper _instance = null;
	/**
	 * Set only by the first getInstance call and used by initData to find the files directory.
	 */
	private static Context _context = null;
	private static final String DATABASE_NAME = "Joy88UserInfo.db";
	/**
	 * Shared by all methods; it is null until init runs and stays closed after closeDb until init
	 * is called again.
	 */
	private static SQLiteDatabase _db = null;

	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static UserCenterDbHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new UserCenterDbHelper();
			_context = context;
		}
		return _instance;
	}

	private UserCenterDbHelper() {

	}

	public void init() {
		initData();
	}

	private void initData() {
		// Cleared so that a failed open below leaves it null and the fallback after the try block
		// takes over.
		_db = null;
		try {
			String dbPath = _context.getFilesDir()
					.getAbsolutePath();
			dbPath += "/joy88/";
			File dbp = new File(dbPath);
			File dbf = new File(dbPath + DATABASE_NAME);
			if (!dbp.exists()) {
				dbp.mkdir();
			}
			boolean isFileCreateSuccess = false;
			if (!dbf.exists()) {
				try {
					isFileCreateSuccess = dbf.createNewFile();
				} catch (IOException ioex) {
				}
			} else {
				isFileCreateSuccess = true;
			}
			Log.v("isFileCreateSuccess", "isFileCreateSuccess:"
					+ isFileCreateSuccess);
			// An IOException from createNewFile leaves this false, so the file is skipped and the
			// in-memory database is used instead.
			if (isFileCreateSuccess) {
				_db = SQLiteDatabase.openOrCreateDatabase(dbf, null);
				Log.d("joy88", "database create success!");
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.d("joy88", "database create error!");
		}
		if (_db == null) // no file for it: the accounts of this run are kept in memory only
			_db = SQLiteDatabase.create(null);
		// "if not exists" lets init run again on an existing file without losing its rows.
		_db.execSQL("create table if not exists tb_user("
				+ " id text primary key," + " psw text, time integer,"
				+ " email integer)");
	}

	public void exeSql(String sql) {
		_db.execSQL(sql);
	}

	/**
	 * id is the primary key, so adding a name that is already stored throws; the exception is
	 * logged and the existing row is kept unchanged.
	 */
	public void addUser(String username, String password, String email_status) {
		long time = System.currentTimeMillis();
		try {
			String sql = "insert into tb_user(id,psw,time,email) values(?,?,?,?)";
			_db.execSQL(sql, new Object[] { username, password, time,
					email_status });
		} catch (Exception e) {
			Log.i("joy88", "adduser: 用户已经存在！");
		}
	}

	/**
	 * Rows come ordered by time descending, so the account added or logged in most recently is
	 * first; the email column is read but never copied. On an empty table, isAfterLast is already
	 * true and an empty list is returned.
	 */
	public ArrayList<UserInfo> getUserList() {
		Log.i("joy88", "getUserList be call by javascript");
		ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
		Cursor c = _db
				.rawQuery(
						"select id,psw,time,email from tb_user order by time desc",
						null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			UserInfo userInfo = new UserInfo();
			userInfo.setId(c.getString(0));
			userInfo.setPassword(c.getString(1));
			// time is stored as epoch milliseconds and is read back here as its text form.
			userInfo.setTime(c.getString(2));
			userInfos.add(userInfo);
			Log.i("joy88", "username:" + userInfo.getId() + "time:"
					+ userInfo.getTime());
			c.moveToNext();
		}
		c.close();
		return userInfos;
	}

	/**
	 * An unknown name matches no row, so nothing changes and no error is logged.
	 */
	public void updateLoginTime(String username) {
		long time = System.currentTimeMillis();
		try {
			String sql = "update tb_user set time=? where id=?";
			_db.execSQL(sql, new Object[] { time, username });
		} catch (Exception e) {
			Log.i("joy88", "updateLoginTime: 更新用户登录时间出错！");
		}
	}

	public void updateUser(String username, String password) {
		long time = System.currentTimeMillis();
		try {
			String sql = "update tb_user set id=?,psw=?,time=? where id=?";
			_db.execSQL(sql, new Object[] { username, password, time,
					username });
		} catch (Exception e) {
			Log.i("joy88", "updateLoginTime: 更新用户登录信息出错！");
		}
	}

	public void deleUser(String username) {
		try {
			String sql = "delete from tb_user where id=?";
			_db.execSQL(sql, new Object[] { username });
		} catch (Exception e) {
			Log.i("joy88", "dele: 删除用户出错！");
		}
	}

	/**
	 * Any later call on this helper uses the closed _db until init opens it again.
	 */
	public void closeDb() {
		_db.close();
	}
}
