/*
 * Lists the results a login can return, each with a description and an int flag from -1 to 4.
 * getStatusByFlag walks values() in declaration order and returns the matching constant, or null
 * for any other flag.
 */
package cn.pelsatec.phone.enums;

/**
 * 登录状态的枚举类，登录时的返回状态信息
 * 
 *
 */
public enum LoginStatus {
	systemerror("系统异常", -1), success("登陆成功", 0), notexist("用户不存在", 1), freeze("用户还不可用，客服在审核中", 2), notvehicle(
			"该用户已经没有车辆关联", 3), isshipper("该手机已经被注册为托运人", 4);

	private String descrption;// 描述
	private int flag;// 标志

	private LoginStatus(String descrption, int flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public int getFlag() {
		return flag;
	}

	public static LoginStatus getStatusByFlag(int flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag() == flag) {
				return values()[i];
			}
		}
		return null;
	}
}
