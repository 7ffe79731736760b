/*
 * Pairs a vehicle id with its intended-city list for the city-setting request; both are reference
 * types, so an unset field stays null.
 */
package cn.pelsatec.phone.model;

/**
 * 意向城市设置入参
 */
public class CitySetingVo {

	/**
	 * 车辆id
	 */
	private Integer vehicleId;
	/**
	 * 意向城市，逗号分隔；空串表示全国
	 */
	private String district;

	public Integer getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(Integer vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

}
