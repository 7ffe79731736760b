/*
 * Signals a timed-out request; ExceptionProcess maps it to ExceptionType.timeOut for the user
 * prompt.
 */
package com.garlerel.mobile.exception;

public class RequestTimeOutException extends TmsException {

	private static final long serialVersionUID = 8026622568383601972L;

	public RequestTimeOutException(String message) {
		super(message);
	}

	public RequestTimeOutException(String message,
			Throwable cause) {
		super(message, cause);
	}

}
