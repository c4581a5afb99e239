package com.syvator.BenzingLiveApp.csslib;

/**
 * A class that implements the AsyncTaskListener with empty default methods; subclasses only have to implement onFinished().
 *
 */
public abstract class SimpleAsyncTaskListener<T> implements AsyncTaskListener<T> {
	/**
	 * Subclasses need only implement onFinished; start and progress events are ignored unless
	 * overridden.
	 */
	@Override
	public void onStarted(AsyncTaskKey asyncTaskKey) {
		// Does nothing.
	}

	@Override
	public void onProgressUpdate(AsyncTaskKey asyncTaskKey, AsyncTaskProgress<T> progress) {
	    // Does nothing.
	}
}
