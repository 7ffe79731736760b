/*
 * Holds one oil price query result: three petrol grades, diesel and the update time. The prices
 * are strings, so their two-decimal text is kept exactly, with no float rounding.
 */
package cn.pelsatec.phone.model;

import java.util.Date;

/**
 * 油价查询结果，价格为两位小数的字符串
 */
public class OilPriceVo {

	/**
	 * 90号汽油（北京为89号）
	 */
	private String gaosline90;
	/**
	 * 93号汽油（北京为92号）
	 */
	private String gaosline93;
	/**
	 * 97号汽油（北京为95号）
	 */
	private String gaosline97;
	/**
	 * 柴油
	 */
	private String diesel;
	/**
	 * 更新时间
	 */
	private Date updatetime;

	public String getGaosline90() {
		return gaosline90;
	}

	public void setGaosline90(String gaosline90) {
		this.gaosline90 = gaosline90;
	}

	public String getGaosline93() {
		return gaosline93;
	}

	public void setGaosline93(String gaosline93) {
		this.gaosline93 = gaosline93;
	}

	public String getGaosline97() {
		return gaosline97;
	}

	public void setGaosline97(String gaosline97) {
		this.gaosline97 = gaosline97;
	}

	public String getDiesel() {
		return diesel;
	}

	public void setDiesel(String diesel) {
		this.diesel = diesel;
	}

	/**
	 * The update time is a Date reference and stays null when the result did not set one.
	 */
	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

}
