/*
 * Holds the plain text of a text-type push message; content is stored exactly as given.
 */
package cn.pelsatec.phone.model.message;

/**
 * 文本消息
 */
public class TextMessageVo {

	/**
	 * 文本内容
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
