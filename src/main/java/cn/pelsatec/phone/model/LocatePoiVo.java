/*
 * Describes one nearby point of interest as a serializable bean whose kind and source are held as
 * PoiType and PoiProviderType constants, so their labels come from those enums. Latitude and
 * longitude are floats here, unlike the doubles in GpsInfoVo, so they keep only about seven
 * significant digits. Distance and both comment counts are ints that default to 0.
 */
package cn.pelsatec.phone.model;

import cn.pelsatec.phone.enums.PoiProviderType;
import cn.pelsatec.phone.enums.PoiType;
import java.io.Serializable;

/**
 * 周边兴趣点（物流园、加油站、停车场）
 */
public class LocatePoiVo implements Serializable {

	/**
	 * Fixed serial version, so serialized instances can still be read back as long as the fields
	 * stay compatible; change it only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = -5813704726417251946L;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 电话
	 */
	private String phoneNumber;
	/**
	 * 纬度
	 */
	private float latitude;
	/**
	 * 经度
	 */
	private float longitude;
	/**
	 * 距离（米）
	 */
	private int distance;
	/**
	 * 检索关键字
	 */
	private String keyWord;
	/**
	 * 兴趣点类型
	 */
	private PoiType type;
	/**
	 * 数据提供方
	 */
	private PoiProviderType provierType;
	/**
	 * 好评数
	 */
	private int goodComment;
	/**
	 * 差评数
	 */
	private int badComment;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public PoiType getType() {
		return type;
	}

	public void setType(PoiType type) {
		this.type = type;
	}

	public PoiProviderType getProvierType() {
		return provierType;
	}

	public void setProvierType(PoiProviderType provierType) {
		this.provierType = provierType;
	}

	/**
	 * Good and bad comment counts are separate ints; the class keeps no total or ratio, so any
	 * score must be worked out from both.
	 */
	public int getGoodComment() {
		return goodComment;
	}

	public void setGoodComment(int goodComment) {
		this.goodComment = goodComment;
	}

	public int getBadComment() {
		return badComment;
	}

	public void setBadComment(int badComment) {
		this.badComment = badComment;
	}

}
