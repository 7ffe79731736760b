/*
 * Checked base exception for the app, so callers must catch or declare it; the second constructor
 * keeps the underlying cause.
 */
package com.garlerel.mobile.exception;

/**
 * 应用异常基类
 */
public class TmsException extends Exception {

	private static final long serialVersionUID = 1L;

	public TmsException(String message) {
		super(message);
	}

	public TmsException(String message, Throwable cause) {
		super(message, cause);
	}
}
