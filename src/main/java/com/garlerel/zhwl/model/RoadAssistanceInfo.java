/*
 * Holds a road assistance provider's name, description and phone number, set only in the
 * constructor and read through getters. There is no setter, so an instance never changes after
 * construction.
 */
package com.garlerel.zhwl.model;

/**
 * 道路救援机构
 */
public class RoadAssistanceInfo {

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 说明
	 */
	private String description;
	/**
	 * 电话
	 */
	private String phoneNumber;

	public RoadAssistanceInfo(String name, String description, String phoneNumber) {
		this.name = name;
		this.description = description;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

}
