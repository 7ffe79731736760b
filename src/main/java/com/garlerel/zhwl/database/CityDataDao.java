/*
 * Looks up a city's coordinates by name in the CITY_DATA table of the shared database. The name is
 * bound as a query argument and only the first matching row is read; null comes back when no row
 * matches or the query throws, since the exception is printed and swallowed.
 */
package com.garlerel.zhwl.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.zhwl.model.CityData;

public class CityDataDao extends DatabaseHelper {
	
	private static final String TABLE_CITY_DATA = "CITY_DATA";
	private static final String CityName = "CODE_NAME";
	private static final String Longitude = "LONGITUDE";
	private static final String Latitude = "LATITUDE";
	
	public CityDataDao() {
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public CityData queryCityDataByName(String cityName) {
		CityData cityData = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// String.valueOf turns a null name into the text "null", so a null argument is never
			// bound.
			cursor = db.query(TABLE_CITY_DATA, null, CityName + "=?", new String[] { String.valueOf(cityName) }, null,
					null, null);
			while (cursor.moveToNext()) {
				cityData = new CityData();
				// The returned name is the argument rather than the stored CODE_NAME value.
				cityData.setCityName(cityName);
				cityData.setLongitude(cursor.getFloat(cursor.getColumnIndexOrThrow(Longitude)));
				cityData.setLatitude(cursor.getFloat(cursor.getColumnIndexOrThrow(Latitude)));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return cityData;
	}

}
