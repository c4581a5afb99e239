/*
 * Splits response handling into a success path and an error path. A success code hands the
 * response data to processResponseData, and any other code becomes an error result carrying the
 * response's code and message.
 */
package com.syvator.BenzingLiveApp.csslib;

public abstract class SimpleWebDataAsyncTask<ResponseType, ResultType>
		extends WebDataAsyncTask<ResponseType, ResultType> {

	public SimpleWebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider) {
		super(request, dataProvider);
	}

	public SimpleWebDataAsyncTask(Request<ResponseType> request, WebDataProvider dataProvider, boolean enableProgress) {
		super(request, dataProvider, enableProgress);
	}

	@Override protected AsyncTaskResult<ResultType> processResponse(Response<ResponseType> response) {
		if (response.getResultCode() == ResultCode.RESULT_CODE_SUCCESS) {
			return processResponseData(response.getResponseData());
		} else {
			// For example, a response with code -2 (RESULT_CODE_AUTH_FAILED) yields an error
			// result with code -2, and processResponseData is not called.
			return new AsyncTaskResult<>(new AsyncTaskError(response.getResultCode(), response.getResultMessage()));
		}
	}

	protected abstract AsyncTaskResult<ResultType> processResponseData(ResponseType responseData);

}
