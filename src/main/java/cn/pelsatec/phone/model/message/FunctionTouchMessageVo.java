/*
 * Carries a single int flag naming the feature to remind about; the flag is 0 when unset.
 */
package cn.pelsatec.phone.model.message;

/**
 * 功能提醒使用消息
 */
public class FunctionTouchMessageVo {

	/**
	 * 功能标志，见FunctionType
	 */
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
