/*
 * Plain bean for one goods offer kept on the device. It holds ids linking it to a system message
 * and a system goods record, route cities, load time, weight, volume, packaging, notes, contact
 * details, when it was received, the reply given and a visibility flag. Every value other than the
 * ids and the flag is a string, so units and date formats are left to whoever fills it. The system
 * goods id and the visibility flag have setters but no getters here, so this class gives no way to
 * read them back.
 */
package com.garlerel.zhwl.model;

/**
 * 本地保存的货源信息
 */
public class Goods {

	/**
	 * Numeric id, 0 until set, separate from the system message id.
	 */
	private int id;
	/**
	 * 系统消息ID
	 */
	private int systemMessageId;
	/**
	 * 系统货源ID
	 */
	private String systemGoodsId;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 起点城市
	 */
	private String sourceCity;
	/**
	 * 终点城市
	 */
	private String destinationCity;
	/**
	 * 距离
	 */
	private String distance;
	/**
	 * 装货时间
	 */
	private String sourceTime;
	/**
	 * 重量
	 */
	private String weight;
	/**
	 * 体积
	 */
	private String volume;
	/**
	 * 包装
	 */
	private String packageing;
	/**
	 * 备注
	 */
	private String note;
	/**
	 * 联系姓名
	 */
	private String providerName;
	/**
	 * 联系号码
	 */
	private String providerNumber;
	/**
	 * 接收时间
	 */
	private String operateTime;
	/**
	 * 回复结果
	 */
	private String operateResult;
	/**
	 * 回复时间
	 */
	private String operateResultTime;
	/**
	 * 是否可见
	 */
	private boolean visible;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The system message id is an int while the system goods id is a String, so the two cannot be
	 * used as interchangeable keys.
	 */
	public int getSystemMessageId() {
		return systemMessageId;
	}

	public void setSystemMessageId(int systemMessageId) {
		this.systemMessageId = systemMessageId;
	}

	public void setSystemGoodsId(String systemGoodsId) {
		this.systemGoodsId = systemGoodsId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceCity() {
		return sourceCity;
	}

	public void setSourceCity(String sourceCity) {
		this.sourceCity = sourceCity;
	}

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSourceTime() {
		return sourceTime;
	}

	public void setSourceTime(String sourceTime) {
		this.sourceTime = sourceTime;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getPackageing() {
		return packageing;
	}

	public void setPackageing(String packageing) {
		this.packageing = packageing;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderNumber() {
		return providerNumber;
	}

	public void setProviderNumber(String providerNumber) {
		this.providerNumber = providerNumber;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getOperateResult() {
		return operateResult;
	}

	/**
	 * The reply result and its time are plain strings, so any set of allowed values is kept by the
	 * caller and not checked here.
	 */
	public void setOperateResult(String operateResult) {
		this.operateResult = operateResult;
	}

	public String getOperateResultTime() {
		return operateResultTime;
	}

	public void setOperateResultTime(String operateResultTime) {
		this.operateResultTime = operateResultTime;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
