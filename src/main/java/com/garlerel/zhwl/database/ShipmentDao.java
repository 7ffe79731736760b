/*
 * Keeps a local SQLite table of shipments for the driver's phone. Rows arrive one at a time from
 * push messages or as a batch from a server sync. Status filters then split them into pending
 * offers, current trips and history. Status changes come from replies, unloading, ratings and city
 * changes, and each of these recalculates the vehicle status held in UserConst from the count of
 * running shipments. Every public method opens the database and closes it in finally, and writes
 * that change rows call back the listeners kept in two static maps keyed by activity name.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelsatec.phone.enums.ShipmentStatus;
import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.ShipmentVo;
import cn.pelsatec.phone.model.message.ShipmentConfirmMessage2Vo;
import cn.pelsatec.phone.model.message.ShipmentStateChangeMessageVo;

import com.garlerel.mobile.tools.DateUtil;
import com.garlerel.mobile.tools.Logger;
import com.garlerel.mobile.tools.StringUtil;
import com.garlerel.zhwl.consts.UserConst;
import com.garlerel.zhwl.consts.VehicleStatus;
import com.garlerel.zhwl.interfaces.IMessageChangeListener;
import com.garlerel.zhwl.interfaces.IShipmentDataChangeListener;
import com.garlerel.zhwl.model.Shipment;
import com.garlerel.zhwl.prefences.PreferencesUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单数据访问对象
 */
public class ShipmentDao extends DatabaseHelper {
	/**
	 * Column names of the SHIPMENT table; getShipmentFromCursor reads every one of them, so each
	 * must exist in the schema or reads fail with IllegalArgumentException.
	 */
	private static final String TABLE_SHIPMENT = "SHIPMENT";// 表名
	private static final String ID = "ID";// 增长ID
	private static final String Shipment_Status = "SHIPMENT_STATUS";
	private static final String System_Message_id = "SYSTEM_MESSAGE_ID";
	private static final String Goods_Name = "GOODS_NAME";// 货物名称
	private static final String Shipment_No = "SHIPMENT_NO";// 运单号码
	private static final String Source_Time = "SOURCE_TIME";// 发货时间
	private static final String Arrive_Time = "ARRIVE_TIME";// 到达时间
	private static final String Source_City = "SOURCE_CITY";// 起始城市
	private static final String Destination_City = "DESTINATION_CITY";// 目的城市
	private static final String Distance = "DISTANCE";// 运单里程
	private static final String Weight = "WEIGHT";// 重量
	private static final String Volume = "VOLUME";// 体积
	private static final String Packaging = "PACKAGING";// 包装
	private static final String Remark = "REMARK";// 备注
	private static final String Receive_Time = "RECEIVE_TIME";// 接收时间
	private static final String Provider_Name = "PROVIDER_NAME";// 提供者姓名
	private static final String Provider_Number = "PROVIDER_NUMBER";// 发布者电话
	private static final String Create_Time = "CREATE_TIME";// 创建时间
	private static final String Costs = "COSTS";// 计费
	private static final String Driver_Comment_Status = "DRIVER_COMMENT_STATUS";// 司机是否已经评论
	private static final String Shipper_Evaluate_Time = "SHIPPER_EVALUATE_TIME";// 货主评论时间
	private static final String Shipper_Evaluate_Content = "SHIPPER_EVALUATE_CONTENT";// 货主评论内容
	private static final String Shipper_Evaluate_Level = "SHIPPER_EVALUATE_LEVEL";// 货主评论级别
	/**
	 * The constant name differs from the column: reply text is stored in OPERATE_RESULT, which is
	 * also the literal used in the raw where clause of queryCurrentShipmentList.
	 */
	private static final String Reply_Result = "OPERATE_RESULT";// 回复结果
	private static final String Reply_Result_Time = "OPERATE_RESULT_TIME";// 回复结果时间
	private static final String Leave_Source_City_Time = "LEAVE_SOURCE_CITY_TIME";// 离开源城市时间
	private static final String Arrive_Desination_City_Time = "ARRIVE_DESINATION_CITY_TIME";// 到达目的城市时间
	private static final String Unload_Time = "UNLOAD_TIME";// 卸货时间

	/** 服务于当前运单的查询语句,即只查询非历史运单 */
	private final String WhereWithoutUnload = Shipment_Status + " != " + ShipmentStatus.reject.getFlag() + " AND "
			+ Shipment_Status + " != " + ShipmentStatus.cancel.getFlag() + " AND " + Shipment_Status + " != "
			+ ShipmentStatus.unload.getFlag() + " AND " + Shipment_Status + " != "
			+ ShipmentStatus.driverunload.getFlag() + " AND " + Shipment_Status + " != "
			+ ShipmentStatus.atuounload.getFlag() + " AND " + Shipment_Status + " != " + ShipmentStatus.rating.getFlag();
	/** 服务于历史运单的查询语句 */
	private final String WhereUnload = Shipment_Status + " = " + ShipmentStatus.driverunload.getFlag() + " OR "
			+ Shipment_Status + " = " + ShipmentStatus.unload.getFlag() + " OR " + Shipment_Status + " = "
			+ ShipmentStatus.atuounload.getFlag() + " OR " + Shipment_Status + " = " + ShipmentStatus.rating.getFlag();

	/** 服务于当前的查询语句,即当前的已经确认的运单 */
	private final String WhereCurrentShipment = Shipment_Status + " = " + ShipmentStatus.confirm.getFlag() + " OR "
			+ Shipment_Status + " = " + ShipmentStatus.atuoconfirm.getFlag() + " OR " + Shipment_Status + " = "
			+ ShipmentStatus.onway.getFlag() + " OR " + Shipment_Status + " = "
			+ ShipmentStatus.arriveDesinationCity.getFlag();
	/**
	 * Only this exact text marks the driver comment as done; null or any other value reads back as
	 * not commented.
	 */
	private final String Commented = "1";// 标识:评论状态，已评论
	/**
	 * Static, so registrations are shared by every ShipmentDao instance; keys are activity names,
	 * so one entry per activity.
	 */
	private static Map<String, IShipmentDataChangeListener> shipmentChangeListenerMap = new HashMap<String, IShipmentDataChangeListener>();
	private static Map<String, IMessageChangeListener> messageChangeListenerMap = new HashMap<String, IMessageChangeListener>();

	/**
	 * Opens the database named by the inherited DATABASE_NAME at DATABASE_VERSION; no context is
	 * passed.
	 */
	public ShipmentDao() {
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 保存运单信息到数据库
	 * 
	 * @param message
	 *            运单信息
	 * @param messageId
	 *            系统通知ID
	 * @param receiveDate
	 *            接收时间
	 */
	public int saveShipment(ShipmentConfirmMessage2Vo message, int messageId, Date receiveDate) {

		// result stays -1 when the insert fails or throws, which is what the caller receives in
		// those cases.
		ContentValues values = new ContentValues();
		int result = -1;

		values.put(System_Message_id, messageId);// 系统通知id
		values.put(Shipment_No, message.getShipmentNo());// 运单号
		values.put(Source_City, message.getSourceCity());// 源城市
		values.put(Destination_City, message.getDestinationCity());// 目的城市
		values.put(Distance, message.getDistance());// 距离
		values.put(Source_Time, message.getSourceTime());// 发货时间
		values.put(Arrive_Time, message.getArriveTime());// 到达时间

		values.put(Weight, message.getWeight());// 重量
		values.put(Volume, message.getVolume());// 体积
		values.put(Goods_Name, message.getGoodsName());// 货物名称
		values.put(Packaging, message.getPacking());// 包装
		values.put(Remark, message.getContext());// 备注
		values.put(Provider_Name, message.getProviderName());// 货物提供者姓名
		// New offers always start in the wait status, so they count as pending offers and are left
		// out of the current-shipment count and first-shipment queries.
		values.put(Shipment_Status, ShipmentStatus.wait.getFlag());// 初始化状态
		values.put(Provider_Number, message.getProviderNumber());// 发布者电话
		values.put(Create_Time, message.getCreateTime());// 创建时间
		// A cost of exactly "0" is stored as an empty string so no zero fee is shown; any other
		// text is kept as given.
		values.put(Costs, "0".equals(message.getCosts()) ? "" : message.getCosts());// 运输费用
		// For single pushed shipments RECEIVE_TIME holds the local arrival time of the message,
		// formatted with the inherited MinutesDateFormat.
		String receiveStr = MinutesDateFormat.format(receiveDate);
		values.put(Receive_Time, receiveStr);// 运单抵达本地时间

		SQLiteDatabase db = null;

		try {
			db = this.getReadableDatabase();
			// 插入数据库
			result = (int) db.insert(TABLE_SHIPMENT, null, values);

			// 插入成功通知运单改变
			if (result != -1) {
				// Listeners are told only when a row was actually inserted.
				notifyShipmentChange();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return result;
	}

	/**
	 * 保存运单信息列表
	 * 
	 * @param vos
	 *            查询到的运单信息列表
	 * @return 已经全部保存成功
	 */
	public boolean includeShipmentList(List<ShipmentVo> vos) {
		// The whole list is written in one transaction, so either every row is kept or none are.
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			db.beginTransaction();

			for (int i = 0; i < vos.size(); i++) {
				ShipmentVo vo = vos.get(i);
				ContentValues values = new ContentValues();

				values.put(Shipment_No, vo.getShipmentNo());// 运单号
				values.put(Source_City, vo.getSourceCity());// 源城市
				values.put(Destination_City, vo.getDestinationCity());// 目的城市
				values.put(Distance, vo.getDistance());// 距离

				values.put(Source_Time, DateUtil.convertDateToString(vo.getSourceTime()));// 发货时间
				values.put(Arrive_Time, DateUtil.convertDateToString(vo.getArriveTime()));// 到达时间

				// 处理重量体积单位显示问题
				String strWeight = vo.getWeight() == null ? "" : vo.getWeight().toString() + "吨";
				String strVolume = vo.getVolume() == null ? "" : vo.getVolume().toString() + "方";

				// 数值转String时有格式化的问题，因此添加单位时要去掉单位前多余的0
				if (strWeight.contains(".") && strWeight.length() > 2 && '0' == strWeight.charAt(strWeight.length() - 2)) {
					// This drops one character before the unit when it is a '0' after the decimal
					// point. For example, BigDecimal 10.50 becomes "10.50吨", and the result is
					// "10.5吨"; an integer such as 100 keeps its zeros. Only a single character is
					// removed, so "10.00吨" becomes "10.0吨".
					strWeight = strWeight.substring(0, strWeight.length() - 2) + strWeight.charAt(strWeight.length() - 1);
				}

				// Same single-zero trim as for weight: "2.50方" becomes "2.5方", while "3方" has no
				// decimal point and is left alone.
				if (strVolume.contains(".") && strVolume.length() > 2 && '0' == strVolume.charAt(strVolume.length() - 2)) {
					strVolume = strVolume.substring(0, strVolume.length() - 2) + strVolume.charAt(strVolume.length() - 1);
				}

				values.put(Weight, strWeight);// 重量
				values.put(Volume, strVolume);// 体积

				values.put(Goods_Name, vo.getGoodsVar());// 货物名称
				values.put(Packaging, vo.getPackType());// 包装
				values.put(Remark, vo.getContext());// 备注
				values.put(Provider_Name, vo.getProviderName());// 货物提供者姓名
				values.put(Provider_Number, vo.getProviderPhone());// 发布者电话

				values.put(Create_Time, DateUtil.convertDateToString(vo.getCreatetime()));// 创建时间
				// DecimalFormat("0") rounds to a whole number, e.g. 1234.6 gives "1235"; a null
				// cost or one that rounds to "0" is stored as an empty string.
				String costs = "";
				if (vo.getOutcomeCost() != null) {
					costs = new DecimalFormat("0").format(vo.getOutcomeCost());

				}
				if(costs.equals("0")){
					costs = "";
				}
				values.put(Costs, costs);// 运输费用
				values.put(Shipment_Status, vo.getStates());// 运单状态
				values.put(Remark, vo.getContext());
				// For synced rows RECEIVE_TIME holds the shipment's effective time, not a local
				// receive time as in saveShipment.
				values.put(Receive_Time, DateUtil.convertDateToString(vo.getShipmentEffectiveTime()));// 提示有效期
				// Synced shipments are marked with the same "有意向" reply text that
				// updateOperateResult treats as an accepted offer.
				values.put(Reply_Result, "有意向");
				// The driver comment flag is set only when the server reports a driver evaluation
				// time; otherwise the column is left unset and reads as not commented.
				if (vo.getDriverEvaTime() != null) {
					values.put(Driver_Comment_Status, Commented);
				}

				/** 离开源城市时间 */
				values.put(Leave_Source_City_Time, DateUtil.convertDateToString(vo.getLeaveSourceCityTime()));
				/** 到达目的城市时间 */
				values.put(Arrive_Desination_City_Time, DateUtil.convertDateToString(vo.getArriveDestCityTime()));

				// Returning false here skips setTransactionSuccessful, so endTransaction in
				// finally rolls back every row inserted in this call.
				if (db.insert(TABLE_SHIPMENT, null, values) == -1) {
					return false;
				}
			}// end for

			// Reached only when every row inserted, so the sync flag below is set only after a
			// full batch.
			db.setTransactionSuccessful();
			PreferencesUtils.setShipmentSynced();// 设置已经同步

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls
			// back.
			db.endTransaction();
			closeDb(db);
		}

		// 通知运单列表改变
		notifyShipmentChange();
		return true;
	}

	/**
	 * 根据ID查询运单
	 * 
	 * @param id
	 *            查询条件
	 * @return 查询到的运单
	 */
	public Shipment queryShipmentById(int id) {
		Shipment shipment = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// The id is an int, so concatenating it into the where clause needs no quoting or
			// binding.
			cursor = db.query(TABLE_SHIPMENT, null, ID + "=" + id, null, null, null, null);

			if (cursor.moveToNext()) {
				shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipment;
	}

	/**
	 * 查询所有运单
	 * 
	 * @return 查询到的运单列表
	 */
	public List<Shipment> queryAllShipment() {
		List<Shipment> shipmentList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();

			// 如下参数分别对应如下：TABLE 表名， columns字段集合 （查询所有字段）， selection 查询条件，selectionArgs
			// 对应于selection（查询条件参数内容），groupBy 分组条件（分组Grout by）中的参数 ，having分组Grout by)中
			// 的条件
			// orderBy排序字段，这些参数又会形成一个完整的语句
			cursor = db.query(TABLE_SHIPMENT, null, null, null, null, null, ID + " " + "DESC");

			// The list is created only when rows exist, so callers get null rather than an empty
			// list when the table is empty.
			if (cursor != null && cursor.getCount() > 0) {
				shipmentList = new ArrayList<Shipment>();
			}

			while (cursor.moveToNext()) {
				Shipment shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
				shipmentList.add(shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipmentList;
	}

	/**
	 * 查询除历史的运单
	 * 
	 * @return 查询到的运单列表
	 */
	public List<Shipment> queryAllShipmentWithoutHistory() {
		List<Shipment> shipmentList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();

			// 如下参数分别对应如下：TABLE 表名， columns字段集合 （查询所有字段）， selection 查询条件，selectionArgs
			// 对应于selection（查询条件参数内容），groupBy 分组条件（分组Grout by）中的参数 ，having分组Grout by)中
			// 的条件
			// orderBy排序字段，这些参数又会形成一个完整的语句
			cursor = db.query(TABLE_SHIPMENT, null, WhereWithoutUnload, null, null, null, ID + " " + "DESC");
			if (cursor != null && cursor.getCount() > 0) {
				shipmentList = new ArrayList<Shipment>();
			}

			while (cursor.moveToNext()) {
				Shipment shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
				shipmentList.add(shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipmentList;
	}

	/**
	 * 查询当前的运单（除历史运单外）
	 * 
	 * @return 查询到的运单列表
	 */

	public List<Shipment> queryCurrentShipmentList() {

		List<Shipment> currentShipmentList = null;
		List<Shipment> agressingShipmentList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query(TABLE_SHIPMENT, null, WhereWithoutUnload, null, null, null,
					ID + " " + "DESC, " + Shipment_Status + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				currentShipmentList = new ArrayList<Shipment>();

				while (cursor.moveToNext()) {
					Shipment shipment = new Shipment();
					getShipmentFromCursor(cursor, shipment);
					currentShipmentList.add(shipment);
				}
			}

			String where = "SHIPMENT_STATUS = ''  AND OPERATE_RESULT != '没兴趣'"
					+ " AND SHIPMENT_STATUS == " + ShipmentStatus.wait.getFlag();
			// The first cursor is closed before the variable is reused for the second query; the
			// finally block closes only the second one.
			closeCursor(cursor);
			cursor = db.query(TABLE_SHIPMENT, null, where, null, null, null, ID + " " + "DESC");
			if (cursor != null && cursor.getCount() > 0) {
				agressingShipmentList = new ArrayList<Shipment>();

				while (cursor.moveToNext()) {
					Shipment shipment = new Shipment();
					getShipmentFromCursor(cursor, shipment);
					agressingShipmentList.add(shipment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		if (currentShipmentList != null || agressingShipmentList != null) {
			List<Shipment> allShipmentList = new ArrayList<Shipment>();
			if (currentShipmentList != null) {
				allShipmentList.addAll(currentShipmentList);
			}

			if (agressingShipmentList != null) {
				allShipmentList.addAll(agressingShipmentList);
			}
		}

		return currentShipmentList;
	}

	/**
	 * 查询当前运单数量
	 * 
	 * @return 当前运单数量，若没有当前运单返回为0
	 */
	public int queryCurrentShipmentCount() {
		int result = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// Only the ID column is fetched since just the number of matching rows is used.
			cursor = db.query(TABLE_SHIPMENT, new String[] { ID }, WhereWithoutUnload
					+ " AND SHIPMENT_STATUS != " + ShipmentStatus.wait.getFlag(), null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = cursor.getCount();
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
	 * 查询第一条当前运单
	 * 
	 * @return 当前运单列表的第一条数据
	 */
	public Shipment queryCurrentFirstShipment() {
		Shipment shipment = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {

			db = this.getReadableDatabase();
			// No ORDER BY is given, so which matching row comes first is left to SQLite.
			cursor = db.query(TABLE_SHIPMENT, null, WhereWithoutUnload + " AND SHIPMENT_STATUS != "
					+ ShipmentStatus.wait.getFlag()/* 排除待接受的运单 */, null, null, null, null);
			// Returns null when no current shipment exists.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
				shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return shipment;
	}

	/**
	 * 查询第一条已经确认的运单
	 * 
	 * @return 当前运单列表的第一条数据
	 */
	public Shipment queryCurrentFristShipment() {
		Shipment shipment = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();

			// Ascending ID returns the oldest shipment among confirmed, auto-confirmed, on-the-way
			// and arrived-at-destination rows.
			cursor = db.query(TABLE_SHIPMENT, null, WhereCurrentShipment, null, null, null, ID + " " + "ASC");
			if (cursor.moveToNext()) {
				shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipment;
	}

	/**
	 * 根据运单号码查询ID
	 * 
	 * @param shipmentNumber
	 *            运单号码
	 * @return 运单ID, 若为0则代表异常或没有查询到
	 */
	public int queryIdByShipmentNumber(String shipmentNumber) {
		// 0 doubles as the not-found and error value.
		int result = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// The shipment number is bound as a ? argument rather than concatenated into the SQL
			// text.
			cursor = db.query(TABLE_SHIPMENT, new String[] { ID }, Shipment_No + " = ?",
					new String[] { String.valueOf(shipmentNumber) }, null, null, null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndexOrThrow(ID));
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
	 * 根据运单号码查询运单
	 * 
	 * @param shipmentNo
	 *            运单号码
	 * @return 运单，若为null则代表异常或没有查询到
	 */
	public Shipment queryShipmentByShipmentNumber(String shipmentNo) {
		Shipment shipment = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query(TABLE_SHIPMENT, null, Shipment_No + " = ?", new String[] { String.valueOf(shipmentNo) },
					null, null, null);
			if (cursor.moveToNext()) {
				shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipment;
	}

	/**
	 * 查询所有历史运单
	 * 
	 * @return 查询到的运单列表
	 */
	public List<Shipment> queryAllHistoryShipment() {
		List<Shipment> shipmentList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// History covers the three unload statuses and rated shipments, newest first.
			cursor = db.query(TABLE_SHIPMENT, null, WhereUnload, null, null, null, ID + " " + "DESC");

			if (cursor != null && cursor.getCount() > 0) {
				shipmentList = new ArrayList<Shipment>();
			}

			while (cursor.moveToNext()) {
				Shipment shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
				shipmentList.add(shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipmentList;
	}

	/**
	 * 查询所有已经确认的运单
	 * 
	 * @return 查询到的运单列表
	 */
	public List<Shipment> queryAllConfirmShipment() {
		List<Shipment> shipmentList = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		// Rows with a null status are left out, and so are offers never accepted (created,
		// waiting, rejected) and cancelled ones.
		String where = Shipment_Status + " notnull and " + Shipment_Status + " not in (?, ?, ?, ?)";
		String[] notConfirmed = { ShipmentStatus.created.getFlag(), ShipmentStatus.wait.getFlag(),
				ShipmentStatus.reject.getFlag(), ShipmentStatus.cancel.getFlag() };
		try {
			db = this.getReadableDatabase();
			// The four excluded flags are bound to the four ? placeholders in order.
			cursor = db.query(TABLE_SHIPMENT, null, where, notConfirmed, null, null, ID + " " + "DESC");
			if (cursor != null && cursor.getCount() > 0) {
				shipmentList = new ArrayList<Shipment>();
			}

			while (cursor.moveToNext()) {
				Shipment shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
				shipmentList.add(shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipmentList;
	}

	/**
	 * 填充数据到运单
	 * 
	 * @param cursor
	 *            数据库查询结果
	 * @param shipment
	 *            要填充的运单
	 */
	private void getShipmentFromCursor(Cursor cursor, Shipment shipment) {
		// Each getColumnIndexOrThrow throws when a column is missing; callers catch that and
		// return their default value.
		shipment.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
		shipment.setShipmentNo(cursor.getString(cursor.getColumnIndexOrThrow(Shipment_No)));
		shipment.setSystemMessageId(cursor.getInt(cursor.getColumnIndexOrThrow(System_Message_id)));
		shipment.setGoodsName(cursor.getString(cursor.getColumnIndexOrThrow(Goods_Name)));
		shipment.setSourceCity(cursor.getString(cursor.getColumnIndexOrThrow(Source_City)));
		shipment.setDestinationCity(cursor.getString(cursor.getColumnIndexOrThrow(Destination_City)));
		shipment.setSourceTime(cursor.getString(cursor.getColumnIndexOrThrow(Source_Time)));
		shipment.setArriveTime(cursor.getString(cursor.getColumnIndexOrThrow(Arrive_Time)));
		shipment.setDistance(cursor.getString(cursor.getColumnIndexOrThrow(Distance)));
		shipment.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(Weight)));
		shipment.setVolume(cursor.getString(cursor.getColumnIndexOrThrow(Volume)));
		shipment.setPackageing(cursor.getString(cursor.getColumnIndexOrThrow(Packaging)));
		shipment.setRemark(cursor.getString(cursor.getColumnIndexOrThrow(Remark)));
		shipment.setReceiveTime(cursor.getString(cursor.getColumnIndexOrThrow(Receive_Time)));
		shipment.setProviderName(cursor.getString(cursor.getColumnIndexOrThrow(Provider_Name)));
		shipment.setProviderNumber(cursor.getString(cursor.getColumnIndexOrThrow(Provider_Number)));
		shipment.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow(Create_Time)));
		shipment.setCosts(cursor.getString(cursor.getColumnIndexOrThrow(Costs)));
		String commentStutus = cursor.getString(cursor.getColumnIndexOrThrow(Driver_Comment_Status));
		// true only for "1"; a null column falls to false.
		shipment.setDriverComment(Commented.equals(commentStutus) ? true : false);
		shipment.setShipperEvaluateTime(cursor.getString(cursor.getColumnIndexOrThrow(Shipper_Evaluate_Time)));
		shipment.setShipperEvaluateContent(cursor.getString(cursor.getColumnIndexOrThrow(Shipper_Evaluate_Content)));
		// A NULL evaluation level is read back as 0 by getFloat.
		shipment.setShipperEvaluateLevel(cursor.getFloat(cursor.getColumnIndexOrThrow(Shipper_Evaluate_Level)));
		shipment.setLeaveSourceCityTime(cursor.getString(cursor.getColumnIndexOrThrow(Leave_Source_City_Time)));
		shipment.setArriveDesinationCityTime(
				cursor.getString(cursor.getColumnIndexOrThrow(Arrive_Desination_City_Time)));
		shipment.setUnloadTime(cursor.getString(cursor.getColumnIndexOrThrow(Unload_Time)));
		shipment.setReplyResult(cursor.getString(cursor.getColumnIndexOrThrow(Reply_Result)));
		shipment.setReplyTime(cursor.getString(cursor.getColumnIndexOrThrow(Reply_Result_Time)));
		// 处理运单状态
		String statutsStr = cursor.getString(cursor.getColumnIndexOrThrow(Shipment_Status));
		// The stored flag text is mapped back to a ShipmentStatus via getStatusByFlag.
		shipment.setShipmentStatus(ShipmentStatus.getStatusByFlag(statutsStr));
	}

	/**
	 * 删除运单根据ID
	 * 
	 * @param id
	 *            运单ID
	 * @return 是否成功
	 */
	public boolean deleteShipmentById(int id) {
		SQLiteDatabase db = null;

		try {
			db = this.getReadableDatabase();
			// Returns false when no row has that ID, and then no listeners are notified.
			int result = db.delete(TABLE_SHIPMENT, ID + " = " + id, null);
			if (result == 0) {
				return false;
			}

			// 删除运单后根据当前运单数量更新卡车状态
			updateVehicleByCurrentShipmentCount();

			// 通知消息改变
			notifyMessageChange();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 更新运单回复状态
	 * 
	 * @param shipmentNo
	 *            回复的运单编号
	 * @param replyResult
	 *            回复内容
	 * @return 是否成功
	 */
	public boolean updateOperateResult(String shipmentNo, String replyResult) {
		ContentValues values = new ContentValues();
		values.put(Reply_Result, replyResult);
		// Reply time is always the current time, in minute format.
		String replyTime = MinutesDateFormat.format(new Date());
		values.put(Reply_Result_Time, replyTime);
		// Only these two reply texts change the status: "没兴趣" rejects, "有意向" confirms; any other
		// text updates only the reply columns.
		if ("没兴趣".equals(replyResult)) {
			values.put(Shipment_Status, ShipmentStatus.reject.getFlag());
		} else if("有意向".equals(replyResult)){
			values.put(Shipment_Status, ShipmentStatus.confirm.getFlag());
		}
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// Matches by shipment number; 0 updated rows means no such shipment and the method
			// returns false.
			int count = db.update(TABLE_SHIPMENT, values, Shipment_No + " = ?", new String[] { String.valueOf(shipmentNo) });
			if (count == 0) {
				return false;
			}
			// An accepted offer changes the running-shipment count, so the vehicle status is
			// recalculated, which also notifies list listeners; other replies notify list
			// listeners directly.
			if ("有意向".equals(replyResult)) {
				// 回复成有意向，则根据当前运单数量更新卡车状态
				updateVehicleByCurrentShipmentCount();
				values.put(Shipment_Status, ShipmentStatus.confirm.getFlag());
			} else {
				notifyShipmentChange();
			}
			// Per-shipment listeners are notified in every successful case, after the list-level
			// notification.
			notifyShipmentChange(shipmentNo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 根据运单编号更新运单状态
	 * 
	 * @param shipmentNo
	 *            运单编号
	 * @param shipmentStatus
	 *            运单状态
	 * @return 是否成功
	 */
	public boolean updateStatusByshipmentNo(String shipmentNo, String shipmentStatus) {
		ContentValues values = new ContentValues();
		// The status flag is stored as given; no check is made that it is a known ShipmentStatus
		// flag.
		values.put(Shipment_Status, shipmentStatus);
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			int count = db.update(TABLE_SHIPMENT, values, Shipment_No + " = ?", new String[] { String.valueOf(shipmentNo) });
			if (count == 0) {
				return false;
			}
			// 根据当前运单数量更新卡车状态
			updateVehicleByCurrentShipmentCount();
			notifyShipmentChange(shipmentNo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 根据运单编号更新运单状态为"卸货"
	 * 
	 * @param shipmentNo
	 *            运单编号
	 * @param shipmentStatus
	 *            运单状态
	 * @param unloadTime
	 *            卸货时间
	 * @return 是否成功
	 */
	public boolean updateUnloadStatusByshipmentNo(String shipmentNo, String shipmentStatus, String unloadTime) {
		ContentValues values = new ContentValues();

		values.put(Shipment_Status, shipmentStatus);
		// A given unload time is parsed with the inherited SimpleDateFormat and stored in minute
		// format; an empty one means now.
		if (StringUtil.isNotEmpty(unloadTime)) {
			try {
				values.put(Unload_Time, MinutesDateFormat.format(SimpleDateFormat.parse(unloadTime)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			values.put(Unload_Time, MinutesDateFormat.format(new Date()));
		}

		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			int count = db.update(TABLE_SHIPMENT, values, Shipment_No + " = ?", new String[] { String.valueOf(shipmentNo) });
			if (count == 0) {
				return false;
			}
			// 根据当前运单数量更新卡车状态
			updateVehicleByCurrentShipmentCount();
			notifyShipmentChange(shipmentNo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 根据运单编号更新运单的货主评论信息
	 * 
	 * @param shipmentStatusChange
	 *            运单状态变更信息
	 * @return 是否成功
	 */
	public boolean updateShipperCommentByshipmentNo(ShipmentStateChangeMessageVo shipmentStatusChange) {
		// These conversions run before the try block, so any exception they throw reaches the
		// caller instead of returning false.
		double driverSorce = Double.valueOf(shipmentStatusChange.getDriverScore());
		double vehicleSorce = Double.valueOf(shipmentStatusChange.getVehicleSocre());

		ContentValues values = new ContentValues();
		// The stored level is the mean of the two scores, e.g. driver 4 and vehicle 5 store 4.5.
		values.put(Shipper_Evaluate_Level, ((driverSorce + vehicleSorce) / 2));
		values.put(Shipper_Evaluate_Content, shipmentStatusChange.getShipperEvaContent());
		// Rating moves the shipment into history, because rating is one of the history statuses.
		values.put(Shipment_Status, ShipmentStatus.rating.getFlag());

		String uploadTime = shipmentStatusChange.getChangeTime();

		// Same time handling as unloading: a parsed change time in minute format, now if empty,
		// and no time column on a parse failure.
		if (StringUtil.isNotEmpty(uploadTime)) {
			try {
				values.put(Shipper_Evaluate_Time, MinutesDateFormat.format(SimpleDateFormat.parse(uploadTime)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			values.put(Shipper_Evaluate_Time, MinutesDateFormat.format(new Date()));
		}

		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			int count = db.update(TABLE_SHIPMENT, values, Shipment_No + " = ?",
					new String[] { String.valueOf(shipmentStatusChange.getShipmentNo()) });
			if (count == 0) {
				return false;
			}

			// The vehicle status is not recalculated here; both per-shipment and list listeners
			// are told directly.
			notifyShipmentChange(shipmentStatusChange.getShipmentNo());
			notifyShipmentChange();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 根据运单编号更新运单的司机评论状态
	 * 
	 * @param shipmentNo
	 *            运单编号
	 * @return 是否成功
	 */
	public boolean updateDriverCommentStatusByshipmentNo(String shipmentNo) {
		ContentValues values = new ContentValues();
		// Stores the marker that getShipmentFromCursor reads back as driver-commented.
		values.put(Driver_Comment_Status, Commented);

		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			int count = db.update(TABLE_SHIPMENT, values, Shipment_No + " = ?", new String[] { String.valueOf(shipmentNo) });
			if (count == 0) {
				return false;
			}

			notifyShipmentChange(shipmentNo);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}

		return false;
	}

	/**
	 * 根据当前城市更新已经确认或运输中的运单的状态
	 * 
	 * @param cityName
	 *            当前城市
	 */
	public void updateShipmentStatusByCurrentCity(String cityName) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.getReadableDatabase();
			// 已确认且当前城市不是始发城市的运单更新为运输中
			ContentValues departureValues = new ContentValues();

			// One timestamp serves both transitions, as the leave time or the arrival time.
			String leaveCityTime = MinutesDateFormat.format(new Date());
			departureValues.put(Leave_Source_City_Time, leaveCityTime);
			departureValues.put(Shipment_Status, ShipmentStatus.onway.getFlag());

			// 满足离开始发城市标准的一批运单
			int result = db.update(TABLE_SHIPMENT, departureValues,
					Shipment_Status + " = '" + ShipmentStatus.confirm.getFlag() + "' and " + Source_City + " != ?",
					new String[] { String.valueOf(cityName) });

			// 如果有就更新卡车状态，如果没有就进行下一种情况的查询
			if (result != 0) {
				updateVehicleByCurrentShipmentCount();
				Logger.i(result + "条运单状态被更新为" + ShipmentStatus.onway.getDescrption());
			} else {
				// 运输中且当前城市为目的城市的运单更新为到达目的城市
				ContentValues arriveValues = new ContentValues();
				arriveValues.put(Arrive_Desination_City_Time, leaveCityTime);
				arriveValues.put(Shipment_Status, ShipmentStatus.arriveDesinationCity.getFlag());

				// Step two: on-the-way shipments whose destination equals the current city become
				// arrived.
				int arriveResult = db.update(TABLE_SHIPMENT, arriveValues, Shipment_Status + " = '"
						+ ShipmentStatus.onway.getFlag() + "' and " + Destination_City + " = ?",
						new String[] { String.valueOf(cityName) });
				if (arriveResult != 0) {
					updateVehicleByCurrentShipmentCount();
					Logger.i(
							arriveResult + "条运单状态被更新为" + ShipmentStatus.arriveDesinationCity.getDescrption());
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
	 * 返回历史运单信息
	 * 
	 * @return [运单数、总里程]
	 */
	public String[] queryShipmentHistoryInfo() {
		String[] infos = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.getReadableDatabase();
			// Counts history rows and sums their distances in one row, e.g. distances 120 and 80
			// give {"2", "200"}.
			String sql = "select count(" + ID + ") count, sum(" + Distance + ") distanceSum from "
					+ TABLE_SHIPMENT + " where " + WhereUnload;

			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int shipmentCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				// Returns null rather than an array when there is no history.
				if (shipmentCount == 0) {
					return infos;
				}
				infos = new String[2];
				infos[0] = String.valueOf(shipmentCount);
				infos[1] = cursor.getString(cursor.getColumnIndexOrThrow("distanceSum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return infos;
	}

	/**
	 * 返回评论信息
	 * 
	 * @return 评论等级
	 */
	public float queryHistoryAvgEvaluate() {
		float avgEvaluate = 0f;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.getReadableDatabase();
			// Averages over every row, not just history; SQL avg skips NULL levels, and if all are
			// NULL the result is NULL, which getFloat reads as 0.
			String sql = "select avg(" + Shipper_Evaluate_Level + ") avgEvaluate from " + TABLE_SHIPMENT;

			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				avgEvaluate = cursor.getFloat(cursor.getColumnIndexOrThrow("avgEvaluate"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return avgEvaluate;
	}

	/**
	 * 获取第一条正在抢单的运单
	 * 
	 * @return 第一条正在抢单的运单
	 */
	public Shipment queryAgressingFristShipment() {
		Shipment shipment = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();

			// Pending offers are rows in the wait status; ascending ID returns the oldest one.
			String where = Shipment_Status + " = " + ShipmentStatus.wait.getFlag();
			cursor = db.query(TABLE_SHIPMENT, null, where, null, null, null, ID + " " + "ASC");
			if (cursor.moveToNext()) {
				shipment = new Shipment();
				getShipmentFromCursor(cursor, shipment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}

		return shipment;
	}

	/**
	 * 根据当前（已确认）运单数量更新车辆状态
	 */
	private void updateVehicleByCurrentShipmentCount() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// An aggregate count returns exactly one row even for an empty table, so the branch
			// below runs on every call that does not throw.
			cursor = db.query(TABLE_SHIPMENT, new String[] { "count(" + ID + ") as shipmentCount" },
					WhereCurrentShipment, null, null, null, ID + " " + "ASC");
			if (cursor.moveToNext()) {
				int shipmentCount = cursor.getInt(cursor.getColumnIndex("shipmentCount"));
				DriverAndVehicleVo vo = UserConst.getDriverAndVehicle();
				// 有当前运单就更新卡车状态为已装载；没有的话，如果当前状态为已装载就更新为未知，其他的车辆状态不变
				if (shipmentCount > 0 && UserConst.getDriverAndVehicle().getVehiceleStatus() != VehicleStatus.loaded
						.getFlag()) {
					vo.setVehiceleStatus(VehicleStatus.loaded.getFlag());
					UserConst.setDriverAndVehicle(vo);
				} else if (shipmentCount == 0 && UserConst.getDriverAndVehicle()
						.getVehiceleStatus() == VehicleStatus.loaded.getFlag()) {
					vo.setVehiceleStatus(VehicleStatus.unknown.getFlag());
					UserConst.setDriverAndVehicle(vo);
				}

				// 通知改变
				notifyShipmentChange();
				notifyMessageChange();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
	}

	/**
	 * 添加运单变化监听
	 * 
	 * @param listener
	 *            运单变化监听
	 * @param activityName
	 *            监听来源
	 */
	public static void addDataChangeListener(IShipmentDataChangeListener listener, String activityName) {
		// Registering again under the same activity name replaces the earlier listener.
		shipmentChangeListenerMap.put(activityName, listener);
	}

	/**
	 * 移除运单变化监听
	 * 
	 * @param listener
	 *            运单变化监听
	 */
	public static void removeDataChangeListener(IShipmentDataChangeListener listener) {
		if (shipmentChangeListenerMap.containsValue(listener)) {
			// values().remove removes only the first entry mapped to this listener, in HashMap
			// iteration order.
			shipmentChangeListenerMap.values().remove(listener);
		}
	}

	/**
	 * 通知运单改变
	 */
	private void notifyShipmentChange() {
		// Listeners run synchronously on the caller's thread, in HashMap iteration order.
		for (IShipmentDataChangeListener listener : shipmentChangeListenerMap.values()) {
			listener.notifyShipmentChange();
		}
	}

	/**
	 * 通知某一个运单有改变
	 * 
	 * @param shipmentNo
	 *            运单号
	 */
	private void notifyShipmentChange(String shipmentNo) {
		// Used after single-shipment updates so screens can refresh just the shipment with this
		// number.
		for (IShipmentDataChangeListener listener : shipmentChangeListenerMap.values()) {
			listener.notifyShipmentChange(shipmentNo);
		}
	}

	/**
	 * 添加消息变化监听
	 * 
	 * @param listener
	 *            消息变化监听
	 * @param activityName
	 *            监听来源
	 */
	public static void addMessageChangeListener(IMessageChangeListener listener, String activityName) {
		// One message listener per activity name; a later registration under the same name
		// replaces the earlier one.
		messageChangeListenerMap.put(activityName, listener);
	}

	/**
	 * 移除消息变化监听
	 * 
	 * @param listener
	 *            消息变化监听
	 */
	public static void removeMessageChangeListener(IMessageChangeListener listener) {
		if (messageChangeListenerMap.containsValue(listener)) {
			messageChangeListenerMap.values().remove(listener);
		}
	}

	/**
	 * 通知消息改变
	 */
	private void notifyMessageChange() {
		// Called after deletes and after each vehicle status recount; listeners run synchronously
		// on the caller's thread.
		for (IMessageChangeListener listener : messageChangeListenerMap.values()) {
			listener.notifyMessageChange();
		}
	}

}
