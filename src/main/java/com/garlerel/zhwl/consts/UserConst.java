/*
 * Keeps the current driver and vehicle record as a process-wide cache backed by preferences.
 * Setting writes to preferences first and then to the cache; reading loads from preferences only
 * while the cache is null. getSigleDriverAndVehicle copies the cached record field by field into a
 * SigleDriverAndVehicle, and getVehicleTypeByCode maps a vehicle type code to its display name
 * through two parallel string-array resources.
 */
package com.garlerel.zhwl.consts;

import android.content.res.Resources;

import cn.pelsatec.phone.model.DriverAndVehicleVo;
import cn.pelsatec.phone.model.SigleDriverAndVehicle;

import com.garlerel.zhwl.R;
import com.garlerel.zhwl.prefences.PreferencesUtils;
import com.garlerel.zhwl.tools.VoisApplication;

import java.util.Arrays;
import java.util.List;

public class UserConst {
    /**
     * Null until set or first loaded; because loading repeats while it stays null, a missing
     * stored record is looked up again on each call.
     */
    private static DriverAndVehicleVo driverAndVehicle = null;

    /**
     * @param driverAndVehicleVo
     *            the driverAndVehicle to set
     */
    public static void setDriverAndVehicle(DriverAndVehicleVo driverAndVehicleVo) {
        PreferencesUtils.setDriverInfo(driverAndVehicleVo);
        driverAndVehicle = driverAndVehicleVo;
    }

    /**
     * @return the driverAndVehicle
     */
    public static DriverAndVehicleVo getDriverAndVehicle() {
        if (driverAndVehicle == null) {
            driverAndVehicle = PreferencesUtils.getDriverAndVehicleInfo();
        }
        return driverAndVehicle;
    }

    public static SigleDriverAndVehicle getSigleDriverAndVehicle() {
        driverAndVehicle = getDriverAndVehicle();
        SigleDriverAndVehicle sigleDriverAndVehicle = new SigleDriverAndVehicle();
        sigleDriverAndVehicle.setDriverId(driverAndVehicle.getDriverId());
        sigleDriverAndVehicle.setDriverIdNumber(driverAndVehicle
                .getDriverIdNumber());
        sigleDriverAndVehicle.setDriverName(driverAndVehicle.getDriverName());
        sigleDriverAndVehicle.setDrivingNo(driverAndVehicle.getDrivingNo());
        sigleDriverAndVehicle.setEffectiveWeight(driverAndVehicle
                .getEffectiveWeight());
        sigleDriverAndVehicle.setLength(driverAndVehicle.getLength());
        sigleDriverAndVehicle
                .setLicenseClass(driverAndVehicle.getLicenseClass());
        sigleDriverAndVehicle.setLicenseInitDate(driverAndVehicle
                .getLicenseInitDate());
        sigleDriverAndVehicle.setPermitNo(driverAndVehicle.getPermitNo());
        sigleDriverAndVehicle.setPhoneNumber(driverAndVehicle.getPhoneNumber());
        // The source's plate number goes into the licence plate field; the two names differ but
        // hold the same value.
        sigleDriverAndVehicle.setLicensePlateNo(driverAndVehicle
                .getPlateNumber());
        sigleDriverAndVehicle.setPurchaseDate(driverAndVehicle
                .getPurchaseDate());
        sigleDriverAndVehicle.setRegisterCompany(driverAndVehicle
                .getRegisterCompany());
        sigleDriverAndVehicle.setTrailerNo(driverAndVehicle.getTrailerNo());
        sigleDriverAndVehicle.setUserId(driverAndVehicle.getUserId());
        sigleDriverAndVehicle.setVehicleId(driverAndVehicle.getVehicleId());
        sigleDriverAndVehicle.setVehicleType(driverAndVehicle.getVehicleType());
        return sigleDriverAndVehicle;
    }

    /**
     * Finds code in vehicleTypeCodeArray and returns the name at the same index of
     * vehicleTypeArray, so both arrays must keep the same length and order; a code that is absent,
     * including null, gives "未知".
     */
    public static String getVehicleTypeByCode(String code) {
        String vehicleType = "未知";
        Resources mResources = VoisApplication.getAppContext().getResources();
        List<String> list = Arrays.asList(mResources
                .getStringArray(R.array.vehicleTypeCodeArray));
        int index = list.indexOf(code);
        if (index != -1) {
            vehicleType = mResources.getStringArray(R.array.vehicleTypeArray)[index];
        }
        return vehicleType;
    }

}
