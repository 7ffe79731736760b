/*
 * Holds one error report: client version, a subscriber id, the log text, the device name, ROM and
 * system versions, and a numeric id. It is a plain serializable bean whose setters store values
 * with no checks.
 */
package cn.pelsatec.phone.model;

import java.io.Serializable;

/**
 * 简单的错误日志对象
 * 
 *
 */
public class SimpleErrorLog implements Serializable {

	/**
	 * Keeps serialized forms compatible across class changes; altering it breaks deserializing
	 * older data.
	 */
	private static final long serialVersionUID = 3187578761286793674L;
	/**
	 * A primitive long, so a new instance reads 0 until setId is called and can never be null.
	 */
	private long id;

	private String clientVersion;// 客户端版本
	private String subscriberid;// 订阅者id
	private String errorLog;// 出错日志
	private String deviceName;// 设备名称
	private String deviceRomVersion;// 设备Rom版本
	private String deviceSysVersion;// 设备操作系统版本

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getSubscriberid() {
		return subscriberid;
	}

	public void setSubscriberid(String subscriberid) {
		this.subscriberid = subscriberid;
	}

	public String getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceRomVersion() {
		return deviceRomVersion;
	}

	public void setDeviceRomVersion(String deviceRomVersion) {
		this.deviceRomVersion = deviceRomVersion;
	}

	public String getDeviceSysVersion() {
		return deviceSysVersion;
	}

	public void setDeviceSysVersion(String deviceSysVersion) {
		this.deviceSysVersion = deviceSysVersion;
	}

}
