/*
 * Extends AsyncTask so that each lifecycle step (start, progress, finish and cancellation) is
 * forwarded, together with the task's key, to a weakly held listener. AsyncTaskManager sets the
 * key and listener before executing the task, and registers itself as that listener.
 */
package com.syvator.BenzingLiveApp.csslib;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Contains an extension of the async task class. Actually it just adds listening support and a category key in order to manage async tasks
 * more easily.
 *
 */
public abstract class ManagedAsyncTask<Params, Result> extends AsyncTask<Params, AsyncTaskProgress<Result>, AsyncTaskResult<Result>> {
	/**
	 * A weak reference, so the task does not keep its listener alive; when it is null or cleared,
	 * callbacks are skipped.
	 */
	private WeakReference<AsyncTaskListener<Result>> listener;
	private AsyncTaskKey asyncTaskKey;

	public synchronized void setListener(WeakReference<AsyncTaskListener<Result>> listener) {
		this.listener = listener;
	}

	@Override
	protected synchronized void onPreExecute() {
		super.onPreExecute();

		AsyncTaskListener<Result> listenerReferent = getListenerReferent();
		if (listenerReferent != null) {
			listenerReferent.onStarted(asyncTaskKey);
		}
	}

	@Override
	protected synchronized void onPostExecute(AsyncTaskResult<Result> result) {
		super.onPostExecute(result);

		AsyncTaskListener<Result> listenerReferent = getListenerReferent();
		if (listenerReferent != null) {
			listenerReferent.onFinished(asyncTaskKey, result);
		}
	}

	@Override
	protected synchronized void onCancelled() {
		super.onCancelled();

		AsyncTaskListener<Result> listenerReferent = getListenerReferent();
		if (listenerReferent != null) {
			// Cancellation is reported as finished with a null result, so listeners must handle
			// null.
			listenerReferent.onFinished(asyncTaskKey, null);
		}
	}

	@Override
	protected void onProgressUpdate(AsyncTaskProgress<Result>... values) {
		super.onProgressUpdate(values);

		AsyncTaskListener<Result> listenerReferent = getListenerReferent();
		// Only the first value is forwarded; publishProgress(a, b) delivers only a.
		if (listenerReferent != null & values != null && values.length > 0) {
			listenerReferent.onProgressUpdate(asyncTaskKey, values[0]);
		}
	}

	private AsyncTaskListener<Result> getListenerReferent() {
		AsyncTaskListener<Result> listenerReferent = null;
		if (listener != null) {
			listenerReferent = listener.get();
		}
		return listenerReferent;
	}

	/**
	 * Set this before execute, since onPreExecute already passes the key on.
	 */
	public void setAsyncTaskKey(AsyncTaskKey asyncTaskKey) {
		this.asyncTaskKey = asyncTaskKey;
	}

	public AsyncTaskKey getAsyncTaskKey() {
		return asyncTaskKey;
	}
}
