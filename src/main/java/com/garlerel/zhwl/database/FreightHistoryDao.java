/*
 * Keeps a capped list of freight price calculations in the FREIGHT_HISTORY table and tells
 * registered listeners whenever rows are added or removed. insert writes a row with a
 * minute-precision timestamp, then deOutMaxRecord trims the oldest row once the table passes 20,
 * and each successful insert or delete calls notifyDataChange. The listener list is static, so
 * every DAO instance shares it, and listeners run on whichever thread made the change. Each method
 * opens the database, works, and closes it in finally.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.zhwl.interfaces.IFreightHistoryDataChangeListener;
import com.garlerel.zhwl.model.FreightHistoryData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FreightHistoryDao extends DatabaseHelper {
	/**
	 * Static, so a listener registered once is notified by changes made through any instance.
	 */
	private static List<IFreightHistoryDataChangeListener> dataChangeListenerList = new ArrayList<IFreightHistoryDataChangeListener>();// 历史运价数据变更监听器列表
	private static final int MAXHISTORY = 20; // 最大保存运价的纪录数
	private static final String FHTABLE = "FREIGHT_HISTORY"; // 运价表
	// -----------------基本字段--------------started
	private static final String ID = "ID"; // ID
	private static final String START_CITY = "START_CITY"; // 起点城市名
	private static final String END_CITY = "END_CITY"; // 终点城市名
	private static final String DISTANCE = "DISTANCE"; // 城市间距离
	private static final String UNIT_PRICE = "UNIT_PRICE"; // 单价
	private static final String SUM_PRICE = "SUM_PRICE"; // 价格
	private static final String CREATE_TIME = "CREATE_TIME"; // 创建时间
	private static final String Start_City_Latitude = "START_CITY_LATITUDE"; // 起点城市的纬度
	private static final String Start_City_Longitude = "START_CITY_LONGITUDE"; // 起点城市的经度
	private static final String End_City_Latitude = "END_CITY_LATITUDE"; // 终点点城市的纬度
	private static final String End_City_Longitude = "END_CITY_LONGITUDE"; // 终点点城市的经度
	// -----------------基本字段--------------ended

	public FreightHistoryDao() {
		// Passes a null context, which the parent constructor ignores in favour of the application
		// context.
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 保存一条运价数据
	 */
	public boolean insert(FreightHistoryData freightHistory) {
		SQLiteDatabase db = null;

		// 构建填充的数据
		ContentValues values = new ContentValues();
		values.put(START_CITY, freightHistory.getStartCity());
		values.put(END_CITY, freightHistory.getEndCity());
		values.put(DISTANCE, freightHistory.getDistance());
		values.put(UNIT_PRICE, freightHistory.getUnitPrice());
		values.put(SUM_PRICE, freightHistory.getSumPrice());
		values.put(Start_City_Latitude, freightHistory.getStartCityLatitude());
		values.put(Start_City_Longitude, freightHistory.getStartCityLongitude());
		values.put(End_City_Latitude, freightHistory.getEndCityLatitude());
		values.put(End_City_Longitude, freightHistory.getEndCityLongitude());
		Date date = new Date();
		// Stored as text to the minute, e.g. yyyy-MM-dd HH:mm; queryAllFreightHistoryList parses
		// it back with the same format, so both must change together.
		String createTime = MinutesDateFormat.format(date);
		values.put(CREATE_TIME, createTime);

		try {
			db = getReadableDatabase();
			// insert returns -1 on failure; only on success are rows trimmed and listeners told,
			// so an insert that trims notifies twice, once from deleteById and once here.
			if (db.insert(FHTABLE, null, values) != -1) {
				Logger.d("成功保存一条历史运价数据");
				deOutMaxRecord();// 去除过多的运价数据
				notifyDataChange();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		Logger.d("保存历史运价数据时失败");
		return false;
	}

	/**
	 * 限定表中最大纪录数
	 */
	private void deOutMaxRecord() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String countsql = "select COUNT(*) as freightCount from " + FHTABLE;// 计算运价纪录数
		String minsql = "select min(id) as minid from " + FHTABLE; // 运价最早纪录的ID
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(countsql, null);
			while (cursor.moveToNext()) {
				int count = cursor.getInt(cursor
						.getColumnIndexOrThrow("freightCount"));
				// Only the single lowest ID is removed per call: with 21 rows one goes and 20
				// remain, but a table already at 25 shrinks by just one per insert.
				if (count > MAXHISTORY) {
					// 执行删除动作
					closeCursor(cursor);
					// Reusing cursor means the outer loop's next moveToNext runs on this exhausted
					// cursor, returns false and ends the loop.
					cursor = db.rawQuery(minsql, null);
					while (cursor.moveToNext()) {
						int minid = cursor.getInt(cursor
								.getColumnIndexOrThrow("minid"));
						deleteById(minid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

	}

	/**
	 * 查询运价记录数
	 */
	public int queryFreightHistoryCount() {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String countsql = "select COUNT(*) as freightCount from " + FHTABLE;// 计算运价纪录数
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(countsql, null);
			// COUNT(*) yields exactly one row, so the loop assigns once; count stays 0 if the
			// query throws.
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor
						.getColumnIndexOrThrow("freightCount"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return count;
	}

	/**
	 * 查询历史运价列表
	 */
	public List<FreightHistoryData> queryAllFreightHistoryList() {
		List<FreightHistoryData> freightHistoryList = new ArrayList<FreightHistoryData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// 按照ID降序排列，即按照运价时间降序排列
			cursor = db.query(FHTABLE, null, null, null, null, null, ID
					+ " DESC");
			while (cursor.moveToNext()) {
				FreightHistoryData freightHistory = new FreightHistoryData();
				freightHistory.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				String date = cursor.getString(cursor
						.getColumnIndexOrThrow(CREATE_TIME));
				// Only ParseException is caught: a bad CREATE_TIME stops the loop and returns the
				// rows read so far, while other exceptions propagate after finally closes
				// everything.
				freightHistory.setCreatetime(MinutesDateFormat.parse(date)); // 设置创建时间
				freightHistory.setDistance(cursor.getString(cursor
						.getColumnIndex(DISTANCE))); // 设置距离
				freightHistory.setEndCity(cursor.getString(cursor
						.getColumnIndex(END_CITY))); // 设置终点城市名
				freightHistory.setStartCity(cursor.getString(cursor
						.getColumnIndex(START_CITY))); // 设置起点城市名
				// Prices are read back as int and coordinates as float, whatever type was stored.
				freightHistory.setUnitPrice(cursor.getInt(cursor
						.getColumnIndex(UNIT_PRICE))); // 设置单价
				freightHistory.setSumPrice(cursor.getInt(cursor
						.getColumnIndex(SUM_PRICE))); // 设置总价
				freightHistory.setStartCityLatitude(cursor.getFloat(cursor
						.getColumnIndex(Start_City_Latitude))); // 设置起点城市的纬度
				freightHistory.setStartCityLongitude(cursor.getFloat(cursor
						.getColumnIndex(Start_City_Longitude))); // 设置起点城市的经度
				freightHistory.setEndCityLatitude(cursor.getFloat(cursor
						.getColumnIndex(End_City_Latitude))); // 设置终点城市的纬度
				freightHistory.setEndCityLongitude(cursor.getFloat(cursor
						.getColumnIndex(End_City_Longitude))); // 设置终点城市的经度

				freightHistoryList.add(freightHistory);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return freightHistoryList;
	}

	/**
	 * 根据ID删除历史运价记录
	 */
	public boolean deleteById(int id) {
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// The int id is concatenated into the where clause; true only when at least one row
			// matched, and listeners are notified only then.
			if (db.delete(FHTABLE, ID + "=" + id, null) != 0) {
				notifyDataChange(); // 通知数据发生变更
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return false;
	}

	/**
	 * 添加数据变更监听
	 * 
	 * @param listener
	 *            监听器
	 */
	public static void addDataChangeListener(
			IFreightHistoryDataChangeListener listener) {
		// contains uses equals, so registering the same listener twice adds it once.
		if (!dataChangeListenerList.contains(listener)) {
			dataChangeListenerList.add(listener);
		}
	}

	/**
	 * 移除数据变更监听
	 * 
	 * @param listener
	 *            监听器
	 */
	public static void removeDataChangeListener(
			IFreightHistoryDataChangeListener listener) {
		dataChangeListenerList.remove(listener);
	}

	/**
	 * 通知所有监听运价变更的监听器
	 */
	private void notifyDataChange() {
		// Calls each listener synchronously in registration order.
		for (int i = 0; i < dataChangeListenerList.size(); i++) {
			dataChangeListenerList.get(i).notifyFreightHistoryChange();
		}
	}
}
