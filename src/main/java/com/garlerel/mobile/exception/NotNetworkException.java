/*
 * Signals that no network is available; ExceptionProcess maps it to ExceptionType.notNetwork.
 */
package com.garlerel.mobile.exception;

/**
 * 无网络异常类
 * 
 * 
 */
public class NotNetworkException extends TmsException {

	private static final long serialVersionUID = 1;

	public NotNetworkException(String message) {
		super(message);
	}

	public NotNetworkException(String message, Throwable ex) {
		super(message, ex);
	}

}
