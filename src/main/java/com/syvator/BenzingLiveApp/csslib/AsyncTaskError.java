package com.syvator.BenzingLiveApp.csslib;

/**
 * An error of a {@link ManagedAsyncTask}, with one of the {@link ResultCode} codes and a message.
 */
public class AsyncTaskError {

	private int errorCode;
	private String errorMessage;

	public AsyncTaskError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
