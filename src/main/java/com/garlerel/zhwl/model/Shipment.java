/*
 * Plain bean for one shipment kept on the device. It carries the shipment number, goods and route
 * details, the provider's contact, and timestamps from creation through leaving the source city,
 * arriving and unloading. It also holds driver and shipper evaluation data, the reply given and a
 * ShipmentStatus. All times, the distance, weight, volume and costs are strings, so their formats
 * come from whoever fills them; only the evaluation level is a float and the status an enum. The
 * list screen reads the number, provider name, status, cities, goods name, weight and source time,
 * and uses the reply result to choose which detail screen to open.
 */
package com.garlerel.zhwl.model;

import cn.pelsatec.phone.enums.ShipmentStatus;

/**
 * 本地保存的运单信息
 */
public class Shipment {

	/**
	 * Numeric id, 0 until set; the list screen passes it to either detail screen as
	 * shipmentMessageId.
	 */
	private int id;
	/**
	 * 系统通知id
	 */
	private int systemMessageId;
	/**
	 * 运单号
	 */
	private String shipmentNo;
	/**
	 * 货物名称
	 */
	private String goodsName;
	/**
	 * 源城市
	 */
	private String sourceCity;
	/**
	 * 目的城市
	 */
	private String destinationCity;
	/**
	 * 发货时间
	 */
	private String sourceTime;
	/**
	 * 到达时间
	 */
	private String arriveTime;
	/**
	 * 距离
	 */
	private String distance;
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
	private String remark;
	/**
	 * 运单抵达本地时间
	 */
	private String receiveTime;
	/**
	 * 货物提供者姓名
	 */
	private String providerName;
	/**
	 * 发布者电话
	 */
	private String providerNumber;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 运输费用
	 */
	private String costs;
	/**
	 * 司机是否已评价
	 */
	private boolean driverComment;
	/**
	 * 货主评价时间
	 */
	private String shipperEvaluateTime;
	/**
	 * 货主评价内容
	 */
	private String shipperEvaluateContent;
	/**
	 * 货主评价等级
	 */
	private float shipperEvaluateLevel;
	/**
	 * 离开源城市时间
	 */
	private String leaveSourceCityTime;
	/**
	 * 到达目的城市时间
	 */
	private String arriveDesinationCityTime;
	/**
	 * 卸货时间
	 */
	private String unloadTime;
	/**
	 * 回复结果
	 */
	private String replyResult;
	/**
	 * 回复时间
	 */
	private String replyTime;
	/**
	 * 运单状态
	 */
	private ShipmentStatus shipmentStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The list screen sends this on as pushMessageId, but only when it opens the current-shipment
	 * details.
	 */
	public int getSystemMessageId() {
		return systemMessageId;
	}

	public void setSystemMessageId(int systemMessageId) {
		this.systemMessageId = systemMessageId;
	}

	public String getShipmentNo() {
		return shipmentNo;
	}

	public void setShipmentNo(String shipmentNo) {
		this.shipmentNo = shipmentNo;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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

	public String getSourceTime() {
		return sourceTime;
	}

	public void setSourceTime(String sourceTime) {
		this.sourceTime = sourceTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The receive time is kept apart from createTime; neither is set or compared here.
	 */
	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Costs are text, so this class does no arithmetic on them.
	 */
	public String getCosts() {
		return costs;
	}

	public void setCosts(String costs) {
		this.costs = costs;
	}

	/**
	 * A plain boolean that is false until set, unlike the shipper's evaluation, which is stored as
	 * separate time, content and level fields.
	 */
	public boolean isDriverComment() {
		return driverComment;
	}

	public void setDriverComment(boolean driverComment) {
		this.driverComment = driverComment;
	}

	public String getShipperEvaluateTime() {
		return shipperEvaluateTime;
	}

	public void setShipperEvaluateTime(String shipperEvaluateTime) {
		this.shipperEvaluateTime = shipperEvaluateTime;
	}

	public String getShipperEvaluateContent() {
		return shipperEvaluateContent;
	}

	public void setShipperEvaluateContent(String shipperEvaluateContent) {
		this.shipperEvaluateContent = shipperEvaluateContent;
	}

	/**
	 * A float that stays 0 until set; no range is enforced here.
	 */
	public float getShipperEvaluateLevel() {
		return shipperEvaluateLevel;
	}

	public void setShipperEvaluateLevel(float shipperEvaluateLevel) {
		this.shipperEvaluateLevel = shipperEvaluateLevel;
	}

	public String getLeaveSourceCityTime() {
		return leaveSourceCityTime;
	}

	public void setLeaveSourceCityTime(String leaveSourceCityTime) {
		this.leaveSourceCityTime = leaveSourceCityTime;
	}

	/**
	 * The getter and setter keep the field's spelling, arriveDesinationCityTime, so any code
	 * relying on bean property names must match it exactly.
	 */
	public String getArriveDesinationCityTime() {
		return arriveDesinationCityTime;
	}

	public void setArriveDesinationCityTime(String arriveDesinationCityTime) {
		this.arriveDesinationCityTime = arriveDesinationCityTime;
	}

	public String getUnloadTime() {
		return unloadTime;
	}

	public void setUnloadTime(String unloadTime) {
		this.unloadTime = unloadTime;
	}

	/**
	 * The list screen compares this with "有意向" exactly. Any other text, null included, opens the
	 * general shipment detail screen.
	 */
	public String getReplyResult() {
		return replyResult;
	}

	public void setReplyResult(String replyResult) {
		this.replyResult = replyResult;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	/**
	 * The list adapter reads this status's description for every row, so each listed shipment
	 * needs a status set.
	 */
	public ShipmentStatus getShipmentStatus() {
		return shipmentStatus;
	}

	public void setShipmentStatus(ShipmentStatus shipmentStatus) {
		this.shipmentStatus = shipmentStatus;
	}

}
