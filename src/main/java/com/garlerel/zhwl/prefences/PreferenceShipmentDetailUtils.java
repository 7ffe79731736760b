/*
 * Reads and writes shipment fields as strings and longs in their own private preference file,
 * separate from the file PreferencesBase uses. Callers pass the public key constants to the
 * generic getters and reset methods, and delteShipmentDetail wipes every key in that file at once.
 * Each call fetches the preference object again through the application context, so that context
 * must exist before any method here runs.
 */
package com.garlerel.zhwl.prefences;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlerel.mobile.tools.TmsApplication;

import java.text.SimpleDateFormat;

public class PreferenceShipmentDetailUtils {

    /**
     * Name of the preference file; changing it leaves values already saved under the old name
     * unreachable.
     */
    private static final String DETAULT_CONFIG_FILE = "TmsShipmentConfig";

    private static final String PatternFormat = "yyyy/MM/dd HH:mm";
    private static final String PatternFormatFull = "yyyy/MM/dd HH:mm:ss";

    /**
     * Public formatters with minute and second precision; each is a single static instance shared
     * by all callers.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(PatternFormat);
    public static final SimpleDateFormat dateFormatFull = new SimpleDateFormat(PatternFormatFull);
    /**
     * 货物信息
     */
    public static final String ShipmentNo = "shipmentNo";
    public static final String ConsinorPhone1 = "consinorPhone1";
    public static final String ConsigneePhone1 = "consigneePhone1";
    public static final String DeliveryTime = "deliveryTime";
    public static final String GoodsName = "goodsName";
    public static final String GoodsType = "goodsType";
    public static final String PickupTime = "pickupTime";
    public static final String TotalWeightUnit = "totalWeightUnit";
    public static final String TotalVolumeUnit = "totalVolumeUnit";
    private static final String PackageKind = "packageKind";
    private static final String BillingType = "billingType";
    public static final String FreightCost = "freightCost";
    public static final String NoticeState = "noticeState";
    public static final String OrderComment = "orderComment";
    public static final String EarlyPickupDate = "earlyPickupDate";
    public static final String LatePickupDate = "latePickupDate";
    private static final String TransportUnit = "transportUnit";
    public static final String ShipperPhoneNo = "shipperPhoneNo";

    /**
     * 地址信息
     */
    public static final String LocationBySourceLocation = "locationBySourceLocation";
    public static final String PartyByConsinor = "partyByConsinor";
    public static final String LocationByDestinationLocation = "locationByDestinationLocation";
    public static final String PartyByConsignee = "partyByConsignee";
    public static final String TotalWeight = "totalWeight";
    public static final String TotalVolume = "totalVolume";
    public static final String TotalItemPackageCount = "totalItemPackageCount";
    public static final String ServerSystemDate = "serverSystemDate";
    public static final String ShipmentId = "shipmentId";
    public static final String FinalAffirmTime = "finalAffirmTime";

    public static final String State = "state";
    private static final String NearLateDeliveryTime = "nearLateDeliveryTime";
    public static final String LateDeliveryTime = "lateDeliveryTime";
    private static final String NearLastestTime = "nearLastestTime";
    private static final String ShipperConfirmDate = "shipperConfirmDate";

    private static SharedPreferences getDefaultFile() {
        return TmsApplication.getAppContext().getSharedPreferences(DETAULT_CONFIG_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string rather than null when the key was never stored, so a caller cannot
     * tell a missing value from a stored empty one.
     */
    public static String getStringByTargetKey(String targetKey) {
        return getDefaultFile().getString(targetKey, "");
    }

    // 获取long类型
    public static long getLongByTargetKey(String targetKey) {
        // A missing key yields 0, the same as a stored 0, and reading a key that holds a string
        // throws ClassCastException.
        return getDefaultFile().getLong(targetKey, 0);
    }


    /**
     * 删除配送配置信息
     */
    public static void delteShipmentDetail() {
        // Clears every key in the shipment file, not only the named constants, and commit writes
        // synchronously before returning.
        SharedPreferences.Editor editor = getDefaultFile().edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 重置字符型配置信息
     */
    public static boolean resetStringValueBypropertie(String propertiesName, String value) {
        // commit blocks until the write finishes and returns false if it could not be persisted;
        // that result goes back to the caller.
        SharedPreferences.Editor editor = getDefaultFile().edit();
        editor.putString(propertiesName, value);
        return editor.commit();
    }

    /**
     * 重置数值型配置信息
     */
    public static boolean resetLongValueBypropertie(String propertiesName, Long value) {
        // The boxed value is unboxed for putLong, so passing null throws NullPointerException.
        SharedPreferences.Editor editor = getDefaultFile().edit();
        editor.putLong(propertiesName, value);
        return editor.commit();
    }
}
