package com.syvator.BenzingLiveApp.csslib;

/**
 * Interface that represents a provider providing data from the web.
 */
public interface WebDataProvider {

	<T> Response<T> performRequest(Request<T> request);

	/**
	 * Perform the request. The returned {@link Response} represents the returned result.
	 */
	<T> Response<T> performRequest(Request<T> request, ProgressAwareInputStream.OnProgressListener listener);

}
