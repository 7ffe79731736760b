/*
 * Carries a driver's rating of one shipment: a free-text comment plus three integer scores. The
 * scores are plain ints, so an unset score is 0 rather than null, and this class enforces no range
 * on them.
 */
package cn.pelsatec.phone.model;

/**
 * 司机对运单的评价
 */
public class ShipmentRatingVo {

	/**
	 * 运单号
	 */
	private String shipmentNo;
	/**
	 * 评价内容
	 */
	private String comment;
	/**
	 * 描述相符
	 */
	private int eva1;
	/**
	 * 装卸货速度
	 */
	private int eva2;
	/**
	 * 服务态度
	 */
	private int eva3;

	public String getShipmentNo() {
		return shipmentNo;
	}

	public void setShipmentNo(String shipmentNo) {
		this.shipmentNo = shipmentNo;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getEva1() {
		return eva1;
	}

	public void setEva1(int eva1) {
		this.eva1 = eva1;
	}

	public int getEva2() {
		return eva2;
	}

	public void setEva2(int eva2) {
		this.eva2 = eva2;
	}

	public int getEva3() {
		return eva3;
	}

	public void setEva3(int eva3) {
		this.eva3 = eva3;
	}

}
