/*
 * Stores the POI nearby-search type and scope as strings in the base settings file; each getter
 * returns an empty string until its setter has been called.
 */
package com.garlerel.zhwl.prefences;

public class PreferencesParamsUtils extends PreferencesBase {

    // POI周边搜索（类型）
    private static final String PoiType = "poiType";
    // POI周边搜索（范围）
    private static final String PoiScope = "poiScope";

    public static boolean setPoiType(String poiType) {
        return setValueForTargetKey(PoiType, poiType);
    }

    public static String getPoiType() {
        return getStringByTargetKey(PoiType);
    }

    public static boolean setPoiScope(String poiScope) {
        return setValueForTargetKey(PoiScope, poiScope);
    }

    public static String getPoiScope() {
        return getStringByTargetKey(PoiScope);
    }
}
