/*
 * Buffers GPS fixes in the Location table so they can be read in batches and then deleted. Rows
 * are read oldest locationId first, 100 at a time, and removed by an upper ID bound with optional
 * exclusions. Every method logs its outcome and catches errors instead of throwing them.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelsatec.phone.model.GpsInfoVo;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDao extends DatabaseHelper {
	private static final String TABLE_Location = "Location";
	private static final String Location_ID = "locationId";
	private static final String Location_longitude = "longitude";
	/**
	 * The only public column name in this class.
	 */
	public static final String Location_latitude = "latitude";
	private static final String Location_speed = "speed";
	private static final String Location_time = "time";
	private static final String PhoneNumber = "phoneNumber";
	private static final String PlateNumber = "plateNumber";
	/**
	 * Batch size passed to query as its LIMIT argument.
	 */
	private final int Limit = 100;

	// 注册驾驶员数据库
	public LocationDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 插入一条地理位置信息
	 * 
	 * @param data
	 * @return
	 */
	public boolean insertRegDriverLocation(GpsInfoVo data) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put(Location_longitude, data.getLongitude());
			values.put(Location_latitude, data.getLatitude());
			values.put(Location_speed, data.getSpeed());
			// The update time is stored as text using DatabaseHelper's SimpleDateFormat, and the
			// query method parses it back with the same format.
			values.put(Location_time, SimpleDateFormat.format(data.getUpdateTime()));
			values.put(PhoneNumber, data.getPhoneNo());
			values.put(PlateNumber, data.getPlateNumber());
			db = getReadableDatabase();
			long result = db.insert(TABLE_Location, null, values);
			// insert returns -1 on failure, and an exception also leaves isSuccess false, so both
			// log the failure message below.
			if (result != -1){
				isSuccess = true;
				Logger.i("成功插入一条地理位置信息。");
			}
		} catch (Exception e) {
			Logger.i("插入一条经纬度信息时异常", e);
		} finally {
			closeDb(db);
		}
		if(!isSuccess)
			Logger.i("插入一条地理位置信息失败。");
		return isSuccess;
	}

	/**
	 * 查询前100条地理位置信息
	 * @return
	 */
	public List<GpsInfoVo> queryLimitRegDriverLocation() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Created up front, so the method never returns null. It returns an empty list on no rows
		// or on an error.
		List<GpsInfoVo> codeDataList = new ArrayList<GpsInfoVo>();		
		try {
			db = getReadableDatabase();
			// Ordering by locationId ascending with LIMIT 100 returns the lowest IDs first. The
			// caller can then pass the highest returned ID as maxId to deleteLimitLocation.
			cursor = db.query(TABLE_Location, null, null, null, null, null, Location_ID + " ASC",String.valueOf(Limit));
			while (cursor.moveToNext()) {
				GpsInfoVo data = new GpsInfoVo();
				data.setId(cursor.getInt(cursor.getColumnIndex(Location_ID)));
				data.setLatitude(cursor.getDouble(cursor
						.getColumnIndex(Location_latitude)));
				data.setLongitude(cursor.getDouble(cursor
						.getColumnIndex(Location_longitude)));
				data.setSpeed(cursor.getFloat(cursor.getColumnIndex(Location_speed)));
				data.setPhoneNo(cursor.getString(cursor
						.getColumnIndex(PhoneNumber)));
				data.setPlateNumber(cursor.getString(cursor
						.getColumnIndex(PlateNumber)));
				String timeStr = cursor.getString(cursor
						.getColumnIndex(Location_time));
				// A time that does not parse throws. The catch then ends the loop, and the rows
				// read before it are still returned.
				data.setUpdateTime(SimpleDateFormat.parse(timeStr));
				codeDataList.add(data);
			}
		} catch (Exception e) {
			Logger.i("查询地理位置信息时异常", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeDataList;
	}

	/**
	 * 删除小于等于maxId的地理位置信息,可以设置一个过滤掉的ID的集合
	 * @param maxId 删除小于该Id以及相等ID的地理位置信息
	 * @param filterIdsString 不参与删除匹配的ID集合
	 * @return
	 */
	public boolean deleteLimitLocation(int maxId,String filterIdsString) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			String filterCondition = "";
			// filterIdsString is inserted as it stands into a NOT IN list, so it must be
			// comma-separated IDs. For example, maxId 57 with "3,9" deletes rows matching
			// "locationId <= 57 And locationId not in (3,9)".
			if (StringUtil.isNotEmpty(filterIdsString)) { // 拼接要过滤掉的ID
				filterCondition = " And " + Location_ID + " not in ("
						+ filterIdsString + ")";
			}
			int deleteCount = db.delete(TABLE_Location, Location_ID + " <= " +maxId + 
					filterCondition, null);
			// Deleting zero rows also returns false and logs the failure message, just as an
			// exception does.
			if (deleteCount > 0){
				isSuccess = true;
				Logger.i("成功删除"+deleteCount+"条地理位置信息");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		if(!isSuccess)
			Logger.i("删除地理位置信息失败。");
		return isSuccess;
	}
}
