/*
 * Pairs each function with a description, an action name string and an int flag. getTypeByFlag
 * scans the constants for a flag, and getActionNameByFlag builds on it, returning null when no
 * constant matches.
 */
package cn.pelsatec.phone.enums;

/**
 * 功能类别
 * 
 *
 */
public enum FunctionType {
	accountBook("记账", "cn.pelsatec.vois.AccountBook", 1), locate("周边与标记", "cn.pelsatec.vois.Locate", 2);
	private String descrption;// 功能描述
	private String actionName;// 功能对应的动作名
	private int flag;// 功能标志

	private FunctionType(String descrption, String actionName, int flag) {
		this.descrption = descrption;
		this.actionName = actionName;
		this.flag = flag;
	}

	public static FunctionType getTypeByFlag(int flag) {
		for (int i = 0; i < values().length; i++) {
			if (flag == values()[i].flag) {
				return values()[i];
			}
		}
		return null;
	}

	public static String getActionNameByFlag(int flag) {
		FunctionType ft = getTypeByFlag(flag);
		if (ft != null) {
			return ft.getActionName();
		}
		return null;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Enum constants are single shared instances, so this setter changes the value every caller
	 * sees and what later getTypeByFlag lookups match.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

}
