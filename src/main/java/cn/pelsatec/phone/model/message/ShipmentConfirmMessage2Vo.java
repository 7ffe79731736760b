/*
 * Holds the body of a shipment confirmation push, read from the content of a PhoneMessage. It
 * repeats most ShipmentVo fields but keeps every one as a String, including times, distance,
 * weight, volume and cost. The data therefore stays as delivered, and the caller must do any
 * conversion back to numbers or dates. sourceId ties the confirmed shipment to the goods source it
 * came from.
 */
package cn.pelsatec.phone.model.message;

/**
 * 运单确认消息
 */
public class ShipmentConfirmMessage2Vo {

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
	private String distance;
	/**
	 * 发货时间
	 */
	private String sourceTime;
	/**
	 * 到达时间
	 */
	private String arriveTime;
	/**
	 * 重量
	 */
	private String weight;
	/**
	 * 体积
	 */
	private String volume;
	/**
	 * 货物名称
	 */
	private String goodsName;
	/**
	 * 包装
	 */
	private String packing;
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
	 * 系统货源id
	 */
	private String sourceId;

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

	/**
	 * If times use the yyyy-MM-dd HH:mm form, DateUtil.convertMinDateToSimpleMinDate can reformat
	 * them; it returns an empty string for null and returns unparsable text unchanged.
	 */
	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * Named packing here but packageing in GoodsMessageVo.
	 */
	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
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
	 * costs corresponds to outcomeCost in ShipmentVo but is a String, so no BigDecimal scale or
	 * rounding applies to it.
	 */
	public String getCosts() {
		return costs;
	}

	public void setCosts(String costs) {
		this.costs = costs;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

}
