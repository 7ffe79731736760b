/*
 * Base layer for app-wide settings: it lazily opens one private preference file, caches it in a
 * static field, and offers typed getters with zero, false or empty defaults plus synchronous
 * setters that report the commit result. Subclasses add named keys on top of these helpers. The
 * first-login and first-open flags are stored inverted, so a fresh install reads as first until
 * the matching cancel method stores true.
 */
package com.garlerel.zhwl.prefences;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlerel.mobile.tools.TmsApplication;

public class PreferencesBase {

    /**
     * Filled on first use by getDefaultFile and reused for the rest of the process.
     */
    private static SharedPreferences preferences;

    // 是否是第一次登录
    private static final String FirstLogin = "firstLogin";
    // 是否是第一次启动客户端
    private static final String FirstOpenApp = "firstOpenApp";
    // 货物信息是否同步
    private static final String ShipmentSynced = "shipmentSynced";

    private static final String DETAULT_CONFIG_FILE = "voisConfig";

    protected static SharedPreferences getDefaultFile() {
        if (preferences == null) {
            preferences = TmsApplication.getAppContext().getSharedPreferences(DETAULT_CONFIG_FILE, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Unlike getDefaultFile, this opens the named file on every call without caching it.
     */
    protected static SharedPreferences getTargetFile(String targetFile) {
        return TmsApplication.getAppContext().getSharedPreferences(targetFile, Context.MODE_PRIVATE);
    }

    // 获取String类型
    public static String getStringByTargetKey(String targetKey) {
        return getDefaultFile().getString(targetKey, "");
    }

    /**
     * 获取String类型
     *
     * @param defaultValue 默认值
     */
    protected static String getStringByTargetKey(String targetKey, String defaultValue) {
        return getDefaultFile().getString(targetKey, defaultValue);
    }

    /**
     * 获取float类型
     */
    public static float getFloatByTargetKey(String targetKey) {
        return getDefaultFile().getFloat(targetKey, 0);
    }

    /**
     * 获取long类型
     */
    public static long getLongByTargetKey(String targetKey) {
        return getDefaultFile().getLong(targetKey, 0);
    }

    // 获取Integer类型
    public static int getIntByTargetKey(String targetKey) {
        return getDefaultFile().getInt(targetKey, 0);
    }

    protected static int getIntByTargetKey(String targetKey, int defaultValue) {
        return getDefaultFile().getInt(targetKey, defaultValue);
    }

    // 插入String类型
    public static boolean setValueForTargetKey(String targetKey, String targetValue) {
        // The setter overloads are picked by the argument's static type; a literal 3 is stored as
        // an int, and reading it later with getFloatByTargetKey throws ClassCastException.
        return getDefaultFile().edit().putString(targetKey, targetValue).commit();
    }

    /**
     * 获得布尔值
     */
    public static boolean getBooleanByTargetKey(String targetKey) {
        return getDefaultFile().getBoolean(targetKey, false);
    }

    // 插入布尔值
    public static boolean setValueForTargetKey(String targetKey, boolean targetValue) {
        return getDefaultFile().edit().putBoolean(targetKey, targetValue).commit();
    }

    // 插入Integer类型
    public static boolean setValueForTargetKey(String targetKey, int targetValue) {
        return getDefaultFile().edit().putInt(targetKey, targetValue).commit();
    }

    // 插入Float类型
    public static boolean setValueForTargetKey(String targetKey, float targetValue) {
        return getDefaultFile().edit().putFloat(targetKey, targetValue).commit();
    }

    /**
     * After removal the key's getter falls back to its default again.
     */
    public static boolean removeValueForTargetKey(String targetKey) {
        return getDefaultFile().edit().remove(targetKey).commit();
    }

    public static boolean cancelFirstLogin() {
        // Stores true so that isFirstLogin, which negates the flag, returns false from then on.
        return setValueForTargetKey(FirstLogin, true);
    }

    /**
     * 是否是第一次登录
     */
    public static boolean isFirstLogin() {
        // An unset key reads as false, so this returns true until cancelFirstLogin has run.
        return !getBooleanByTargetKey(FirstLogin);
    }

    public static boolean setShipmentSynced() {
        return setValueForTargetKey(ShipmentSynced, true);
    }

    /**
     * 货物信息是否已经同步
     */
    public static boolean isShipmentSynced() {
        // Unlike the first-use flags this one is not inverted: it reads false until
        // setShipmentSynced stores true.
        return getBooleanByTargetKey(ShipmentSynced);
    }

    public static boolean cancelFirstOpenApp() {
        return setValueForTargetKey(FirstOpenApp, true);
    }

    public static boolean isFirstOpenApp() {
        return !getBooleanByTargetKey(FirstOpenApp);
    }
}
