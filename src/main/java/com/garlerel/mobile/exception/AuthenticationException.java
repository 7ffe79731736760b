/*
 * Signals an expired login; because it extends TmsException, handlers for the base class also
 * catch it.
 */
package com.garlerel.mobile.exception;

/**
 * 登录失效（服务端返回401）
 */
public class AuthenticationException extends TmsException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
