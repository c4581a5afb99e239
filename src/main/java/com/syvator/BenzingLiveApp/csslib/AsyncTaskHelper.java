package com.syvator.BenzingLiveApp.csslib;

import android.os.AsyncTask;

/**
 * Helper for running async tasks.
 */
public class AsyncTaskHelper {

	/**
	 * Runs the task on AsyncTask's thread pool, so that tasks run side by side. No params are
	 * handed on as null: a caller that starts a task through a raw or wildcard type creates an
	 * Object[], which doInBackground(Void...) can't take.
	 */
	@SafeVarargs
	public static <Params> void executeParallel(AsyncTask<Params, ?, ?> task, Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params.length == 0 ? null : params);
	}

}
