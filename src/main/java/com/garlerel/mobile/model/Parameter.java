/*
 * Immutable name-value pair for a request parameter; both values are set only in the constructor.
 */
package com.garlerel.mobile.model;

/**
 * 请求参数：名称和值
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
