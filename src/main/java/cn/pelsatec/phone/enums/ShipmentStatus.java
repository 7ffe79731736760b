/*
 * Lists shipment states, each with a description and a string flag from "0" to "11", plus "99".
 * Unlike the other lookups here, getStatusByFlag never returns null.
 */
package cn.pelsatec.phone.enums;

/**
 * 运单状态
 * 
 *
 */
public enum ShipmentStatus {
	created("运单已生成", "0"), wait("等待司机确认", "1"), confirm("司机确认", "2"), reject("司机拒绝", "3"), onway("在途中", "4"), unload("已卸货",
			"5"), rating("评价完成结束", "6"), cancel("取消", "7"), driverunload("司机已经卸货", "8"), 
	atuounload("系统自动卸货", "9"),
	atuoconfirm("系统自动达成运单", "10"),
	arriveDesinationCity("到达卸货城市","11"),
	unknown("未知", "99");//除了以上状态，剩余都是未知状态
	private String descrption;// 描述
	private String flag;// 标志

	private ShipmentStatus(String descrption, String flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public String getFlag() {
		return flag;
	}

	public static ShipmentStatus getStatusByFlag(String flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag().equals(flag)) {
				return values()[i];
			}
		}
		// Any unmatched flag, including null or "12", falls back to unknown, the same constant
		// that flag "99" gives.
		return unknown;
	}

}
