/*
 * Lists the results a registration can return, each with a description and an int flag from -1 to
 * 2. getStatusByFlag returns the constant with that flag, or null for any other value.
 */
package cn.pelsatec.phone.enums;

/**
 * 注册状态的枚举类，注册时的返回状态信息
 * 
 *
 */
public enum RegisterStatus {
	systemerror("系统异常", -1), success("注册成功", 0), lpnexist("车牌已经存在", 1) ,isshipper("手机号已经被注册为托运人,不能在注册为司机", 2);

	private String descrption;// 描述
	private int flag;// 标志

	private RegisterStatus(String descrption, int flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public int getFlag() {
		return flag;
	}

	public static RegisterStatus getStatusByFlag(int flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag() == flag) {
				return values()[i];
			}
		}
		return null;
	}
}
