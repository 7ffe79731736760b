/*
 * Mirrors one shipment record returned by the server and is used to sync the driver's current
 * shipment. Weight, volume and cost are BigDecimal, and the times are Date, so the values keep the
 * server's exact decimals and timestamps instead of the preformatted text used by the message
 * classes. Every field is a reference type and may be null. A null driverEvaTime marks a shipment
 * the driver has not yet rated, and states holds the status as a string code.
 */
package cn.pelsatec.phone.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 服务器返回的运单信息，同步当前运单时使用
 */
public class ShipmentVo {

	/**
	 * 运单号
	 */
	private String shipmentNo;
	/**
	 * 源城市
	 */
	private String sourceCity;
	/**
	 * 目的城市
	 */
	private String destinationCity;
	/**
	 * 距离
	 */
	private Integer distance;
	/**
	 * 发货时间
	 */
	private Date sourceTime;
	/**
	 * 到达时间
	 */
	private Date arriveTime;
	/**
	 * 重量
	 */
	private BigDecimal weight;
	/**
	 * 体积
	 */
	private BigDecimal volume;
	/**
	 * 货物名称
	 */
	private String goodsVar;
	/**
	 * 包装
	 */
	private String packType;
	/**
	 * 备注
	 */
	private String context;
	/**
	 * 货物提供者姓名
	 */
	private String providerName;
	/**
	 * 发布者电话
	 */
	private String providerPhone;
	/**
	 * 创建时间
	 */
	private Date createtime;
	/**
	 * 运输费用
	 */
	private BigDecimal outcomeCost;
	/**
	 * 运单状态，见ShipmentStatus
	 */
	private String states;
	/**
	 * 运单有效期
	 */
	private Date shipmentEffectiveTime;
	/**
	 * 司机评价时间，未评价为null
	 */
	private Date driverEvaTime;
	/**
	 * 离开源城市时间
	 */
	private Date leaveSourceCityTime;
	/**
	 * 到达目的城市时间
	 */
	private Date arriveDestCityTime;

	public String getShipmentNo() {
		return shipmentNo;
	}

	public void setShipmentNo(String shipmentNo) {
		this.shipmentNo = shipmentNo;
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

	/**
	 * Distance is a boxed Integer, so check it for null before unboxing, or auto-unboxing throws
	 * NullPointerException.
	 */
	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public Date getSourceTime() {
		return sourceTime;
	}

	public void setSourceTime(Date sourceTime) {
		this.sourceTime = sourceTime;
	}

	public Date getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(Date arriveTime) {
		this.arriveTime = arriveTime;
	}

	/**
	 * BigDecimal keeps exact decimal values; compare them with compareTo, because equals also
	 * compares scale, so 1.0 and 1.00 are not equal.
	 */
	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public BigDecimal getVolume() {
		return volume;
	}

	public void setVolume(BigDecimal volume) {
		this.volume = volume;
	}

	public String getGoodsVar() {
		return goodsVar;
	}

	public void setGoodsVar(String goodsVar) {
		this.goodsVar = goodsVar;
	}

	public String getPackType() {
		return packType;
	}

	public void setPackType(String packType) {
		this.packType = packType;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getProviderPhone() {
		return providerPhone;
	}

	public void setProviderPhone(String providerPhone) {
		this.providerPhone = providerPhone;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public BigDecimal getOutcomeCost() {
		return outcomeCost;
	}

	public void setOutcomeCost(BigDecimal outcomeCost) {
		this.outcomeCost = outcomeCost;
	}

	/**
	 * The status stays a raw string, and nothing in this class checks it against the
	 * ShipmentStatus values.
	 */
	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = states;
	}

	/**
	 * The validity date is kept as sent, and nothing here compares it with the current time.
	 */
	public Date getShipmentEffectiveTime() {
		return shipmentEffectiveTime;
	}

	public void setShipmentEffectiveTime(Date shipmentEffectiveTime) {
		this.shipmentEffectiveTime = shipmentEffectiveTime;
	}

	public Date getDriverEvaTime() {
		return driverEvaTime;
	}

	public void setDriverEvaTime(Date driverEvaTime) {
		this.driverEvaTime = driverEvaTime;
	}

	/**
	 * The two city-transit times are separate from sourceTime and arriveTime, and this class
	 * enforces no ordering among any of the times.
	 */
	public Date getLeaveSourceCityTime() {
		return leaveSourceCityTime;
	}

	public void setLeaveSourceCityTime(Date leaveSourceCityTime) {
		this.leaveSourceCityTime = leaveSourceCityTime;
	}

	public Date getArriveDestCityTime() {
		return arriveDestCityTime;
	}

	public void setArriveDestCityTime(Date arriveDestCityTime) {
		this.arriveDestCityTime = arriveDestCityTime;
	}

}
