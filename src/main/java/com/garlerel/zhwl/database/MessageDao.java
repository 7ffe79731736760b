/*
 * Stores phone messages in one SQLite table and reads them back as MessageData objects, using the
 * database name, version and date format inherited from DatabaseHelper. Every method opens the
 * database into the shared db field and works inside a try block that prints and swallows
 * exceptions. It closes the cursor and the database in finally, so on failure callers see only
 * false, null, zero or an empty list. Inserts, deletes by ID or system ID, and read-status updates
 * that change at least one row then call every listener in the static map, which all instances
 * share. deleteAll and receipt updates do not notify.
 */
package com.garlerel.zhwl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.pelsatec.phone.enums.MessageType;
import cn.pelsatec.phone.model.message.PhoneMessage;

import com.garlerel.zhwl.interfaces.IMessageChangeListener;
import com.garlerel.zhwl.model.MessageData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息数据库操作类
 */
public class MessageDao extends DatabaseHelper {
	/** 表名:消息数据 **/
	public static final String TableMessageData = "MESSAGE_DATA";

	/** 集合:监听数据变化的类的集合 **/
	private static Map<String, IMessageChangeListener> dataChangeListenerMap = new HashMap<String, IMessageChangeListener>();
	/** 字段：ID **/
	private static final String ID = "ID";
	/** 字段:消息类型 **/
	private static final String MessageTypeFlag = "MESSAGE_TYPE";
	/** 字段:消息内容 **/
	private static final String Content = "CONTENT";
	/** 字段:相关自定义描述 **/
	private static final String Info = "INFO";
	/** 字段:手机消息操作类型 **/
	private static final String OperateType = "OPERATE_TYPE";
	/** 字段:其他ID **/
	private static final String OtherId = "OTHER_ID";
	/** 字段:阅读状态 **/
	private static final String ReadStatus = "READ";
	/** 字段:手机消息操作时间 **/
	private static final String OperateTime = "OPERATE_TIME";
	/** 字段:系统消息Id **/
	private static final String SystemMessageId = "SYSTEM_MESSAGE_ID";
	/** 字段:业务ID **/
	private static final String BusinessId = "BUSINESS_ID";
	/** 字段:回执状态 **/
	private static final String ReceiptStatus = "RECEIPT";

	/** 已读 字符 **/
	private final String Read = "1";// 已阅
	/** 未读 字符 **/
	private final String UnRead = "0";// 未阅

	/**
	 * Reassigned at the start of each method and closed in its finally block, so no open handle is
	 * kept between calls.
	 */
	private SQLiteDatabase db;

	public MessageDao() {
		super(null, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void deleteAll() {
		try {
			db = this.getReadableDatabase();
			// A null where clause removes every row, and no listener is told about it.
			db.delete(TableMessageData, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
	}

	/**
	 * Stores the message with its receipt flag set to "0".
	 */
	public boolean saveMessage(PhoneMessage message) {
		return saveMessage(message, false);
	}

	/**
	 * 保存当前消息记录
	 * 
	 * @param message
	 * @param receiptStatus
	 * @return
	 */
	public boolean saveMessage(PhoneMessage message, boolean receiptStatus) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put(Content, message.getContent());
		values.put(MessageTypeFlag, message.getMessageType());
		values.put(OtherId, message.getOtherId());
		// Stored from a boolean, while getMessagesFromCursor reads this column back as text and
		// treats only "1" as read.
		values.put(ReadStatus, message.isRead());
		// Receipt is kept as the same "1"/"0" text flags used for the read status.
		values.put(ReceiptStatus, receiptStatus ? Read : UnRead);
		values.put(OperateType, message.getOperateType());
		values.put(Info, message.getInfo());
		values.put(SystemMessageId, message.getSystemMessageId());
		values.put(BusinessId, message.getBusinessId());
		try {
			// Formatting runs before the database is opened, so a formatting failure skips the
			// insert and returns false.
			String operateTime = StandardDateFormatFrom.format(message
					.getOperateTime());
			values.put(OperateTime, operateTime);
			db = this.getReadableDatabase();
			// insert returns the new row ID, or -1 when the row could not be added; the result is
			// narrowed to int.
			int newId = (int) db.insert(TableMessageData, null, values);
			if (newId != -1) {
				result = true;
				// Writes the generated ID back into the caller's object so it can later be passed
				// to the by-ID methods.
				message.setId(newId);
				this.notifyDataChange();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 删除消息
	 * 
	 * @param messageNo
	 * @return
	 */
	public boolean deleteMessageById(int messageNo) {
		boolean result = false;
		try {
			db = this.getReadableDatabase();
			// count is the number of rows removed; 0 means no row had that ID, so false is
			// returned and listeners are not called.
			int count = db.delete(TableMessageData, ID + " = " + messageNo,
					null);
			if (count != 0) {
				result = true;
				this.notifyDataChange();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 删除发货确认消息
	 * 
	 * @param messageId
	 * @return
	 */
	public boolean deleteGoodsMessageById(int messageId, int goodsId) {
		boolean result = false;
		try {
			db = this.getReadableDatabase();
			int count = db.delete(TableMessageData, ID + " = " + messageId,
					null);
			if (count != 0) {
				result = true;
				// The goods row is removed only after a message row was deleted; goodsId is not
				// checked against the message, so the caller must pass the matching pair.
				DaoFactory.getInstance().getGoodsDao()
						.deleteGoodsById(goodsId);
				this.notifyDataChange();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 删除发货确认消息
	 * 
	 * @param systemMessageId
	 * @return
	 */
	public boolean deleteGoodsMessageBySystemId(int systemMessageId, int goodsId) {
		boolean result = false;
		try {
			db = this.getReadableDatabase();
			// Matches on system message ID, so every local row carrying that ID is removed and
			// count may exceed 1.
			int count = db.delete(TableMessageData, SystemMessageId + " = "
					+ systemMessageId, null);
			if (count != 0) {
				result = true;
				DaoFactory.getInstance().getGoodsDao()
						.deleteGoodsById(goodsId);
				this.notifyDataChange();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 修改已看消息的阅读状态
	 * 
	 * @param messageNo
	 * @return
	 */
	public boolean updateMessageReaded(int messageNo) {
		boolean result = false;
		ContentValues values = new ContentValues();
		// Only the READ column changes; a row that was already read still counts as updated, so
		// true is returned whenever the ID exists.
		values.put(ReadStatus, Read);
		try {
			db = this.getReadableDatabase();
			int count = db.update(TableMessageData, values, ID + " = "
					+ messageNo, null);
			if (count != 0) {
				result = true;
				this.notifyDataChange();
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 设置消息收据状态为已回执
	 * 
	 * @param messageNo
	 * @return
	 */
	public boolean updateMessageReceiptStatus(int messageNo) {
		boolean result = false;
		ContentValues values = new ContentValues();
		// The read flag "1" is reused here to mean receipted.
		values.put(ReceiptStatus, Read);
		try {
			db = this.getReadableDatabase();
			int count = db.update(TableMessageData, values, ID + " = "
					+ messageNo, null);
			// No listener is called, so views showing receipt state are not refreshed by this
			// change.
			if (count != 0) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return result;
	}

	/**
	 * 根据ID获取消息记录
	 * 
	 * @param id
	 * @return
	 */
	public MessageData getMessageById(int id) {
		MessageData message = null;

		// For example, id 12 gives the clause ID=12.
		String sql = ID + "=" + id;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query(TableMessageData, null, sql, null, null, null,
					ID + " ASC");
			// Only the first row is read; with no match, or on any exception, the method returns
			// null.
			if (cursor.moveToNext()) {
				message = new MessageData();
				this.getMessagesFromCursor(cursor, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return message;
	}

	/**
	 * 根据系统消息ID获取消息记录
	 * 
	 * @param systemMessageId
	 * @return
	 */
	public MessageData getMessageBySystemId(int systemMessageId) {
		MessageData message = null;

		String sql = SystemMessageId + "=" + systemMessageId;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// If several rows share the system ID, ascending order returns the one with the lowest
			// ID.
			cursor = db.query(TableMessageData, null, sql, null, null, null,
					ID + " ASC");
			if (cursor.moveToNext()) {
				message = new MessageData();
				this.getMessagesFromCursor(cursor, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return message;
	}

	/**
	 * 查询所有消息(按阅读状态、类型排序，ID倒序)
	 * 
	 * @return
	 */
	public List<MessageData> queryAllMessage() {
		List<MessageData> messageList = new ArrayList<MessageData>();
		// Unread rows (READ 0) come first, then type ascending, then highest ID first; rows (ID 5,
		// read), (ID 7, unread, type 2) and (ID 3, unread, type 1) come out as 3, 7, 5.
		String orderBy = ReadStatus + " ASC, " + MessageTypeFlag + " ASC, " + ID
				+ " DESC";
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.query(TableMessageData, null, null, null, null, null,
					orderBy);
			while (cursor.moveToNext()) {
				MessageData message = new MessageData();
				this.getMessagesFromCursor(cursor, message);
				messageList.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return messageList;
	}

	/** 查询所有带有业务的消息，排除发货确认和货物类型消息 **/
	public List<MessageData> queryAllMessageWithBusiness() {
		List<MessageData> messageList = new ArrayList<MessageData>();
		String orderBy = ReadStatus + " ASC, " + MessageTypeFlag + " ASC, " + ID
				+ " DESC";
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			// Shipment-confirm and goods messages are excluded by their type flags; the same
			// ordering as queryAllMessage then applies.
			String sql = MessageTypeFlag + " != "
					+ MessageType.shipmentConfirm.getFlag() + " AND "
					+ MessageTypeFlag + " != " + MessageType.goods.getFlag();
			cursor = db.query(TableMessageData, null, sql, null, null, null,
					orderBy);
			while (cursor.moveToNext()) {
				MessageData message = new MessageData();
				this.getMessagesFromCursor(cursor, message);
				messageList.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return messageList;
	}

	/**
	 * 根据类型查询消息
	 * 
	 * @param messageType
	 * @return
	 */
	public List<MessageData> queryMessageByType(int messageType) {
		List<MessageData> messageList = new ArrayList<MessageData>();
		String sql = MessageTypeFlag + "=" + messageType;
		// Within one type, unread rows come first, then highest ID first.
		String orderBy = ReadStatus + " ASC, " + ID + " DESC";
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db
					.query(TableMessageData, null, sql, null, null, null,
							orderBy);
			while (cursor.moveToNext()) {
				MessageData message = new MessageData();
				this.getMessagesFromCursor(cursor, message);
				messageList.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return messageList;
	}

	/**
	 * 获取指定类型的未读消息数量
	 * 
	 * @param messageType
	 * @return
	 */
	public int getMessageCount(int messageType) {
		Cursor cursor = null;
		int count = 0;
		try {
			db = this.getReadableDatabase();
			// The selection values are bound as strings, UnRead "0" and the type number as text;
			// only the ID column is fetched, since only the row count is used.
			cursor = db.query(TableMessageData, new String[] { ID },
					ReadStatus + "= ? AND " + MessageTypeFlag + "= ?",
					new String[] { UnRead, String.valueOf(messageType) }, null,
					null, null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return count;
	}

	public int getMessageCount() {
		Cursor cursor = null;
		int count = 0;
		try {
			db = this.getReadableDatabase();
			// Counts unread rows of every type; the literal 0 matches the UnRead flag.
			cursor = db.query(TableMessageData, new String[] { ID },
					ReadStatus + "= 0" , null, null,
					null, null);
			if(cursor!=null){
				count = cursor.getCount();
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
	 * 判断是否有未读消息（不按参数中的类型过滤）
	 * 
	 * @param messgeType
	 */
	public boolean haveTypeMessage(String messgeType) {
		Cursor cursor = null;
		int count = 0;
		try {
			db = this.getReadableDatabase();
			// Returning inside try still runs finally, so the cursor and database are closed
			// before the boolean reaches the caller; the last false is reached only after an
			// exception.
			cursor = db.query(TableMessageData, new String[] { ID },
					ReadStatus + "= 0", null, null, null, null);
			count = cursor.getCount();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDb(db);
		}
		return false;
	}

	/**
	 * Copies the current cursor row into message, so callers must have moved the cursor onto a
	 * row; the system and business ID columns use getColumnIndexOrThrow, so a missing one throws
	 * at once.
	 */
	private void getMessagesFromCursor(Cursor cursor, MessageData message) {
		message.setId(cursor.getInt(cursor.getColumnIndex(ID)));
		message.setSystemMessageId(cursor.getInt(cursor
				.getColumnIndexOrThrow(SystemMessageId)));
		message.setBusinessId(cursor.getInt(cursor
				.getColumnIndexOrThrow(BusinessId)));
		message.setMessageType(cursor.getString(cursor
				.getColumnIndex(MessageTypeFlag)));
		message.setContent(cursor.getString(cursor.getColumnIndex(Content)));
		message.setInfo(cursor.getString(cursor.getColumnIndex(Info)));
		message.setOtherId(cursor.getLong(cursor.getColumnIndex(OtherId)));
		message.setOperateType(cursor.getInt(cursor
				.getColumnIndex(OperateType)));

		String operationTime = cursor.getString(cursor
				.getColumnIndex(OperateTime));
		try {
			// A time string the format cannot parse leaves the operate time unset instead of
			// failing the whole row.
			message.setOperateTime(StandardDateFormatFrom.parse(operationTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String readStatus = cursor.getString(cursor.getColumnIndex(ReadStatus));
		// Only the exact text "1" reads as true; any other stored value counts as unread, and the
		// receipt flag below follows the same rule.
		message.setRead(readStatus.equals(Read) ? true : false);

		String receiptStatus = cursor.getString(cursor.getColumnIndex(ReceiptStatus));
		message.setReceipt(receiptStatus.equals(Read) ? true : false);
	}

	/**
	 * 添加消息改变时监听
	 * 
	 * @param listenerValue
	 *            实现的监听对象
	 * @param keyValue
	 *            当前类实例键
	 */
	public static void addDataChangeListener(
			IMessageChangeListener listenerValue, String keyValue) {
		// put replaces any listener already stored under keyValue, so one key holds one listener.
		dataChangeListenerMap.put(keyValue, listenerValue);
	}

	/**
	 * 移除消息改变时监听
	 * 
	 * @param listenerValue
	 *            实现的移除的监听对象
	 */
	public static void removeDataChangeListener(
			IMessageChangeListener listenerValue) {
		// values().remove drops one map entry holding this listener; if it was registered under
		// several keys, the others remain.
		if (dataChangeListenerMap.containsValue(listenerValue)) {
			// 监听对象是映射的值，需按值移除
			dataChangeListenerMap.values().remove(listenerValue);
		}
	}

	/** 通知所有与消息相关的组件更新数据 **/
	private void notifyDataChange() {
		// Listeners run synchronously on the calling thread, inside the caller's try block and
		// before the database is closed.
		for (IMessageChangeListener listener : dataChangeListenerMap.values()) {
			listener.notifyMessageChange();
		}
	}
}
