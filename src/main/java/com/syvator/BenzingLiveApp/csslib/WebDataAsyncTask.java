/*
 * Runs one Request through a WebDataProvider in doInBackground and passes the Response to the
 * subclass's processResponse, whose result becomes the task result. When progress is enabled, the
 * task registers itself as the stream's progress listener and republishes the values as task
 * progress.
 */
package com.syvator.BenzingLiveApp.csslib;

public abstract class WebDataAsyncTask<ResponseType, ResultType>
		extends ManagedAsyncTask<Void, ResultType> implements ProgressAwareInputStream.OnProgressListener {

	private WebDataProvider dataProvider;
	private Request<ResponseType> request;
	private boolean enableProgress;

	public WebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider) {
		this(request, dataProvider, false);
	}

	public WebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider, boolean enableProgress) {
		this.request = request;
		this.dataProvider = dataProvider;
		this.enableProgress = enableProgress;
	}

	@Override protected AsyncTaskResult<ResultType> doInBackground(Void... params) {
		Log.d(this, "doInBackground");
		AsyncTaskResult<ResultType> result = null;
		try {
			// When enableProgress is false, a null listener is passed, so onProgress is never
			// called by the provider.
			Response<ResponseType> response = dataProvider
					.performRequest(request, enableProgress ? this : null);
			result = processResponse(response);
		} catch (Exception e) {
			// Any exception from the provider or from processResponse is logged here, and the task
			// then returns null rather than an error result.
			Log.w(this, "Could not process response.", e);
		}

		return result;
	}

	protected abstract AsyncTaskResult<ResultType> processResponse(Response<ResponseType> response);

	@Override public void onProgress(int progress, Object extra) {
		// Every update is reported as a value out of a maximum of 100, and the extra argument is
		// dropped.
		publishProgress(new AsyncTaskProgress<>(progress, 100));
	}

}
