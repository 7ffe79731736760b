/*
 * Stores incoming goods messages as rows of the GOODS table and reads them back as Goods objects,
 * ordered newest ID first. Each write opens the database, checks the row count or row id that
 * SQLite returns, and closes the database in a finally block. Only a write that changed at least
 * one row calls the listeners. The listener maps are static, so every GoodsDao instance shares
 * them and every instance notifies the same registered screens. Errors are caught and printed, so
 * callers only see -1, null or false.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelsatec.phone.model.message.GoodsMessageVo;

import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.interfaces.IGoodsDataChangeListener;
import com.garlerel.zhwl.interfaces.IMessageChangeListener;
import com.garlerel.zhwl.model.Goods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access for the goods table, built on DatabaseHelper, which supplies the database name,
 * version, date formats and close helpers.
 */
public class GoodsDao extends DatabaseHelper {
	
	private static final String TABLE_GOODS = "GOODS";
	// 系统消息ID字段
	private static final String System_Message_id = "SYSTEM_MESSAGE_ID";
	// 系统货源ID
	private static final String SystemGoodsId = "SYSTEM_GOODSID";
	// 起点地字段
	private static final String Source_City = "SOURCE_CITY";
	// 终点地字段
	private static final String Destination_City = "DESTINATION_CITY";
	// 货物类型字段
	private static final String Type = "TYPE";
	// 里程字段
	private static final String Distance = "DISTANCE";
	// 装货时间字段
	private static final String Source_Time = "SOURCE_TIME";
	// 重量字段
	private static final String Weight = "WEIGHT";
	// 包装字段
	private static final String Packaging = "PACKAGING";
	// 体积字段
	private static final String Volume = "VOLUME";
	// 备注字段
	private static final String Remark = "REMARK";
	// 联系人
	private static final String Provider_Name = "PROVIDER_NAME";
	// 联系电话
	private static final String Provider_Number = "PROVIDER_NUMBER";
	// 操作时间
	private static final String Operate_Time = "OPERATE_TIME";
	// 操作结果
	private static final String Operate_Result = "OPERATE_RESULT";
	// 操作结果更新时间
	private static final String Operate_Result_Time = "OPERATE_RESULT_TIME";
	// 该消息是否可见
	private static final String VisibleStatus = "VISIBLE";
	// 主键字段
	private static final String ID = "ID";
	//数据变化监听器容器
	private static Map<String, IGoodsDataChangeListener> dataChangeListenerMap = new HashMap<String, IGoodsDataChangeListener>();
	//消息变化监听器容器
	private static Map<String, IMessageChangeListener> messageChangeListenerMap = new HashMap<String, IMessageChangeListener>();
	//标识该货源可见的值
	private final String Visible = "1";
	//标识该货源不可见的值
	private final String Invisible = "0";



	public GoodsDao() {
		// Passes a null Context to DatabaseHelper, unlike LocationDao, which passes the Context it
		// is given.
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 保存一条消息内容
	 * 
	 * @param data
	 * @param systemMessageId
	 * @param operateTime
	 * @return
	 */
	public int saveMessage(GoodsMessageVo data, int systemMessageId,
			Date operateTime) {
		// Stays -1 if the insert fails or throws, and callers read -1 as failure.
		int id = -1;
		ContentValues values = new ContentValues();
		values.put(SystemGoodsId, data.getSourceId()); // 系统货源ID
		values.put(System_Message_id, systemMessageId); // 系统消息ID
		values.put(Source_City, data.getSourceCity()); // 起点城市
		values.put(Destination_City, data.getDestinationCity()); // 终点城市
		// 距离为0则不显示
		if (data.getDistance() != null) {
			// Parses the text only to test for zero: "0.5" gives 0 and is left out, while "12.8"
			// gives 12 and the original "12.8" is stored. This runs before the try, so non-numeric
			// text throws NumberFormatException to the caller.
			int dis = Float.valueOf(data.getDistance()).intValue();
			if (dis != 0) // 不为0
				values.put(Distance, data.getDistance()); // 距离
		}
		values.put(Source_Time, data.getSourceTime()); // // 装货时间
		// Adds a unit suffix for display, so "20" becomes "20吨" and "30" becomes "30方". A value
		// that StringUtil.isEmpty reports as empty is stored as "" with no suffix.
		String strWeight = StringUtil.isEmpty(data.getWeight()) ? "" : data
				.getWeight() + "吨";
		String strVolume = StringUtil.isEmpty(data.getVolume()) ? "" : data
				.getVolume() + "方";
		values.put(Weight, strWeight); // 重量
		values.put(Volume, strVolume); // 体积
		values.put(Type, data.getGoodsName()); // 类型
		values.put(Packaging, data.getPackageing()); // 包装
		values.put(Remark, data.getNote()); // 备注
		values.put(Provider_Name, data.getProviderName()); // 联系姓名
		values.put(Provider_Number, data.getProviderNumber()); // // 联系号码
		// An empty string, not NULL, so the != tests in queryVisibleGoods pass for new rows.
		values.put(Operate_Result,""); //默认结果无反馈
		values.put(VisibleStatus, Visible);//默认可见
		String msgTimeStr = MinutesDateFormat.format(operateTime); // 接收时间
		values.put(Operate_Time, msgTimeStr);
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// SQLiteDatabase.insert returns the new row id, or -1 on failure. The value is cast to
			// int.
			id = (int) db.insert(TABLE_GOODS, null, values);
			// Data listeners are called on the caller's thread, before the database is closed.
			if (id != -1)
				notifyDataChange();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return id;
	}

	/**
	 * 根据Id查询一条货源消息
	 * 
	 * @param goodsId
	 * @return
	 */
	public Goods queryGoodsById(int goodsId) {
		Goods goods = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// Builds the WHERE clause by joining the int ID into it. At most one row is read. The
			// method returns null when the ID is not found or when reading fails.
			cursor = db.query(TABLE_GOODS, null, ID + "=" + goodsId, null,
					null, null, null);
			if (cursor.moveToNext()) {
				goods = new Goods();
				getGoodsFromCursor(cursor, goods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return goods;
	}

	/**
	 * 查询所有消息内容
	 * 
	 * @return
	 */
	public List<Goods> queryAllGoods() {
		Cursor cursor = null;
		List<Goods> goodsList = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_GOODS, null, null, null, null, null, ID
					+ " DESC");
			// The list is created only when there are rows, so an empty table returns null, not an
			// empty list. If mapping a row throws, the rows already added are still returned.
			if (cursor != null && cursor.getCount() > 0)
				goodsList = new ArrayList<Goods>();
			while (cursor.moveToNext()) {
				Goods goods = new Goods();
				getGoodsFromCursor(cursor, goods);
				goodsList.add(goods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return goodsList;
	}

	/**
	 * 查询所有可见的消息
	 * 
	 * @return
	 */
	public List<Goods> queryVisibleGoods() {
		Cursor cursor = null;
		List<Goods> goodsList = null;
		SQLiteDatabase db = null;
		try {
			// Keeps rows with VISIBLE 1 whose result is neither '没兴趣' nor '免打扰'. In SQL a NULL
			// OPERATE_RESULT makes != give NULL, so such rows are also dropped. Rows from
			// saveMessage hold "" and are kept.
			String condition = VisibleStatus + " = " + Visible + " AND "
					+ Operate_Result + " != '没兴趣' AND " + Operate_Result
					+ " != '免打扰'";
			db = getReadableDatabase();
			cursor = db.query(TABLE_GOODS, null, condition, null, null, null,
					ID + " DESC");
			if (cursor != null && cursor.getCount() > 0)
				goodsList = new ArrayList<Goods>();
			while (cursor.moveToNext()) {
				Goods goods = new Goods();
				getGoodsFromCursor(cursor, goods);
				goodsList.add(goods);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return goodsList;
	}

	/**
	 * 更新货源操作结果
	 * 
	 * @param goodsId
	 *            货源ID
	 * @param operateResult
	 *            操作结果
	 * @return
	 */
	public boolean updateOperateResult(int goodsId, String operateResult) {
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put(Operate_Result, operateResult);
		// Records when the result was set, in the same MinutesDateFormat as OPERATE_TIME.
		String nowDateString = MinutesDateFormat.format(new Date()); // 操作结果更新时间
		values.put(Operate_Result_Time, nowDateString);
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			int result = db.update(TABLE_GOODS, values,
					ID + " = " + goodsId, null);
			// A goodsId that matches no row updates 0 rows, so the method returns false and no
			// listener is called.
			if (result != 0){ //数据库中更新至少1条
				isSuccess = true;
				notifyDataChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return isSuccess;
	}

	/**
	 * 根据ID删除货源信息
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteGoodsById(int id) {
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			int deleteCount = db.delete(TABLE_GOODS, ID + " = " + id, null);
			if (deleteCount != 0){ //数据库中删除至少1条数据
				isSuccess = true;
				notifyDataChange();
				// Deleting is the only write here that also calls the message listeners, not just
				// the goods-data listeners.
				notifyMessageChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return isSuccess;
	}
	
	/**
	 * 根据系统货源ID将该货源不可见
	 * @param systemGoodsId
	 * @return
	 */
	public boolean invisibleGoodsBySystemGoodsId(String systemGoodsId){
		boolean isSuccess = false;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			ContentValues values = new ContentValues();
			values.put(VisibleStatus, Invisible); // 不可见状态
			// The row is kept and only hidden, so queryAllGoods still returns it while
			// queryVisibleGoods does not. Every row sharing this system goods ID is hidden, and
			// the ID is passed as a bound argument.
			int result = db.update(TABLE_GOODS, values,
					SystemGoodsId + " = ?", new String[] { systemGoodsId });
			if (result != 0){ //数据库中更新至少1条
				isSuccess = true;
				notifyDataChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return isSuccess;
	}
	
	/**
	 * 从游标中取出货源信息
	 * 
	 * @param cursor
	 * @param vo
	 */
	private void getGoodsFromCursor(Cursor cursor, Goods vo) {
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. The query
		// methods catch it and return what they have so far.
		vo.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
		vo.setSystemMessageId(cursor.getInt(cursor.getColumnIndexOrThrow(System_Message_id)));
		vo.setSystemGoodsId(cursor.getString(cursor.getColumnIndexOrThrow(SystemGoodsId)));
		vo.setType(cursor.getString(cursor.getColumnIndexOrThrow(Type)));
		vo.setSourceCity(cursor.getString(cursor
				.getColumnIndexOrThrow(Source_City)));
		vo.setDestinationCity(cursor.getString(cursor
				.getColumnIndexOrThrow(Destination_City)));
		vo.setDistance(cursor.getString(cursor.getColumnIndexOrThrow(Distance)));
		vo.setSourceTime(cursor.getString(cursor
				.getColumnIndexOrThrow(Source_Time)));
		vo.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(Weight)));
		vo.setVolume(cursor.getString(cursor.getColumnIndexOrThrow(Volume)));
		vo.setPackageing(cursor
				.getString(cursor.getColumnIndexOrThrow(Packaging)));
		vo.setNote(cursor.getString(cursor.getColumnIndexOrThrow(Remark)));
		vo.setProviderName(cursor.getString(cursor
				.getColumnIndexOrThrow(Provider_Name)));
		vo.setProviderNumber(cursor.getString(cursor
				.getColumnIndexOrThrow(Provider_Number)));
		vo.setOperateTime(cursor
				.getString(cursor.getColumnIndexOrThrow(Operate_Time)));
		vo.setOperateResult(cursor.getString(cursor
				.getColumnIndexOrThrow(Operate_Result)));
		vo.setOperateResultTime(cursor.getString(cursor
				.getColumnIndexOrThrow(Operate_Result_Time)));
		String visibleStr = cursor.getString(cursor
				.getColumnIndexOrThrow(VisibleStatus));
		// Any stored value other than "1", including NULL, reads as not visible.
		vo.setVisible(Visible.equals(visibleStr)); //true代表当前可见
	}
	
	
	/**
	 * 添加一个监听器
	 * @param listener
	 * @param activityName 表明监听器属于哪个Activity
	 */
	public static void addDataChangeListener(IGoodsDataChangeListener listener,String activityName){
		// activityName is the map key, so one listener per activity is kept.
		dataChangeListenerMap.put(activityName, listener);
	}
	/**
	 * 移除一个监听器
	 * @param listener
	 */
	public static void removeDataChangeListener(IGoodsDataChangeListener listener){
		if(dataChangeListenerMap.containsValue(listener)){
			// Removes a single map entry whose value equals the listener, whatever key it was
			// stored under.
			dataChangeListenerMap.values().remove(listener);
		}
	}
	/**
	 * 数据发生变化通知所有监听该变化的监听器
	 */
	private void notifyDataChange(){
		Collection<IGoodsDataChangeListener> listeners = dataChangeListenerMap.values();
		// Goes over the live values view of the shared static map.
		for(IGoodsDataChangeListener listener : listeners){
			listener.notifyGoodsChange();
		}
	}
	
	/**
	 * 添加一个消息监听器
	 * @param listener
	 * @param activityName 表明监听器属于哪个Activity
	 */
	public static void addMessageChangeListener(IMessageChangeListener listener,String activityName){
		// Same keying by activity name as the data listener map, but in a separate map.
		messageChangeListenerMap.put(activityName, listener);
	}
	/**
	 * 移除一个消息监听器
	 * @param listener
	 */
	public static void removeMessageChangeListener(IMessageChangeListener listener){
		if(messageChangeListenerMap.containsValue(listener)){
			messageChangeListenerMap.values().remove(listener);
		}
	}
	/**
	 * 数据发生变化通知所有监听该变化的消息监听器
	 */
	private void notifyMessageChange(){
		Collection<IMessageChangeListener> listeners = messageChangeListenerMap.values();
		for(IMessageChangeListener listener : listeners){
			// Called only from deleteGoodsById.
			listener.notifyMessageChange();
		}
	}
}
