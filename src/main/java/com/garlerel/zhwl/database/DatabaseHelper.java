/*
 * Base SQLite helper that fixes the per-subscriber database name and version at class load and
 * gives subclasses shared date formats and close helpers. It builds no schema; checkDataBase
 * instead copies a packaged asset over the database file when the file is missing, and subclasses
 * open, use and close the database per call.
 */
package com.garlerel.zhwl.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlerel.mobile.exception.ExceptionUtil;
import com.garlerel.mobile.tools.EnvironmentShare;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.tools.VoisApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	static String DATABASE_NAME;
	static int DATABASE_VERSION;// 数据库版本号
	/**
	 * Per-instance formatters, so each DAO object holds its own; FreightHistoryDao stores and
	 * parses CREATE_TIME with MinutesDateFormat.
	 */
	protected final SimpleDateFormat StandardDateFormatFrom = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss", Locale.CHINA);
	protected final SimpleDateFormat SimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	protected final SimpleDateFormat MinutesDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	protected final SimpleDateFormat DayFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	protected final SimpleDateFormat SimpleDayDateFormat = new SimpleDateFormat(
			"MM-dd", Locale.CHINA);
	static {
		// Runs once per class load: the name is the subscriber id, a dash and the resource name,
		// giving each subscriber its own file; a non-integer version string makes this initializer
		// throw.
		Context context = TmsApplication.getAppContext();
		DATABASE_NAME = EnvironmentShare.getSubscriberId() + "-"
				+ context.getString(R.string.dataBaseName);
		DATABASE_VERSION = Integer.valueOf(context
				.getString(R.string.dataBaseVersion));
	}

	public DatabaseHelper() {
		super(VoisApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The context and name arguments are ignored; only factory and version are passed through.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(VoisApplication.getAppContext(), DATABASE_NAME, factory, version);
	}

	/**
	 * Creates no tables, so an empty new file stays empty until checkDataBase copies the asset
	 * over it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 检查数据库是否存在，不存在则从资源文件中导入
	 */
	public boolean checkDataBase() {
		// True only when the asset was copied on this call; an existing file and a failed copy
		// both return false.
		boolean importStatus = false;
		Context context = TmsApplication.getAppContext();
		File db = context.getDatabasePath(DATABASE_NAME);
		if (db != null && db.exists()) {
			Logger.d("数据库已存在。");
		} else {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				Logger.i("开始将数据库从资源文件中导入.");
				is = context.getAssets().open("tms-android.db");
				// Opening the database first creates the file and its directory, so the stream
				// below can open the path; closing it again leaves no journal of the empty file
				// behind, so the asset bytes that overwrite it are what the next open reads.
				getReadableDatabase().close();
				os = new FileOutputStream(db);
				byte[] buffer = new byte[1024];
				int length;
				// Copies 1024-byte chunks until read returns -1, writing only the bytes each read
				// filled.
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				os.flush();
				Logger.e("数据库从资源文件中导入成功！");
				importStatus = true;
			} catch (IOException e) {
				Logger.e("DatabaseHelper.importDatabase()...Exception"
						+ ExceptionUtil.getExceptionStack(e));
				Logger.e("数据库从资源文件中导入失败！");
				importStatus = false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.e("DatabaseHelper.importDatabase()...finally Exception"
								+ ExceptionUtil.getExceptionStack(e));
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						Logger.e("DatabaseHelper.importDatabase()...close Exception"
								+ ExceptionUtil.getExceptionStack(e));
					}
				}
			}
		}
		return importStatus;
	}

	/**
	 * 安全关闭Cursor对象
	 */
	protected void closeCursor(Cursor cursor) {
		// Skips null and already closed cursors and only prints close failures, so it is fit for
		// any finally block.
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安全关闭SQLiteDatabase对象
	 */
	protected void closeDb(SQLiteDatabase database) {
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
