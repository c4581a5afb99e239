package com.syvator.BenzingLiveApp.csslib;

/**
 * The result of a {@link ManagedAsyncTask}: either its data or an error.
 */
public class AsyncTaskResult<T> {

	private T result;
	private AsyncTaskError error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(AsyncTaskError error) {
		this.error = error;
	}

	public AsyncTaskError getError() {
		return error;
	}

}
