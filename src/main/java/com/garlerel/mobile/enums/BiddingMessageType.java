/*
 * Enumerates bidding message kinds, each holding a display name; getObjectByName maps a name back
 * to its constant and toDescribe gives a fixed label.
 */
package com.garlerel.mobile.enums;

public enum BiddingMessageType {
	offerPrice("司机报价"),
	answerPrice("司机应价"),
	transitGuide("运输执行"),
	biddingSucceed("竞价成功"),
	biddingFail("竞价失败"),
	sendServicePwd("发送服务密码"),
	shipmentCancel("运单取消"),
	replaceSendAvailable("车队代为普通司机发送运力"),
	replaceBidding("车队代为普通司机竞价"),
	verificationCode("注册手机号码验证码");

	private String name;

	private BiddingMessageType(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes the name on the shared constant, which affects getName and getObjectByName
	 * everywhere but not toDescribe.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 根据自己的规则转化实例为字符串描述
	 *
	 * @return
	 */
	public String toDescribe() {
		String evaluate = null;
		// Each case returns a hard-coded label equal to the constructor's name, so toDescribe
		// stays the same after setName.
		switch (this) {
			case offerPrice:
				evaluate = "司机报价";
				break;
			case answerPrice:
				evaluate = "司机应价";
				break;
			case transitGuide:
				evaluate = "运输执行";
				break;
			case biddingSucceed:
				evaluate = "竞价成功";
				break;
			case biddingFail:
				evaluate = "竞价失败";
				break;
			case sendServicePwd:
				evaluate = "发送服务密码";
				break;
			case shipmentCancel:
				evaluate = "运单取消";
				break;
			case replaceSendAvailable:
				evaluate = "车队代为普通司机发送运力";
				break;
			case replaceBidding:
				evaluate = "车队代为普通司机竞价";
				break;
			case verificationCode:
				evaluate = "注册手机号码验证码";
				break;

		}
		return evaluate;
	}


	public static BiddingMessageType getObjectByName(String name) {
		// Null or empty input returns null; otherwise the first constant whose current name
		// matches exactly wins, e.g. "竞价成功" gives biddingSucceed, and no match gives null.
		if (name != null && !"".equals(name)) {
			int len = BiddingMessageType.values().length;

			for (int i = 0; i < len; i++) {
				if (name.equals(BiddingMessageType.values()[i].getName())) {
					return BiddingMessageType.values()[i];

				}
			}
		}

		return null;

	}

}
