/*
 * Lists the point-of-interest kinds; each label is also the nearby-search keyword and maps back to
 * its constant through a linear scan.
 */
package cn.pelsatec.phone.enums;

/**
 * 兴趣点类型，描述同时作为周边检索的关键字
 * 
 *
 */
public enum PoiType {
	logisticsPark("物流园"), oilStations("加油站"), parkingArea("停车场");
	private String description;// 描述

	private PoiType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 根据描述取类型；调用方传入的是选择框里的描述文字。没有匹配时返回null
	 */
	public static PoiType getTypeByStatus(String description) {
		// Compares each stored label with equals, so a null argument matches nothing and the
		// method returns null.
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getDescription().equals(description)) {
				return values()[i];
			}
		}
		return null;
	}
}
