/*
 * Extends PhoneMessage with a single boolean receipt flag that stays false until setReceipt is
 * called. All other message data comes from the parent class.
 */
package com.garlerel.zhwl.model;

import cn.pelsatec.phone.model.message.PhoneMessage;

/**
 * 本地保存的消息：推送消息加上已读回执状态
 */
public class MessageData extends PhoneMessage {

	private static final long serialVersionUID = -409587436418306652L;
	/**
	 * 是否已发送已读回执
	 */
	private boolean receipt;

	public boolean isReceipt() {
		return receipt;
	}

	public void setReceipt(boolean receipt) {
		this.receipt = receipt;
	}

}
