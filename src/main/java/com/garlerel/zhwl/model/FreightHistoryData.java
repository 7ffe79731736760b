/*
 * Serializable record of one freight price calculation: start and end city names with their float
 * coordinates, the distance as text, whole-number unit and total prices, and a creation Date. It
 * is a plain bean of getter and setter pairs and calculates nothing itself. The total is therefore
 * whatever the caller stored, not derived here from unit price and distance.
 */
package com.garlerel.zhwl.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 运价计算记录
 */
public class FreightHistoryData implements Serializable {

	/**
	 * A fixed serial version keeps serialized records readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 6130227957314170520L;
	private int id;
	/**
	 * 起点城市
	 */
	private String startCity;
	/**
	 * 终点城市
	 */
	private String endCity;
	/**
	 * 距离（公里）
	 */
	private String distance;
	/**
	 * 单价，0表示未填写
	 */
	private int unitPrice;
	/**
	 * 总价
	 */
	private int sumPrice;
	/**
	 * 起点城市的纬度
	 */
	private float startCityLatitude;
	/**
	 * 起点城市的经度
	 */
	private float startCityLongitude;
	/**
	 * 终点城市的纬度
	 */
	private float endCityLatitude;
	/**
	 * 终点城市的经度
	 */
	private float endCityLongitude;
	/**
	 * 创建时间
	 */
	private Date createtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getDistance() {
		return distance;
	}

	/**
	 * Distance is kept as text, so any unit or number formatting comes from the caller.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	/**
	 * Prices are ints, so fractional amounts cannot be stored.
	 */
	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(int sumPrice) {
		this.sumPrice = sumPrice;
	}

	public float getStartCityLatitude() {
		return startCityLatitude;
	}

	public void setStartCityLatitude(float startCityLatitude) {
		this.startCityLatitude = startCityLatitude;
	}

	public float getStartCityLongitude() {
		return startCityLongitude;
	}

	public void setStartCityLongitude(float startCityLongitude) {
		this.startCityLongitude = startCityLongitude;
	}

	public float getEndCityLatitude() {
		return endCityLatitude;
	}

	public void setEndCityLatitude(float endCityLatitude) {
		this.endCityLatitude = endCityLatitude;
	}

	public float getEndCityLongitude() {
		return endCityLongitude;
	}

	public void setEndCityLongitude(float endCityLongitude) {
		this.endCityLongitude = endCityLongitude;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference also
	 * changes this record.
	 */
	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

}
