/*
 * Plain bean for one bookkeeping entry: an amount, a type, the entry date, a remark and a creation
 * time, with getters and setters and no logic. Dates and times are held as strings, so their
 * format is set by whoever fills them.
 */
package com.garlerel.zhwl.model;

/**
 * 一条记账记录
 */
public class AccountData {

	/**
	 * Numeric id; it stays 0 until set, as an int field defaults.
	 */
	private int id;
	/**
	 * 费用
	 */
	private float expense;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 记账日期
	 */
	private String accountDate;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * 创建时间
	 */
	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getExpense() {
		return expense;
	}

	public void setExpense(float expense) {
		this.expense = expense;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccountDate() {
		return accountDate;
	}

	public void setAccountDate(String accountDate) {
		this.accountDate = accountDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
