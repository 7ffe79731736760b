/*
 * Lists the kinds of failure a request can end in and maps each to a user prompt; notNetwork,
 * timeOut and unKnowHost share one retry message.
 */
package com.garlerel.mobile.enums;

/**
 * 异常类型枚举
 */
public enum ExceptionType {
	notAuth,          //未认证异常
	notNetwork,       // 无网络异常
	timeOut,          // 超时异常
	unKnowHost,       // 服务器异常
	unCheck;          // 未知异常

	public String toDescribe() {
		String message = null;
		switch (this) {
			case notAuth:
				message = "登录失效！";
				break;
			case notNetwork:
				message = "请检查网络连接或稍后重试！";
				break;
			case timeOut:
				message = "请检查网络连接或稍后重试！";
				break;
			case unKnowHost:
				message = "请检查网络连接或稍后重试！";
				break;
			case unCheck:
				message = "未知异常！";
				break;
			default:
				message = "未知异常！";
				break;
		}
		return message;
	}

}
