/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKPlanNode:
 * an end of a route search, given by its point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {

	/** 节点坐标；为null时按城市名查找 */
	public GeoPoint pt;
}
