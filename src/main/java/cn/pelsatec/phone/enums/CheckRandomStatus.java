/*
 * Maps the outcome of a random-code check to a description and an int flag, and getStatusByFlag
 * turns a flag back into its constant, giving null for any unmatched flag.
 */
package cn.pelsatec.phone.enums;

public enum CheckRandomStatus {
	systemerror("系统异常", -1), success("随机码正确", 0), error("随机码错误", 1), outtime("随机码过期", 2);

	private String descrption;// 描述
	private int flag;// 标志

	private CheckRandomStatus(String descrption, int flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public int getFlag() {
		return flag;
	}

	public static CheckRandomStatus getStatusByFlag(int flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag() == flag) {
				return values()[i];
			}
		}
		return null;
	}
}
