/*
 * Describes one recorded location fix that is kept on the phone and later sent with others in a
 * batch. The int id names the local record, so a failed upload can be matched back to it, and it
 * is 0 until set. Coordinates are doubles and speed is a float, and all of them default to 0
 * rather than null.
 */
package cn.pelsatec.phone.model;

import java.util.Date;

/**
 * 司机位置信息，本地缓存后批量上传
 */
public class GpsInfoVo {

	/**
	 * 本地记录id，上传失败时服务器返回该id
	 */
	private int id;
	/**
	 * 纬度
	 */
	private double latitude;
	/**
	 * 经度
	 */
	private double longitude;
	/**
	 * 速度
	 */
	private float speed;
	/**
	 * 定位时间
	 */
	private Date updateTime;
	/**
	 * 电话
	 */
	private String phoneNo;
	/**
	 * 车牌号
	 */
	private String plateNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Stores the given Date reference itself, so later changes to the caller's Date object also
	 * show through this field.
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

}
