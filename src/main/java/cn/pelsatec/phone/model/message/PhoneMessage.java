/*
 * Represents one pushed message as stored on the phone. A local id sits alongside the server's
 * systemMessageId, so the two numbering schemes stay separate. messageType says which message
 * class the JSON in content should be read as, and info holds a short summary. Serializable lets a
 * whole message be passed as one object, and read is false for a new instance.
 */
package cn.pelsatec.phone.model.message;

import java.io.Serializable;
import java.util.Date;

/**
 * 推送到手机的消息，content为对应消息类型的对象的JSON
 */
public class PhoneMessage implements Serializable {

	private static final long serialVersionUID = 2952377470823616245L;
	/**
	 * 本地消息id
	 */
	private int id;
	/**
	 * 系统消息id
	 */
	private int systemMessageId;
	/**
	 * 本地业务数据id
	 */
	private int businessId;
	/**
	 * 消息类型，见MessageType
	 */
	private String messageType;
	/**
	 * 消息内容
	 */
	private String content;
	/**
	 * 消息摘要
	 */
	private String info;
	/**
	 * 其他id
	 */
	private long otherId;
	/**
	 * 操作类型
	 */
	private int operateType;
	/**
	 * 消息发出时间
	 */
	private Date operateTime;
	/**
	 * 是否已读
	 */
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSystemMessageId() {
		return systemMessageId;
	}

	public void setSystemMessageId(int systemMessageId) {
		this.systemMessageId = systemMessageId;
	}

	public int getBusinessId() {
		return businessId;
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * otherId is a long while the other ids are ints, so it can hold values beyond the int range.
	 */
	public long getOtherId() {
		return otherId;
	}

	public void setOtherId(long otherId) {
		this.otherId = otherId;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
