/*
 * Wraps failures of unknown kind; ExceptionProcess maps it to ExceptionType.unCheck, the same as
 * unlisted exceptions.
 */
package com.garlerel.mobile.exception;

/**
 * 未知,未检测异常类
 * 
 */
public class UnCheckException extends TmsException {
	private static final long serialVersionUID = 1674812923522064110L;

	public UnCheckException(String message) {
		super(message);
	}

	public UnCheckException(String message, Throwable cause) {
		super(message, cause);
	}

}
