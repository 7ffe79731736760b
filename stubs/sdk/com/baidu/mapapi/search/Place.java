/*
 * The places that the stand-in MKSearch.poiSearchNearBy searches (Baidu's place search is not
 * rebuilt). One line a place: kind|name|address|phone|city|latitude|longitude, in degrees.
 * A keyword finds a place when it contains the kind or the kind contains it, or the name
 * contains it. The places are made up for the stand-in.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

final class Place {

	private static final String[] LINES = {
		"物流|北京顺义空港物流园|北京市顺义区空港街道|010-0000101|北京|40.0801|116.5880",
		"物流|北京大兴物流基地|北京市大兴区京开路|010-0000102|北京|39.7270|116.3410",
		"加油|京石高速杜家坎加油站|北京市丰台区京石高速杜家坎|010-0000103|北京|39.8300|116.2180",
		"加油|东四环加油站|北京市朝阳区东四环中路|010-0000104|北京|39.9050|116.4870",
		"停车|十八里店货车停车场|北京市朝阳区十八里店乡|010-0000105|北京|39.8450|116.4850",
		"物流|上海西北物流园|上海市普陀区真南路|021-0000201|上海|31.2630|121.3780",
		"加油|南翔加油站|上海市嘉定区南翔镇沪嘉高速旁|021-0000202|上海|31.2970|121.3210",
		"停车|外高桥货车停车场|上海市浦东新区外高桥港区|021-0000203|上海|31.3500|121.5900",
		"物流|广州白云物流园|广州市白云区太和镇|020-0000301|广州|23.2900|113.3400",
		"加油|广园东路加油站|广州市天河区广园东路|020-0000302|广州|23.1600|113.3500",
		"停车|黄埔港货车停车场|广州市黄埔区港前路|020-0000303|广州|23.0900|113.4600",
		"物流|武汉东西湖物流园|武汉市东西湖区走马岭|027-0000401|武汉|30.6600|114.1400",
		"加油|汉口北加油站|武汉市黄陂区汉口北大道|027-0000402|武汉|30.7200|114.2900",
		"停车|阳逻港货车停车场|武汉市新洲区阳逻街|027-0000403|武汉|30.6800|114.5500",
		"物流|西安港务区物流园|西安市灞桥区港务大道|029-0000501|西安|34.3700|109.0500",
		"加油|北三环加油站|西安市未央区北三环|029-0000502|西安|34.3400|108.9300",
		"停车|西安北货车停车场|西安市未央区草滩路|029-0000503|西安|34.3500|108.9600",
		"物流|郑州国际物流园|郑州市管城回族区南三环|0371-0000601|郑州|34.6600|113.7800",
		"加油|郑州南三环加油站|郑州市二七区南三环|0371-0000602|郑州|34.7000|113.6300",
		"停车|郑州圃田货车停车场|郑州市中牟县圃田乡|0371-0000603|郑州|34.7600|113.8600",
	};

	final String kind;
	final String name;
	final String address;
	final String phone;
	final String city;
	final double latitude;
	final double longitude;

	private Place(String line) {
		String[] fields = line.split("\\|");
		kind = fields[0];
		name = fields[1];
		address = fields[2];
		phone = fields[3];
		city = fields[4];
		latitude = Double.parseDouble(fields[5]);
		longitude = Double.parseDouble(fields[6]);
	}

	boolean matches(String keyword) {
		if (keyword == null || keyword.length() == 0) {
			return true;
		}
		return keyword.contains(kind) || kind.contains(keyword) || name.contains(keyword);
	}

	static List<Place> all() {
		List<Place> places = new ArrayList<Place>();
		for (String line : LINES) {
			places.add(new Place(line));
		}
		return places;
	}
}
