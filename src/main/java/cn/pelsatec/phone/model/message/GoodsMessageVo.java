/*
 * Holds the body of a goods-source push message, read from the JSON in a PhoneMessage's content.
 * Every field is a String, including distance, weight, volume and loading time, so values are kept
 * as sent and no number or date parsing happens here. Callers that need numbers must convert them
 * and handle any failure themselves. sourceId links the message to the system's goods record.
 */
package cn.pelsatec.phone.model.message;

/**
 * 货源消息
 */
public class GoodsMessageVo {

	/**
	 * 系统货源id
	 */
	private String sourceId;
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
	 * 货物名称
	 */
	private String goodsName;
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

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * Named packageing here but packing in ShipmentConfirmMessage2Vo, so code that maps one to the
	 * other must match each name exactly.
	 */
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

	/**
	 * The contact number is called providerNumber here but providerPhone in ShipmentVo.
	 */
	public String getProviderNumber() {
		return providerNumber;
	}

	public void setProviderNumber(String providerNumber) {
		this.providerNumber = providerNumber;
	}

}
