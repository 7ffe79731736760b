/*
 * Turns a caught exception into an ExceptionType and packs prompt text into an Android Message
 * that uses SHOW_MESSAGE as its what code and MESSAGE as its bundle key.
 */
package com.garlerel.mobile.exception;

import android.os.Bundle;
import android.os.Message;

import com.garlerel.mobile.enums.ExceptionType;

/**
 * 异常处理过程
 * 
 * 
 */
public class ExceptionProcess {

	// 显示提示消息的消息编号
	public static int SHOW_MESSAGE = 1;
	public static String MESSAGE = "message";

	/***
	 * 返回异常类型
	 * @return ExceptionType
	 */
	public static ExceptionType getExceptionMsgDescription(Exception e) {
		// Tests run top to bottom and the first match wins; any other exception type, null
		// included, falls back to unCheck.
		return e instanceof NotNetworkException ? ExceptionType.notNetwork
				: e instanceof RequestTimeOutException ? ExceptionType.timeOut
						: e instanceof UnKnowHostException ? ExceptionType.unKnowHost
								: e instanceof UnCheckException ? ExceptionType.unCheck
										: e instanceof AuthenticationException ? ExceptionType.notAuth
												: ExceptionType.unCheck;
	}

	/**
	 * 填充传递的消息
	 */
	public static Message fillMessage(String msg) {
		Message message = new Message();
		message.what = SHOW_MESSAGE;
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE, msg);
		message.setData(bundle);
		return message;
	}
	
}
