/*
 * Serializable record for one region code entry, with its code, name, parent code, level and float
 * coordinates. The id and parent code can be set but have no getters, so callers only read back
 * the code, name, level and coordinates.
 */
package com.garlerel.zhwl.model;

import java.io.Serializable;

/**
 * 地区编码数据（省、市、县）
 */
public class CodeData implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = -1184560773460218392L;
	private int codeID;
	/**
	 * 编码
	 */
	private String code;
	/**
	 * 名称
	 */
	private String codeName;
	/**
	 * 上级编码
	 */
	private String parentCode;
	/**
	 * 级别
	 */
	private String level;
	/**
	 * 纬度
	 */
	private float latitude;
	/**
	 * 经度
	 */
	private float longitude;

	public void setCodeID(int codeID) {
		this.codeID = codeID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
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

}
