/*
 * Stores expense records in an SQLite "Account" table and answers the app's questions about them:
 * single rows, lists in a date range, per-type totals and range summaries. Each database method
 * opens the helper's database, runs one statement, copies the cursor into plain values and closes
 * the cursor and database in a finally block, so no connection outlives a call. Range filters
 * compare ACCOUNT_DATE as text, so their order matches date order only while dates are stored in
 * the "yyyy/MM/dd HH:mm" form the readers parse. Successful inserts and deletes call every
 * registered listener on the calling thread.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.TmsApplication;
import com.garlerel.zhwl.R;
import com.garlerel.zhwl.interfaces.IAccountDataChangeListener;
import com.garlerel.zhwl.model.AccountData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountDataDao extends DatabaseHelper {

	/**
	 * Static, so listeners registered through any instance are shared by all instances.
	 */
	private static List<IAccountDataChangeListener> dataChangeListenerList = new ArrayList<>();

	private static final String TableAccount = "Account";
	private static final String ID = "ID";
	private static final String Expense = "EXPENSE";
	private static final String Type = "TYPE";
	private static final String AccountDate = "ACCOUNT_DATE";
	private static final String CreateTime = "CREATE_TIME";
	private static final String Remark = "REMARK";
	/**
	 * Column alias given to sum(EXPENSE) in the aggregate SQL; the cursors read the total back
	 * under this name.
	 */
	private final String ExpenseSum = "expenseSum";
	/**
	 * EXPENSE holds whole amounts and is read back with getInt, while ACCOUNT_DATE falls back to
	 * SQLite's local current time when no value is supplied.
	 */
	public static final String CreateTable = "Create table if not exists Account"
			+ "(ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "EXPENSE int(6) NOT NULL, "
			+ "TYPE varchar(20) NOT NULL, "
			+ "ACCOUNT_DATE datetime NOT NULL DEFAULT (datetime('now', 'localtime')), " + "CREATE_TIME"
			+ " datetime NOT NULL, " + "REMARK varchar(200))";
	public static final String DropTable = "drop table Account";

	/**
	 * Each instance targets the same database name and version, as CityDataDao does, so all of
	 * these DAOs share one database file.
	 */
	public AccountDataDao() {
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public boolean insertAccount(AccountData account) {
		boolean result = false;
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(Expense, account.getExpense());
		values.put(Type, account.getType());
		values.put(AccountDate, account.getAccountDate());
		values.put(Remark, account.getRemark());
		// CREATE_TIME is stamped from the device clock at minute precision, so records saved
		// within the same minute share a stamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String createTime = sdf.format(new Date());
		values.put(CreateTime, createTime);

		try {
			// insert returns the new row ID or -1, so -1 is the only failure signal; listeners are
			// notified before closeDb runs in the finally block.
			db = this.getReadableDatabase();
			long insertResult = db.insert(TableAccount, null, values);
			if (insertResult != -1) {
				result = true;
				notifyDataChange();
				Logger.d("成功保存一条账目数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		if (!result) {
			Logger.d("保存账目数据时失败");
		}
		return result;
	}

	public boolean deleteById(int id) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// delete returns the number of removed rows; 0 means no row had this id, which returns
			// false without notifying listeners.
			if (db.delete(TableAccount, ID + "=" + id, null) != 0) {
				result = true;
				notifyDataChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	public boolean updateAccount(AccountData account) {
		boolean result = false;
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(Expense, account.getExpense());
		values.put(Type, account.getType());
		values.put(AccountDate, account.getAccountDate());
		values.put(Remark, account.getRemark());
		// CREATE_TIME is set to the current minute on every update as well as on insert.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String createTime = sdf.format(new Date());
		values.put(CreateTime, createTime);

		try {
			db = this.getReadableDatabase();
			if (db.update(TableAccount, values, ID + "=" + account.getId(), null) != 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	public AccountData selectById(int id) {
		AccountData account = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// ID is the primary key, so at most one row matches and the loop body runs once before
			// breaking.
			cursor = db.query(TableAccount, null, ID + "=" + id, null, null, null, null);
			while (cursor.moveToNext()) {
				account = new AccountData();
				account.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
				account.setExpense(cursor.getInt(cursor.getColumnIndexOrThrow(Expense)));
				account.setType(cursor.getString(cursor.getColumnIndexOrThrow(Type)));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				// The stored date is parsed with the slash pattern and reformatted through the
				// helper's MinutesDateFormat; only ParseException is caught below, so other errors
				// reach the caller after the finally block closes resources.
				String accountDate = MinutesDateFormat.format(sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow(AccountDate))));
				account.setAccountDate(accountDate);
				account.setRemark(cursor.getString(cursor.getColumnIndexOrThrow(Remark)));
				account.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(CreateTime)));
				break;
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return account;
	}

	/**
	 * DateUtil turns the month offset into first and last day strings in the stored pattern; the
	 * result is the summary array from queryAccountInfoByWhere, or null when the month has no
	 * records.
	 */
	public Object[] queryInfoByTargetMonth(int months) {
		String firstDay = DateUtil.getTargetMothFirstDay(months, "yyyy/MM/dd HH:mm");
		String lastDay = DateUtil.getTargetMothLastDay(months, "yyyy/MM/dd HH:mm");
		String whereSql = getTargetMonthWhereSql(firstDay, lastDay);
		return queryAccountInfoByWhere(whereSql);
	}

	public Object[] queryInfoByAll() {
		// An empty where string makes the aggregate cover every row.
		return queryAccountInfoByWhere("");
	}

	public Map<String, Object[]> queryTypesExpenseSum() {
		return queryDetailListByWhere("");
	}

	/**
	 * Each label in the accountTypeDescription resource is pre-seeded with {label, 0.0f}, then
	 * each grouped row overwrites its entry with {type, sum}. With labels A and B and rows only
	 * for A totalling 30, the map is {A: [A, 30.0], B: [B, 0.0]}; a stored type missing from the
	 * resource adds an extra key.
	 */
	private Map<String, Object[]> queryDetailListByWhere(String whereSql) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// whereSql is appended straight after the table name, so it must be empty or begin with "
		// where", as getTargetMonthWhereSql produces.
		String sql = "select " + Type + " TYPE, sum(" + Expense + " ) " + ExpenseSum + " from " + TableAccount + whereSql
				+ " group by type ";
		Map<String, Object[]> mapList = new HashMap<>();
		String[] types = TmsApplication.getAppContext().getResources().getStringArray(R.array.accountTypeDescription);
		for (int i = 0; i < types.length; i++) {
			mapList.put(types[i], new Object[] { types[i], 0.0f });
		}
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				float expense = cursor.getFloat(cursor.getColumnIndexOrThrow(ExpenseSum));
				String type = cursor.getString(cursor.getColumnIndexOrThrow(AccountDataDao.Type));
				mapList.put(type, new Object[] { type, expense });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return mapList;
	}

	public String queryTypesDetailsByAll() {
		return queryTypesDetailsByWhere("");
	}

	public String queryTypesDetailsBetweenDate(String startDate, String endDate) {
		return queryTypesDetailsByWhere(getTargetMonthWhereSql(startDate, endDate));
	}

	/**
	 * Each grouped row appends "," + type + sum + "元" and the leading comma is stripped
	 * afterwards; totals of 12 for A and 5 for B give "A12.0元,B5.0元", because the sum is read as a
	 * float, and no rows give "".
	 */
	private String queryTypesDetailsByWhere(String whereSql) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String sql = "select " + Type + " TYPE, sum(" + Expense + " ) " + ExpenseSum + " from " + TableAccount + whereSql
				+ " group by type ";
		String result = "";
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				float expense = cursor.getFloat(cursor.getColumnIndexOrThrow(ExpenseSum));
				String type = cursor.getString(cursor.getColumnIndexOrThrow(AccountDataDao.Type));
				result += ("," + type + expense + "元");
			}
			if (result.startsWith(",")) {
				result = result.substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return result;
	}

	/**
	 * On success info holds [0] earliest and [1] latest date formatted by SimpleDayDateFormat, [2]
	 * the row count as a String and [3] the total as an int.
	 */
	private Object[] queryAccountInfoByWhere(String whereSql) {
		Object[] info = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String sql = "select min(" + AccountDate + ") mindate, max(" + AccountDate + ") maxdate, count(" + ID
					+ ") count, sum(" + Expense + ") " + ExpenseSum + " from " + TableAccount + whereSql;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				// An aggregate query always returns one row. When count is 0, min, max and sum are
				// null, so info stays null in that case.
				if (count != 0) {
					info = new Object[4];
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					String minDate = cursor.getString(cursor.getColumnIndexOrThrow("mindate"));
					info[0] = SimpleDayDateFormat.format(sdf.parse(minDate));
					String maxDate = cursor.getString(cursor.getColumnIndexOrThrow("maxdate"));
					info[1] = SimpleDayDateFormat.format(sdf.parse(maxDate));
					info[2] = String.valueOf(count);
					info[3] = cursor.getInt(cursor.getColumnIndexOrThrow(ExpenseSum));
					break;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return info;
	}

	public List<AccountData> queryInBetweenDay(String minDay, String maxDay) {
		// The clause has no leading "where" because SQLiteDatabase.query adds it. Bounds are
		// inclusive text comparisons, so a maxDay holding only a day sorts before every time on
		// that day and excludes those records.
		String whereSql = AccountDate + " >= '" + minDay + "' and " + AccountDate + " <= '" + maxDay + "'";
		return queryAccountListByWhere(whereSql, "");
	}

	public List<AccountData> queryAccountListTargetMonth(String firstDay, String lastDay) {
		String whereSql = AccountDate + " >= '" + firstDay + "' and " + AccountDate + " <= '" + lastDay + "'";
		return queryAccountListByWhere(whereSql, "");
	}

	public List<AccountData> queryAccountListAll() {
		return queryAccountListByWhere("", "");
	}

	private List<AccountData> queryAccountListByWhere(String whereSql, String orderBy) {
		List<AccountData> list = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Rows come back newest first, ordered by ACCOUNT_DATE descending.
			cursor = db.query(TableAccount, null, whereSql, null, null, null, AccountDate + " DESC");
			while (cursor.moveToNext()) {
				AccountData account = new AccountData();
				account.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
				account.setExpense(cursor.getInt(cursor.getColumnIndexOrThrow(Expense)));
				account.setType(cursor.getString(cursor.getColumnIndexOrThrow(Type)));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				String accountDate = MinutesDateFormat.format(sdf.parse(cursor.getString(cursor.getColumnIndexOrThrow(AccountDate))));
				account.setAccountDate(accountDate);
				account.setRemark(cursor.getString(cursor.getColumnIndexOrThrow(Remark)));
				account.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(CreateTime)));
				list.add(account);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return list;
	}

	public int[] queryExpenseBetweenDate(String minDay, String maxDay) {
		// Reuses the month where builder for any inclusive date range, giving the {count, sum}
		// pair.
		String whereSql = getTargetMonthWhereSql(minDay, maxDay);
		return queryAccountExpenseSumByWhere(whereSql);
	}

	private String getTargetMonthWhereSql(String firstDay, String lastDay) {
		String whereSql = " where " + AccountDate + " >= '" + firstDay + "' and " + AccountDate + " <= '" + lastDay + "' ";
		return whereSql;
	}

	/**
	 * 返回 {记录数, 金额合计}
	 */
	private int[] queryAccountExpenseSumByWhere(String whereSql) {
		// The zero defaults are returned unchanged if the query throws.
		int[] value = new int[2];
		value[0] = 0;
		value[1] = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String sql = "select sum(" + Expense + ") expenseSum, count(" + ID + ") count from " + TableAccount + whereSql;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				value[1] = cursor.getInt(cursor.getColumnIndexOrThrow(ExpenseSum));
				value[0] = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return value;
	}

	public Object[] queryInfoBetweenDate(String minDay, String maxDay) {
		String whereSql = getTargetMonthWhereSql(minDay, maxDay);
		return queryAccountInfoByWhere(whereSql);
	}

	public Object[] queryInfoAfterDate(String minDay) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// The upper bound is the current minute, so records dated later than now are left out.
		String maxDay = sdf.format(new Date());
		String whereSql = getTargetMonthWhereSql(minDay, maxDay);
		return queryAccountInfoByWhere(whereSql);
	}

	public Object[] queryInfoForAllShipment() {
		return null;
	}

	/**
	 * Duplicate registrations are ignored; a listener stays in the static list, and so stays
	 * reachable, until it is removed.
	 */
	public static void addDataChangeListener(IAccountDataChangeListener listener) {
		if (!dataChangeListenerList.contains(listener)) {
			dataChangeListenerList.add(listener);
		}
	}

	public static void removeDataChangeListener(IAccountDataChangeListener listener) {
		dataChangeListenerList.remove(listener);
	}

	private void notifyDataChange() {
		// Callbacks run synchronously in registration order on the thread that changed the data.
		for (int i = 0; i < dataChangeListenerList.size(); i++) {
			dataChangeListenerList.get(i).notifyAccountChange();
		}
	}

}
