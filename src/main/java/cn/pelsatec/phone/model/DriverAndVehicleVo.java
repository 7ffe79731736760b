/*
 * Bundles driver, owner and vehicle details into one serializable object: ids, plate and contact
 * data, trip totals, vehicle specs, licence and permit numbers, dates, verification flags and
 * attachment addresses. It holds state only, through paired getters and setters with no checks, so
 * any field may be null, zero or false until it is set. The boxed Integer and Float fields can
 * stay null to mean unset. The int and boolean fields default to 0 and false and cannot tell unset
 * apart from a real zero or false.
 */
package cn.pelsatec.phone.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 车主 司机 车辆信息综合，登录系统返回对象，注册系统入参
 * 
 *
 */
public class DriverAndVehicleVo implements Serializable {

	/**
	 * Fixed so that serialized forms stay readable after the class changes; changing it makes
	 * earlier serialized objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3667611291719924320L;
	/**
	 * 车辆Id
	 */
	private Integer vehicleId;
	/**
	 * 司机id
	 */
	private Integer driverId;

	/**
	 * 车牌号
	 */
	private String plateNumber;
	/**
	 * 车辆状态
	 */
	private Integer vehiceleStatus;
	/**
	 * 用户Id
	 */
	private Integer userId;
	/**
	 * 电话
	 */
	private String phoneNumber;
	/**
	 * 运单总里程
	 */
	private int shipmentTotalDistance;
	/**
	 * 运单总数
	 */
	private int shipmentTotal;
	/**
	 * 自动卸货时间
	 */
	private int overTime;
	/**
	 * 有效载重
	 */
	private Float effectiveWeight;
	/**
	 * 车辆类型
	 */
	private String vehicleType;
	/**
	 * 车辆长度
	 */
	private Float length;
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
	 * 是否实名
	 */
	private boolean isRealName;

	/**
	 * 是否绑定
	 */
	private boolean isBd;

	/**
	 * 有无故障
	 */
	private boolean isNoTrouble;

	/**
	 * 行驶证号附件地址
	 */
	private String drivingNoUrl;

	/**
	 * 司机头像附件地址
	 */
	private String driverHeadImgUrl;
	/**
	 * 身份证号附件地址
	 */
	private String driverIdNumberUrl;
	/**
	 * 驾驶证号附件地址
	 */
	private String licenseNumberUrl;
	/**
	 * 营运证附件地址
	 */
	private String permitNoUrl;

	public String getDrivingNoUrl() {
		return drivingNoUrl;
	}

	public void setDrivingNoUrl(String drivingNoUrl) {
		this.drivingNoUrl = drivingNoUrl;
	}

	/**
	 * Under JavaBeans naming, this is/set pair exposes the field as a boolean property named
	 * realName, not isRealName, which matters to any tool that maps properties by name.
	 */
	public boolean isRealName() {
		return isRealName;
	}

	public void setRealName(boolean isRealName) {
		this.isRealName = isRealName;
	}

	/**
	 * Likewise exposed as the property bd, and isNoTrouble below as noTrouble.
	 */
	public boolean isBd() {
		return isBd;
	}

	public void setBd(boolean isBd) {
		this.isBd = isBd;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getShipmentTotal() {
		return shipmentTotal;
	}

	public void setShipmentTotal(int shipmentTotal) {
		this.shipmentTotal = shipmentTotal;
	}

	/**
	 * Plain int: it reads 0 until set, and the setter applies no range check.
	 */
	public int getShipmentTotalDistance() {
		return shipmentTotalDistance;
	}

	public void setShipmentTotalDistance(int shipmentTotalDistance) {
		this.shipmentTotalDistance = shipmentTotalDistance;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	/**
	 * Boxed Integer, so a caller that unboxes it into an int gets a NullPointerException while it
	 * is unset.
	 */
	public Integer getVehiceleStatus() {
		return vehiceleStatus;
	}

	public void setVehiceleStatus(Integer vehiceleStatus) {
		this.vehiceleStatus = vehiceleStatus;
	}

	public Integer getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Returns the auto-unload time as a bare int; this class fixes no unit, and the value reads 0
	 * until setOverTime is called.
	 */
	public int getOverTime() {
		return overTime;
	}

	public boolean isNoTrouble() {
		return isNoTrouble;
	}

	public void setNoTrouble(boolean isNoTrouble) {
		this.isNoTrouble = isNoTrouble;
	}

	public void setOverTime(int overTime) {
		this.overTime = overTime;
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
	 * Returns the stored Date object itself, so changing it through the returned reference also
	 * changes this object's value. getPurchaseDate and setPurchaseDate behave the same way.
	 */
	public Date getLicenseInitDate() {
		return licenseInitDate;
	}

	public void setLicenseInitDate(Date licenseInitDate) {
		this.licenseInitDate = licenseInitDate;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * A Float that may be null; unboxing an unset weight or length throws NullPointerException.
	 */
	public Float getEffectiveWeight() {
		return effectiveWeight;
	}

	public void setEffectiveWeight(Float effectiveWeight) {
		this.effectiveWeight = effectiveWeight;
	}

	public Float getLength() {
		return length;
	}

	public void setLength(Float length) {
		this.length = length;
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

	/**
	 * Each URL field is separate from the number field it goes with, so setting drivingNo does not
	 * fill drivingNoUrl, and the reverse holds too.
	 */
	public String getDriverHeadImgUrl() {
		return driverHeadImgUrl;
	}

	public void setDriverHeadImgUrl(String driverHeadImgUrl) {
		this.driverHeadImgUrl = driverHeadImgUrl;
	}

	public String getDriverIdNumberUrl() {
		return driverIdNumberUrl;
	}

	public void setDriverIdNumberUrl(String driverIdNumberUrl) {
		this.driverIdNumberUrl = driverIdNumberUrl;
	}

	public String getLicenseNumberUrl() {
		return licenseNumberUrl;
	}

	public void setLicenseNumberUrl(String licenseNumberUrl) {
		this.licenseNumberUrl = licenseNumberUrl;
	}

	public String getPermitNoUrl() {
		return permitNoUrl;
	}

	public void setPermitNoUrl(String permitNoUrl) {
		this.permitNoUrl = permitNoUrl;
	}

	/**
	 * Integer id, null until set, kept apart from userId and vehicleId; nothing here ties the
	 * three ids together.
	 */
	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

}
