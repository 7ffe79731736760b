/*
 * Collects the registration data that a driver enters across the sign-up pages, and implementing
 * Serializable lets one instance be handed from page to page. Length and effective weight are
 * strings, so no number parsing or range check happens here, whereas SigleDriverAndVehicle holds
 * the same values as Float.
 */
package cn.pelsatec.phone.model;

import java.io.Serializable;

/**
 * 司机注册入参，在注册页面之间传递
 */
public class RegisterVo implements Serializable {

	/**
	 * Fixed serial version, so an instance written by this class can still be read after
	 * recompiling, provided the fields stay compatible.
	 */
	private static final long serialVersionUID = 7426193805512846307L;
	/**
	 * 司机姓名
	 */
	private String name;
	/**
	 * 车牌号
	 */
	private String licensePlateNo;
	/**
	 * 电话
	 */
	private String phoneNo;
	/**
	 * 车辆长度
	 */
	private String length;
	/**
	 * 有效载重
	 */
	private String effectiveWeight;
	/**
	 * 车辆类型编码
	 */
	private String vehicleType;
	/**
	 * IMSI（字段名沿用imei）
	 */
	private String imei;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLicensePlateNo() {
		return licensePlateNo;
	}

	public void setLicensePlateNo(String licensePlateNo) {
		this.licensePlateNo = licensePlateNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getEffectiveWeight() {
		return effectiveWeight;
	}

	public void setEffectiveWeight(String effectiveWeight) {
		this.effectiveWeight = effectiveWeight;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
