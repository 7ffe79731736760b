/*
 * Keeps the driver and vehicle profile and several session values in the shared settings file of
 * PreferencesBase. setDriverInfo writes the whole profile in one editor with a single commit, and
 * getDriverAndVehicleInfo rebuilds a DriverAndVehicleVo from the same keys, so both must change
 * together when a field is added. The smaller getters and setters use the same keys, so
 * setPlateNumber or setPhoneNumber overwrite values the profile read returns. Dates are kept as
 * epoch milliseconds with 0 standing for null.
 */
package com.garlerel.zhwl.prefences;

import android.content.SharedPreferences;

import cn.pelsatec.phone.model.DriverAndVehicleVo;

import java.util.Date;

public class PreferencesUtils extends PreferencesBase {

    // 客户端id
    private static final String ClientId = "clientId";
    /**
     * OverTime, like the counters below, is written and read only as an int through the two
     * profile methods.
     */
    private static final String OverTime = "overTime";
    // 司机订单配送数
    private static final String ShipmentTotal = "shipmentTotal";
    // 司机订单总公里数
    private static final String ShipmentTotalDistance = "shipmentTotalDistance";
    // 司机ID
    private static final String DriverId = "driverId";
    // 司机名称
    private static final String DriverName = "driverName";
    // 用户ID
    private static final String UserId = "userId";
    // 车辆ID
    private static final String VehicleId = "vehicleId";
    // 车牌号
    private static final String PlateNumber = "plateNumber";
    // 手机号
    private static final String PhoneNumber = "phoneNumber";
    private static final String IsBd = "isBd";
    // 是否是实名制用户
    private static final String IsRealName = "isRealName";
    // 是否是无忧司机
    private static final String NoTrouble = "noTrouble";
    // 无事故提醒间隔
    private static final String NoTroubleLenght = "noTroubleLenght";
    // 司机想去的城市
    private static final String IntentionCities = "intentionCities";
    // 司机当前状态
    private static final String VehiceleStatus = "vehiceleStatus";
    /**
     * The keys from here to the URL keys have no standalone accessors; only setDriverInfo writes
     * them and only getDriverAndVehicleInfo reads them.
     */
    private static final String DriverIdNumber = "driverIdNumber";
    private static final String VehicleType = "vehicleType";
    private static final String LicenseClass = "licenseClass";
    private static final String LicenseInitDate = "licenseInitDate";
    private static final String TrailerNo = "trailerNo";
    private static final String PermitNo = "permitNo";
    private static final String DrivingNo = "drivingNo";
    private static final String EffectiveWeight = "effectiveWeight";
    private static final String RegisterCompany = "registerCompany";
    private static final String PurchaseDate = "purchaseDate";
    private static final String Length = "length";
    private static final String DriverHeadImgUrl = "driverHeadImgUrl";
    private static final String DriverIdNumberUrl = "driverIdNumberUrl";
    private static final String LicenseNumberUrl = "licenseNumberUrl";
    private static final String PermitNoUrl = "permitNoUrl";
    private static final String DrivingNoUrl = "drivingNoUrl";
    // 订阅者id
    private static final String SubscriberId = "subscriberId";
    // 当前所在城市
    private static final String CurrentCity = "currentCity";
    // 当前是否有货物，可收货/有货物
    private static final String HasCurrentShipment = "hasCurrentShipment";
    // apk下载路径
    private static final String ApkFilePath = "apkFilePath";
    // apk下载文件版本
    private static final String ApkFileVersion = "apkFileVersion";
    // IMSI
    private static final String Imsi = "imsi";


    /**
     * 设置司机信息
     */
    public static boolean setDriverInfo(DriverAndVehicleVo info) {
        // All puts go into one editor so they are committed together; keys not listed here, such
        // as the client id, current city or subscriber id, keep their old values.
        SharedPreferences.Editor preference = getDefaultFile().edit();
        preference.putInt(DriverId, info.getDriverId());
        preference.putInt(UserId, info.getUserId());
        preference.putInt(VehicleId, info.getVehicleId());
        preference.putString(DriverName, info.getDriverName());
        preference.putString(PhoneNumber, info.getPhoneNumber());
        preference.putString(PlateNumber, info.getPlateNumber());
        preference.putInt(OverTime, info.getOverTime());
        // Stored as ints; the reader falls back to 0 when a key is absent.
        preference.putInt(ShipmentTotalDistance, info.getShipmentTotalDistance());
        preference.putInt(ShipmentTotal, info.getShipmentTotal());
        preference.putInt(VehiceleStatus, info.getVehiceleStatus());
        preference.putBoolean(IsBd, info.isBd());
        preference.putBoolean(IsRealName, info.isRealName());
        preference.putBoolean(NoTrouble, info.isNoTrouble());
        preference.putString(VehicleType, info.getVehicleType());
        preference.putString(DriverIdNumber, info.getDriverIdNumber());
        preference.putString(LicenseClass, info.getLicenseClass());
        // A null date is stored as 0 and the reader turns 0 back into null, so a date exactly at
        // the epoch would also come back as null.
        preference.putLong(LicenseInitDate, info.getLicenseInitDate() != null ? info.getLicenseInitDate().getTime() : 0);
        preference.putLong(PurchaseDate, info.getPurchaseDate() != null ? info.getPurchaseDate().getTime() : 0);
        preference.putFloat(EffectiveWeight, info.getEffectiveWeight());
        preference.putFloat(Length, info.getLength());
        preference.putString(TrailerNo, info.getTrailerNo());
        preference.putString(RegisterCompany, info.getRegisterCompany());
        preference.putString(PermitNo, info.getPermitNo());
        preference.putString(DrivingNo, info.getDrivingNo());
        preference.putString(DriverHeadImgUrl, info.getDriverHeadImgUrl());
        preference.putString(DriverIdNumberUrl, info.getDriverIdNumberUrl());
        preference.putString(LicenseNumberUrl, info.getLicenseNumberUrl());
        preference.putString(PermitNoUrl, info.getPermitNoUrl());
        preference.putString(DrivingNoUrl, info.getDrivingNoUrl());
        // Returns commit's result, false when the profile could not be written.
        return preference.commit();
    }

    public static DriverAndVehicleVo getDriverAndVehicleInfo() {
        // Missing string keys come back as null here, whereas getPlateNumber and getPhoneNumber
        // return an empty string for the same missing key.
        DriverAndVehicleVo info = new DriverAndVehicleVo();
        SharedPreferences preference = getDefaultFile();
        info.setDriverName(preference.getString(DriverName, null));
        info.setDriverId(preference.getInt(DriverId, 0));
        info.setUserId(preference.getInt(UserId, 0));
        info.setVehicleId(preference.getInt(VehicleId, 0));
        info.setPhoneNumber(preference.getString(PhoneNumber, null));
        info.setPlateNumber(preference.getString(PlateNumber, null));
        info.setOverTime(preference.getInt(OverTime, 0));
        info.setShipmentTotalDistance(preference.getInt(ShipmentTotalDistance, 0));
        info.setShipmentTotal(preference.getInt(ShipmentTotal, 0));
        info.setVehiceleStatus(preference.getInt(VehiceleStatus, 0));
        info.setBd(preference.getBoolean(IsBd, false));
        info.setRealName(preference.getBoolean(IsRealName, false));
        // Reads the same NoTrouble key through the base getter, so the value matches a direct
        // getBoolean with a false default.
        info.setNoTrouble(isNoTrouble());
        info.setVehicleType(preference.getString(VehicleType, null));
        info.setDriverIdNumber(preference.getString(DriverIdNumber, null));
        info.setLicenseClass(preference.getString(LicenseClass, null));
        long licenseInitDate = preference.getLong(LicenseInitDate, 0);
        // Inverse of the 0 sentinel written by setDriverInfo.
        info.setLicenseInitDate(licenseInitDate == 0 ? null : new Date(licenseInitDate));
        long purchaseDate = preference.getLong(PurchaseDate, 0);
        info.setPurchaseDate(purchaseDate == 0 ? null : new Date(purchaseDate));
        info.setTrailerNo(preference.getString(TrailerNo, null));
        info.setRegisterCompany(preference.getString(RegisterCompany, null));
        info.setPermitNo(preference.getString(PermitNo, null));
        info.setDrivingNo(preference.getString(DrivingNo, null));
        // Float fields default to 0, so a missing weight or length is indistinguishable from a
        // stored zero.
        info.setEffectiveWeight(preference.getFloat(EffectiveWeight, 0));
        info.setLength(preference.getFloat(Length, 0));
        info.setDriverHeadImgUrl(preference.getString(DriverHeadImgUrl, null));
        info.setDriverIdNumberUrl(preference.getString(DriverIdNumberUrl, null));
        info.setLicenseNumberUrl(preference.getString(LicenseNumberUrl, null));
        info.setPermitNoUrl(preference.getString(PermitNoUrl, null));
        info.setDrivingNoUrl(preference.getString(DrivingNoUrl, null));
        return info;
    }

    /**
     * Defaults to null, unlike the base string getter which defaults to an empty string.
     */
    public static String getClientId() {
        SharedPreferences preference = getDefaultFile();
        return preference.getString(ClientId, null);
    }

    public static boolean setClientID(String clientId) {
        return setValueForTargetKey(ClientId, clientId);
    }

    public static boolean clearClientID() {
        // Stores an empty string instead of removing the key, so getClientId then returns ""
        // rather than the null it gives for an unset key.
        return setValueForTargetKey(ClientId, "");
    }

    /**
     * 获得司机想去的城市
     */
    public static String getIntentionCities() {
        // Same result as the one-argument getter, since both default to an empty string.
        return getStringByTargetKey(IntentionCities, "");
    }

    public static boolean setIntentionCities(String intentionCities) {
        // Overwrites the whole stored string; nothing here splits or merges city entries.
        return setValueForTargetKey(IntentionCities, intentionCities);
    }

    /**
     * 重置无事故提醒间隔
     */
    public static boolean setNoTroubleLenght(int noTroubleLenght) {
        // Stored as an int, matching the int read in getNoTroubleLength; writing this key through
        // the float overload would make that read throw ClassCastException.
        return setValueForTargetKey(NoTroubleLenght, noTroubleLenght);
    }

    /**
     * 获得无事故提醒间隔
     */
    public static int getNoTroubleLength() {
        // Falls back to 3 until a value has been stored.
        return getIntByTargetKey(NoTroubleLenght, 3);
    }

    /**
     * 当前是否有货物
     */
    public static boolean hasCurrentShipment() {
        // False until setCurrentShipment(true) is called.
        return getBooleanByTargetKey(HasCurrentShipment);
    }

    /**
     * 设置当前是否有货物状态
     */
    public static boolean setCurrentShipment(boolean hasCurrentWaybill) {
        return setValueForTargetKey(HasCurrentShipment, hasCurrentWaybill);
    }

    /**
     * 获得订阅者id
     */
    public static String getSubscriberId() {
        // Empty string until setSubscriberId runs; setDriverInfo does not touch this key.
        return getStringByTargetKey(SubscriberId);
    }

    /**
     * 设置订阅id
     */
    public static boolean setSubscriberId(String subscriberId) {
        return setValueForTargetKey(SubscriberId, subscriberId);
    }

    /**
     * 获得当前城市
     */
    public static String getCurrentCity() {
        // Empty until setCurrentCity runs; the profile methods neither read nor clear it.
        return getStringByTargetKey(CurrentCity);
    }

    /**
     * 设置当前城市
     */
    public static boolean setCurrentCity(String city) {
        return setValueForTargetKey(CurrentCity, city);
    }

    /**
     * 获得上次服务器发回的车牌号
     */
    public static String getPlateNumber() {
        // Reads the key setDriverInfo also writes, so it returns the plate from the last profile
        // save unless it was set separately since.
        return getStringByTargetKey(PlateNumber);
    }

    public static boolean setPlateNumber(String plateNumber) {
        return setValueForTargetKey(PlateNumber, plateNumber);
    }

    public static String getPhoneNumber() {
        return getStringByTargetKey(PhoneNumber);
    }

    public static boolean setPhoneNumber(String phoneNumber) {
        return setValueForTargetKey(PhoneNumber, phoneNumber);
    }

    /**
     * 获得Apk文件存储地址
     */
    public static String getApkFilePath() {
        // Path and version are independent keys, so writing one leaves the other as it was.
        return getStringByTargetKey(ApkFilePath);
    }

    /**
     * 设置Apk文件存储地址
     */
    public static boolean setApkFilePath(String apkFilePath) {
        return setValueForTargetKey(ApkFilePath, apkFilePath);
    }

    /**
     * 获得Apk版本
     */
    public static String getApkFileVersion() {
        return getStringByTargetKey(ApkFileVersion);
    }

    /**
     * 设置Apk版本
     */
    public static boolean setApkFileVersion(String apkFileVersion) {
        return setValueForTargetKey(ApkFileVersion, apkFileVersion);
    }

    /**
     * 获得司机当前状态
     */
    public static int getVehiceleStatus() {
        // Defaults to 0 when no status has been stored.
        return getIntByTargetKey(VehiceleStatus);
    }

    /**
     * 设置司机当前状态
     */
    public static boolean setVehiceleStatus(int vehiceleStatus) {
        // Stored as an int; the same key is overwritten whenever setDriverInfo saves a full
        // profile.
        return setValueForTargetKey(VehiceleStatus, vehiceleStatus);
    }


    /**
     * 是否是无忧司机
     */
    public static boolean isNoTrouble() {
        // False when never stored; getDriverAndVehicleInfo delegates to this method for the same
        // flag.
        return getBooleanByTargetKey(NoTrouble);
    }

    /**
     * 设置是否是无忧司机
     */
    public static boolean setNoTrouble(boolean noTrouble) {
        // Overwritten again by the next setDriverInfo call, which writes this key from the
        // profile.
        return setValueForTargetKey(NoTrouble, noTrouble);
    }

    /**
     * 设置IMSI
     */
    public static boolean setImsi(String imsi) {
        return setValueForTargetKey(Imsi, imsi);
    }

    /**
     * 获得IMSI
     */
    public static String getImsi() {
        // Empty string until setImsi has stored a value.
        return getStringByTargetKey(Imsi);
    }
}
