/*
 * Wraps one string value; the no-argument constructor leaves it null, which allows bean-style
 * creation followed by setValue.
 */
package cn.pelsatec.phone.model;

/**
 * 只有一个字符串属性的入参
 */
public class SinglePropertyVo {

	/**
	 * 值
	 */
	private String value;

	public SinglePropertyVo() {
	}

	public SinglePropertyVo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
