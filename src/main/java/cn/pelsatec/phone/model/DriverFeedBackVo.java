/*
 * Holds one feedback submission from a driver as a mutable bean of four strings; the class neither
 * checks nor trims them, so empty or null content passes through unchanged.
 */
package cn.pelsatec.phone.model;

/**
 * 司机意见反馈入参
 */
public class DriverFeedBackVo {

	/**
	 * 电话
	 */
	private String phoneNo;
	/**
	 * IMSI
	 */
	private String imsi;
	/**
	 * 反馈内容
	 */
	private String content;
	/**
	 * 问题类型
	 */
	private String type;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
