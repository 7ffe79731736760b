/*
 * Reads region records from the CITY_DATA table of the shared app database. Each public method
 * opens a readable database, runs one query (two in queryParentByCodeName), copies matching rows
 * into CodeData objects, names or codes, and closes the cursor and database in its finally block.
 * Any exception is logged, and the method returns whatever it had built by then: its initial null,
 * empty string or list, or a partly filled list. Rows link to each other through PARENT_CODE,
 * which holds another row's CODE, and the parent and child lookups follow that link in either
 * direction.
 */
package com.garlerel.zhwl.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.model.CodeData;

import java.util.ArrayList;
import java.util.List;

public class CodeDataDao extends DatabaseHelper {

	/**
	 * Public column names, visible to other classes; the remaining column and table names are
	 * private to this DAO.
	 */
	public static final String Code_Name = "CODE_NAME";
	public static final String Code = "CODE";
	/**
	 * Every query in this class targets this table.
	 */
	private final String TABLE_CODE_DATA = "CITY_DATA";
	private final String ID = "ID";
	private final String Parent_Code = "PARENT_CODE";
	private final String Latitude = "LATITUDE";
	private final String Longitude = "LONGITUDE";
	private final String Level = "LEVEL";

	/**
	 * DATABASE_NAME and DATABASE_VERSION are inherited from DatabaseHelper, so this DAO opens the
	 * same database file as the other helpers built on it.
	 */
	public CodeDataDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Loads all columns of the first row whose ID matches; the ID on the result is set from the
	 * argument rather than read from the cursor, and null comes back when nothing matches.
	 */
	public CodeData selectById(int id) {
		CodeData codeData = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, null, ID + "=?", new String[] { String.valueOf(id) }, null, null, null);
			// On a fresh cursor moveToNext lands on the first row, so only the first match is
			// used.
			if (cursor.moveToNext()) {
				codeData = new CodeData();
				codeData.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				codeData.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				codeData.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				codeData.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				codeData.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				codeData.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				codeData.setCodeID(id);
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->selectById", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeData;
	}

	/**
	 * Selects only name, code and parent code, so latitude, longitude, level and ID stay unset on
	 * the returned object.
	 */
	public CodeData queryCodeDataByCode(String code) {
		CodeData codeData = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code_Name, Code, Parent_Code }, Code + "=?", new String[] { code }, null, null, null);
			if (cursor.moveToNext()) {
				codeData = new CodeData();
				codeData.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				codeData.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				codeData.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryCodeDataByCode", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeData;
	}

	public CodeData queryCodeDataByCodeName(String codeName) {
		CodeData codeData = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Sorting by LEVEL makes the row that sorts lowest by LEVEL win when one name exists
			// at several levels; for a name stored at levels 2 and 3, the level-2 row is returned.
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code_Name, Code, Parent_Code, Latitude, Longitude, Level }, Code_Name + "=?", new String[] { codeName },
					null, null, "LEVEL ASC");
			if (cursor.moveToNext()) {
				codeData = new CodeData();
				codeData.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				codeData.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				codeData.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				codeData.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				codeData.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				codeData.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryCodeDataByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeData;
	}

	/**
	 * Returns null when no row has this code, unlike queryCodeByName, which returns an empty
	 * string.
	 */
	public String queryNameByCode(String code) {
		String codeName = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code_Name }, Code + "=?", new String[] { code }, null, null, null);
			if (cursor.moveToNext()) {
				codeName = cursor.getString(cursor.getColumnIndex(Code_Name));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeName;
	}

	/** 根据code(逗号分隔)精确查找 */
	public String queryNameInCode(String code) {
		// Starts empty, and every row adds a leading comma that is stripped before returning.
		String codeName = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// A null argument throws here and is caught below, so the method returns an empty
			// string.
			String[] codes = splitCodes(code);
			StringBuilder placeholders = new StringBuilder();
			// One placeholder per code, so three codes give "?,?,?" and the values are bound, not
			// pasted into the SQL.
			for (int i = 0; i < codes.length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			// There is no ORDER BY, so names come back in SQLite's row order, not the order of the
			// input codes; codes with no row are skipped and a repeated code still matches its row
			// once.
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code_Name }, Code + " in (" + placeholders + ")", codes, null, null, null);
			while (cursor.moveToNext()) {
				codeName += "," + cursor.getString(cursor.getColumnIndex(Code_Name));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		// For matched names A and B the string is ",A,B" and "A,B" is returned; with no rows it
		// stays empty and is returned unchanged.
		return StringUtil.isNotEmpty(codeName) ? codeName.substring(1) : codeName;
	}

	/**
	 * Accepts plain and single-quoted lists alike: " 'ab', cd" yields ["ab", "cd"], and "'it''s'"
	 * yields "it's" because doubled quotes inside a wrapped part collapse to one.
	 */
	private String[] splitCodes(String code) {
		String[] parts = code.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			// The length check keeps a lone quote character from counting as a wrapped empty
			// value.
			if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
				part = part.substring(1, part.length() - 1).replace("''", "'");
			}
			parts[i] = part;
		}
		return parts;
	}

	/**
	 * Returns the code of the first row with this exact name, or an empty string when none matches
	 * or the query fails.
	 */
	public String queryCodeByName(String name) {
		String code = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code }, Code_Name + "=?", new String[] { name }, null, null, null);
			if (cursor.moveToNext()) {
				code = cursor.getString(cursor.getColumnIndex(Code));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return code;
	}

	/**
	 * Returns every column, ID included, for rows whose parent code is the literal LOC01 and whose
	 * CODE is exactly 7 characters long.
	 */
	public List<CodeData> searchProvinceListWithCodeData() {
		List<CodeData> codeDataList = new ArrayList<CodeData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, null, Parent_Code + " = 'LOC01' AND LENGTH(CODE)=7", null, null, null, null);
			while (cursor.moveToNext()) {
				CodeData codeData = new CodeData();
				codeData.setCodeID(cursor.getInt(cursor.getColumnIndex(ID)));
				codeData.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				codeData.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				codeData.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				codeData.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				codeData.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				codeData.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				codeDataList.add(codeData);
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->searchProvinceListWithCodeData", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return codeDataList;
	}

	/** 查询所有的省份,并将所有的code用逗号隔开 */
	public String searchAllProvinceString() {
		StringBuilder codeBuiler = new StringBuilder();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// Same filter as searchProvinceListWithCodeData, written as an IN list with a single
			// value.
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code }, Parent_Code + " in ('LOC01') " + " AND LENGTH(CODE)=7", null, null, null, null);
			while (cursor.moveToNext()) {
				codeBuiler.append(",").append(cursor.getString(cursor.getColumnIndex(Code)));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		// Drops the leading comma, so ",X,Y" becomes "X,Y"; with no rows the builder is empty and
		// an empty string is returned.
		return codeBuiler.length() != 0 ? codeBuiler.toString().substring(1, codeBuiler.toString().length()) : "";
	}

	/** 查询所有的省份 */
	public List<String> searchAllProvinceStringList() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<String> dataList = new ArrayList<String>();
		try {
			db = getReadableDatabase();
			// Same filter as searchAllProvinceString, but it collects names instead of codes, in
			// SQLite's row order.
			cursor = db.query(TABLE_CODE_DATA, new String[] { Code_Name }, Parent_Code + " in ('LOC01') " + " AND LENGTH(CODE)=7", null, null, null, null);
			while (cursor.moveToNext()) {
				dataList.add(cursor.getString(cursor.getColumnIndex(Code_Name)));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return dataList;
	}

	/**
	 * Returns all direct children of parentCode at any level, longest name first, so a
	 * four-character name comes before a three-character one; ID is not copied onto the results.
	 */
	public List<CodeData> queryCityListByParentCode(String parentCode) {
		List<CodeData> cityList = new ArrayList<CodeData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, null, Parent_Code + " = ?", new String[] { parentCode }, null, null, "length(" + Code_Name + ") DESC");
			while (cursor.moveToNext()) {
				CodeData city = new CodeData();
				city.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				city.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				city.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				city.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				city.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				city.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				cityList.add(city);
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->searchAllProvinceString", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return cityList;
	}

	public List<String> queryCityNameListByParentCodeName(String parentCodeName) {
		List<String> cityList = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The subquery resolves the parent name to a 7-character CODE; SQLite compares against its
		// first row, and when no such row exists the comparison is NULL and the list stays empty.
		String sql = "select " + Code_Name + " from " + TABLE_CODE_DATA + " where " + Parent_Code + " = " + "(select " + Code + " from city_data where " + Code_Name + "=?"
				+ " and length(code) = 7)";
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { parentCodeName });
			while (cursor.moveToNext()) {
				cityList.add(cursor.getString(cursor.getColumnIndex(Code_Name)));
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryCityNameListByParentCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return cityList;
	}

	/** 三级区划中过滤掉名称以“区”结尾的 */
	public List<CodeData> queryCountiesListByParentCode(String parentCode) {
		List<CodeData> cityList = new ArrayList<CodeData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			// LEVEL is compared with the text '3', and LIKE drops any name whose last character is
			// 区; results are ordered longest name first.
			cursor = db.query(TABLE_CODE_DATA, null, Parent_Code + " = ? and " + Level + "='3' and " + Code_Name + " not like '%区'", new String[] { parentCode }, null,
					null, "length(" + Code_Name + ") DESC");
			while (cursor.moveToNext()) {
				CodeData city = new CodeData();
				city.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				city.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				city.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				city.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				city.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				city.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				cityList.add(city);
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryCountiesListByParentCode", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return cityList;
	}

	/**
	 * The argument is matched against CODE_NAME, and the children of the row with that name and a
	 * 9-character code are returned, in no set order.
	 */
	public List<CodeData> queryCountiesByMunicipalitiesCode(String municipalitiesName) {
		List<CodeData> countiesList = new ArrayList<CodeData>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			String cityCodeSql = "(select " + Code + " from " + TABLE_CODE_DATA + " where " + Code_Name + "=?" + " and length(code)=9 " + ")";
			cursor = db.query(TABLE_CODE_DATA, null, Parent_Code + " = " + cityCodeSql, new String[] { municipalitiesName }, null, null, null);
			while (cursor.moveToNext()) {
				CodeData counties = new CodeData();
				counties.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
				counties.setCode(cursor.getString(cursor.getColumnIndex(Code)));
				counties.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
				counties.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
				counties.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
				counties.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				countiesList.add(counties);
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryCountiesByMunicipalitiesCode", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return countiesList;
	}

	public CodeData queryParentByCodeName(String codeName) {
		CodeData city = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CODE_DATA, new String[] { Parent_Code }, Code_Name + " = ?", new String[] { codeName }, null, null, null);
			if (cursor.moveToNext()) {
				String parentCode = cursor.getString(cursor.getColumnIndex(Parent_Code));
				// Closes the first cursor before the variable is reused, since the finally block
				// only closes the cursor the variable holds at the end.
				closeCursor(cursor);
				// Returns null when the name is unknown or when no row has the parent code read
				// above.
				cursor = db.query(TABLE_CODE_DATA, null, Code + " = ?", new String[] { parentCode }, null, null, null);
				if (cursor.moveToNext()) {
					city = new CodeData();
					city.setCodeName(cursor.getString(cursor.getColumnIndex(Code_Name)));
					city.setCode(cursor.getString(cursor.getColumnIndex(Code)));
					city.setParentCode(cursor.getString(cursor.getColumnIndex(Parent_Code)));
					city.setLatitude(cursor.getFloat(cursor.getColumnIndex(Latitude)));
					city.setLongitude(cursor.getFloat(cursor.getColumnIndex(Longitude)));
					city.setLevel(cursor.getString(cursor.getColumnIndex(Level)));
				}
			}
		} catch (Exception e) {
			Logger.e("CodeDataDao-->queryParentByCodeName", e);
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return city;
	}

}
