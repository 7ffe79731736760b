/*
 * Vehicle states, each with a display text and an integer flag, plus a lookup from flag back to
 * state.
 */
package com.garlerel.zhwl.consts;

public enum VehicleStatus {
    empty("空车", 0), loaded("满载", 1), unknown("未知", 2), unTrouble("免打扰", 3), cancelUnTrouble(
            "取消免打扰", 4);
    private String descrption;
    private int flag;

    VehicleStatus(String descrption, int flag) {
        this.descrption = descrption;
        this.flag = flag;
    }

    /**
     * @return the descriptio
     */
    public String getDescrption() {
        return descrption;
    }

    /**
     * @param descrption
     *            the descriptio to set
     */
    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the first constant whose flag matches, or unknown; for example 3 gives unTrouble and
     * 7 gives unknown. Since setFlag changes a constant's flag for the whole process, the lookup
     * follows those changes.
     */
    public static VehicleStatus getStatusByFlag(int flag) {
        for (int i = 0; i < VehicleStatus.values().length; i++) {
            if (VehicleStatus.values()[i].flag == flag) {
                return VehicleStatus.values()[i];
            }
        }
        return VehicleStatus.unknown;
    }
}
