/*
 * Signals a server or host failure; ExceptionProcess maps it to ExceptionType.unKnowHost, shown as
 * a retry prompt.
 */
package com.garlerel.mobile.exception;

/**
 * 服务器异常类
 * 
 * 
 */
public class UnKnowHostException extends TmsException {

	private static final long serialVersionUID = 3696699224797549736L;

	public UnKnowHostException(String message) {
		super(message);
	}

	public UnKnowHostException(String message, Throwable cause) {
		super(message, cause);
	}

}
