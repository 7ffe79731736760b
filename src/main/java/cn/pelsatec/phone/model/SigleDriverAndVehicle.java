/*
 * Carries the editable driver and vehicle details sent when either record is changed. Three ids
 * tie it to the driver, the user account and the vehicle; they are boxed Integers, so an unset id
 * is null rather than 0. Length and effective weight are Float here while RegisterVo keeps them as
 * strings, so code copying between the two must parse or format them. The licence start and
 * purchase dates are Date fields that hold the reference passed in.
 */
package cn.pelsatec.phone.model;

import java.util.Date;

/**
 * 司机与车辆的可修改信息，修改司机信息和车辆信息的入参
 * （DriverAndVehicleVo的子集，车牌号字段名为licensePlateNo）
 */
public class SigleDriverAndVehicle {

	/**
	 * 司机id
	 */
	private Integer driverId;
	/**
	 * 用户Id
	 */
	private Integer userId;
	/**
	 * 车辆Id
	 */
	private Integer vehicleId;
	/**
	 * 电话
	 */
	private String phoneNumber;
	/**
	 * 司机姓名
	 */
	private String driverName;
	/**
	 * 司机身份证号
	 */
	private String driverIdNumber;
	/**
	 * 准驾车型
	 */
	private String licenseClass;
	/**
	 * 初次领证日期
	 */
	private Date licenseInitDate;
	/**
	 * 车牌号
	 */
	private String licensePlateNo;
	/**
	 * 车辆类型
	 */
	private String vehicleType;
	/**
	 * 车辆长度
	 */
	private Float length;
	/**
	 * 有效载重
	 */
	private Float effectiveWeight;
	/**
	 * 挂车号码
	 */
	private String trailerNo;
	/**
	 * 登记单位
	 */
	private String registerCompany;
	/**
	 * 准运证号
	 */
	private String permitNo;
	/**
	 * 行驶证号
	 */
	private String drivingNo;
	/**
	 * 购车时间
	 */
	private Date purchaseDate;

	/**
	 * Getters return the stored values with no defaults, so a bean built for one update may leave
	 * any of the three ids null.
	 */
	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverIdNumber() {
		return driverIdNumber;
	}

	public void setDriverIdNumber(String driverIdNumber) {
		this.driverIdNumber = driverIdNumber;
	}

	public String getLicenseClass() {
		return licenseClass;
	}

	public void setLicenseClass(String licenseClass) {
		this.licenseClass = licenseClass;
	}

	/**
	 * Stores the given Date reference directly, so changing that Date object afterwards also
	 * changes this field.
	 */
	public Date getLicenseInitDate() {
		return licenseInitDate;
	}

	public void setLicenseInitDate(Date licenseInitDate) {
		this.licenseInitDate = licenseInitDate;
	}

	public String getLicensePlateNo() {
		return licensePlateNo;
	}

	public void setLicensePlateNo(String licensePlateNo) {
		this.licensePlateNo = licensePlateNo;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * Boxed Float: null means no value was given, and unboxing a null value throws
	 * NullPointerException.
	 */
	public Float getLength() {
		return length;
	}

	public void setLength(Float length) {
		this.length = length;
	}

	/**
	 * The same null rule applies to the effective weight, so check it before any arithmetic.
	 */
	public Float getEffectiveWeight() {
		return effectiveWeight;
	}

	public void setEffectiveWeight(Float effectiveWeight) {
		this.effectiveWeight = effectiveWeight;
	}

	public String getTrailerNo() {
		return trailerNo;
	}

	public void setTrailerNo(String trailerNo) {
		this.trailerNo = trailerNo;
	}

	public String getRegisterCompany() {
		return registerCompany;
	}

	public void setRegisterCompany(String registerCompany) {
		this.registerCompany = registerCompany;
	}

	public String getPermitNo() {
		return permitNo;
	}

	public void setPermitNo(String permitNo) {
		this.permitNo = permitNo;
	}

	public String getDrivingNo() {
		return drivingNo;
	}

	public void setDrivingNo(String drivingNo) {
		this.drivingNo = drivingNo;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

}
