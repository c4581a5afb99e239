package com.syvator.BenzingLiveApp.csslib;

/**
 * Listener for the events of a {@link ManagedAsyncTask}.
 */
public interface AsyncTaskListener<T> {

	void onStarted(AsyncTaskKey asyncTaskKey);

	void onProgressUpdate(AsyncTaskKey asyncTaskKey, AsyncTaskProgress<T> progress);

	void onFinished(AsyncTaskKey asyncTaskKey, AsyncTaskResult<T> result);

}
