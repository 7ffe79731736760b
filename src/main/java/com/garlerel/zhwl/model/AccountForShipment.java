/*
 * Plain mutable bean holding a per-shipment summary: destination, goods label with weight,
 * departure date, expense total and entry count. Each field has a getter/setter pair with no
 * validation or conversion, so the object is only as consistent as whoever fills it.
 */
package com.garlerel.zhwl.model;

public class AccountForShipment {
	/**
	 * Integer key, 0 until setShipmentId is called; nothing here ties it to the other fields.
	 */
	private int shipmentId;
	// 目的地
	private String shipmentCity;
	// 货物名称+吨数
	private String goodsNameAndWeight;
	// 发车日期
	private String shipmenDate;
	// 费用总计
	private String expenseSum;
	// 账目条数
	private int accountsNumber;

	public int getShipmentId() {
		return shipmentId;
	}

	public void setShipmentId(int shipmentId) {
		this.shipmentId = shipmentId;
	}

	public String getShipmentCity() {
		return shipmentCity;
	}

	public void setShipmentCity(String shipmentCity) {
		this.shipmentCity = shipmentCity;
	}

	public String getGoodsNameAndWeight() {
		return goodsNameAndWeight;
	}

	public void setGoodsNameAndWeight(String goodsNameAndWeight) {
		this.goodsNameAndWeight = goodsNameAndWeight;
	}

	public String getShipmenDate() {
		return shipmenDate;
	}

	public void setShipmenDate(String shipmenDate) {
		this.shipmenDate = shipmenDate;
	}

	/**
	 * The total is kept as text, so callers must parse it before doing arithmetic.
	 */
	public String getExpenseSum() {
		return expenseSum;
	}

	public void setExpenseSum(String expenseSum) {
		this.expenseSum = expenseSum;
	}

	public int getAccountsNumber() {
		return accountsNumber;
	}

	public void setAccountsNumber(int accountsNumber) {
		this.accountsNumber = accountsNumber;
	}

}
