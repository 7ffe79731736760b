/*
 * Carries one web address for a promotional message; the string is not checked here.
 */
package cn.pelsatec.phone.model.message;

/**
 * 推广含url的消息
 */
public class UrlMessageVo {

	/**
	 * 网页地址
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
