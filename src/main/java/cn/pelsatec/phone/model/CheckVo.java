/*
 * Holds the five values a phone sends when logging in, as a plain mutable bean: each private field
 * has a matching getter and setter, nothing is validated, and every field stays null until it is
 * set.
 */
package cn.pelsatec.phone.model;

/**
 * 登录请求入参：手机的IMSI、推送客户端id、系统版本、机型和应用版本
 */
public class CheckVo {

	/**
	 * IMSI（字段名沿用imei）
	 */
	private String imei;
	/**
	 * 推送客户端id
	 */
	private String clientId;
	/**
	 * 操作系统版本
	 */
	private String osVersion;
	/**
	 * 手机型号
	 */
	private String phoneModel;
	/**
	 * 应用版本
	 */
	private String appVersion;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
