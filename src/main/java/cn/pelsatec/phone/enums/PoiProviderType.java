/*
 * Enumerates the three sources a point of interest can come from, each holding its display label.
 */
package cn.pelsatec.phone.enums;

/**
 * 兴趣点数据的提供方
 * 
 *
 */
public enum PoiProviderType {
	baiduMap("百度"), customer("客户"), pelsatec("平台");
	private String description;// 描述

	private PoiProviderType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
